/*
 * Uploads the selected photo as one multipart/form-data HTTP POST, together with the Name, Email
 * and Description fields of the form when they are not empty. The whole body is first built in
 * memory so its length is known, then written to the connection after Content-Length is set. After
 * the request ends, a timed alert with resultText appears over the screen that is current at that
 * moment, and the midlet's uploadInProgress flag is cleared, whatever the outcome.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class PhotoUploadThread extends Thread {

    private final PhotoUploadForm photoForm;
    /**
     * Set to the success text only after a 200 response; any exception sets the failure text, and
     * a failure while closing in the finally block also replaces it, even after a success.
     */
    String resultText;

    /**
     * Creates the upload thread.
     * 
     * @param photoForm the upload form
     */
    PhotoUploadThread(PhotoUploadForm photoForm) {
        super();
        this.photoForm = photoForm;
    }

    public void run() {

        HttpConnection con = null;
        OutputStream os = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Each part begins with "--" plus this boundary and the body ends with "--" plus the
        // boundary plus "--".
        String boundary =
                "---------------------------14737809831466499882746641449";
        try {

            String url = "http://upload.example/UploadImage.ashx";
            con = (HttpConnection)Connector.open(url);

            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("User-Agent",
                    "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            con.setRequestProperty("Content-Type",
                    new StringBuffer().append("multipart/form-data; ").append(" boundary=").append(boundary).toString());

            // The body is built in memory first, so that Content-Length counts all of it.
            os = baos;

            // Fields with null or empty text are left out of the body.
            // Each part: "--" boundary CRLF, its header lines, a blank line, the value, CRLF.
            if (PhotoUploadForm.getNameField(photoForm).getText() != null && !PhotoUploadForm.getNameField(photoForm).getText().equalsIgnoreCase(
                    "")) {
                os.write(("--" + boundary + "\r\n").getBytes());
                os.write("Content-Disposition: form-data; name=\"Name\"\r\n\r\n".getBytes());
                os.write((PhotoUploadForm.getNameField(photoForm).getText() + "\r\n").getBytes());
            }
            if (PhotoUploadForm.getEmailField(photoForm).getText() != null && !PhotoUploadForm.getEmailField(photoForm).getText().equalsIgnoreCase(
                    "")) {
                os.write(("--" + boundary + "\r\n").getBytes());
                os.write("Content-Disposition: form-data; name=\"Email\"\r\n\r\n".getBytes());
                os.write((PhotoUploadForm.getEmailField(photoForm).getText() + "\r\n").getBytes());
            }
            if (PhotoUploadForm.getDescriptionField(photoForm).getText() != null && !PhotoUploadForm.getDescriptionField(photoForm).getText().equalsIgnoreCase(
                    "")) {
                os.write(("--" + boundary + "\r\n").getBytes());
                os.write(("Content-Disposition: form-data; name=" + "\"" +
                        "Description" + "\"\r\n\r\n").getBytes());
                os.write((PhotoUploadForm.getDescriptionField(photoForm).getText() + "\r\n").getBytes());
            }
            os.write(("--" + boundary + "\r\n").getBytes());
            os.write(("Content-Disposition: form-data; name=" + "\"" + "image" +
                    "\"" + "; filename=" + "\"" + "image" + ".jpg" + "\"\r\n").getBytes());
            os.write("Content-Type: application/octet-stream\r\n\r\n".getBytes());

            // The raw bytes stored by FileBrowser.showImage are sent as they are, under the fixed
            // file name "image.jpg" whatever the file type.
            os.write(PhotoUploadForm.getMidlet(photoForm).getImageBytes());

            //write end
            os.write(("\r\n--" + boundary + "--\r\n").getBytes());
            // Content-Length must be set while the connection is still in its setup state, that
            // is, before openOutputStream.
            con.setRequestProperty("Content-Length", Integer.toString(baos.size()));
            os = con.openOutputStream();
            os.write(baos.toByteArray());
            // Closing the output stream ends the body; reading the response code sends the request,
            // and only a 200 answer counts as success. The finally block closes it on a failure.
            os.close();
            // Clearing os keeps the finally block from closing this stream a second time.
            os = null;
            if (con.getResponseCode() != HttpConnection.HTTP_OK)
                throw new Exception("HTTP " + con.getResponseCode());
            resultText = "Photo Uploaded Successfully";

        } catch (Exception e) {

            e.printStackTrace();
            resultText = "Sorry! Photo Upload Failed";

        } finally {
            try {
                if (baos != null)
                    baos.close();

                if (os != null)
                    os.close();

                if (con != null)
                    con.close();

            } catch (Exception e) {
                resultText = "Sorry Photo Upload Failed!";

            }
        }

        // The alert is built after the finally block, so it is shown for success and failure
        // alike.
        TimedAlert alert =
                new TimedAlert("", AppContext.DEFAULT_STYLE);
        alert.setText(resultText);

        // The alert returns to whichever screen is current when the upload ends.
        Displayable prev =
                PhotoUploadForm.getDisplay(photoForm).getCurrent();

        TimedAlert.show(PhotoUploadForm.getDisplay(photoForm), alert, prev);
        // The flag is cleared last, after the result has been shown.
        PhotoUploadForm.getMidlet(photoForm).uploadInProgress = false;
    }
}
