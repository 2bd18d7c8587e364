/*
 * Fetches an ad creative over HTTP, downloads its image and places the ad as a menu item at the
 * front of a page or row. run reads the target from the midlet's display controller, then calls
 * fetchCreative, which sends the ad request and hands the response to
 * NewsFeedParser.parseAdCreative, whose callbacks fill the ad fields through the setters here.
 * loadImage then downloads imageUrl into an Image and publishes it in RSSBaseMidlet.sharedImage.
 * The indicator flag then picks the target: a PhotoMenuItem through applyRow, or a PointerCanvas
 * page through applyItem and applyToPage. Both downloads reuse the connection and stream fields,
 * so the steps run one after the other.
 */
package unnamed;

import WellaZo.RSSBaseMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class AdFetcher implements Runnable {
    /*
     *Variables
      */
    private String clickThroughUrl;
    /**
     * Image address from the creative's Url tag; when null, loadImage downloads nothing.
     */
    private String imageUrl;
    private String altText;
    private String text;
    private Image image;
    /**
     * Reassigned by fetchCreative and then by loadImage, one request at a time.
     */
    private HttpConnection connection;
    private InputStream inputStream;
    private String adUrl;
    /**
     * Raw bytes of the last image download, kept after decoding.
     */
    private byte[] imgBody;
    private RSSBaseMidlet midlet;
    /**
     * True sends the ad to a PointerCanvas page, false to a PhotoMenuItem row; the URL constructor
     * sets true.
     */
    private boolean indicator;
    /**
     * Parser that fetchCreative hands the response stream to, with this object as the target of
     * its setters.
     */
    private NewsFeedParser parser;

    /*
     *Constructors
      */
    public AdFetcher() {
    }

    /**
     * fetchCreative appends "&ua=" and the platform name to url, so url is sent with that suffix
     * added.
     */
    public AdFetcher(String url, NewsFeedParser parser) {
        adUrl = url;
        this.parser = parser;

        connection = null;
        inputStream = null;

        indicator = true;
    }

    public void setAltText(String altTxt) {
        altText = altTxt;
    }

    public void setClickThroughUrl(String url) {
        clickThroughUrl = url;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMidlet(RSSBaseMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Sets indicator, which run reads to decide both the cast of the controller's item and the
     * apply method.
     */
    public void setCreative(boolean indicator) {
        this.indicator = indicator;
    }

    /**
     * Builds the section item, sets its link and midlet, and inserts it at position 0 of the row.
     * Any exception, including the one from a null item when the section letter matches none of
     * the six, is swallowed and leaves the row as it was.
     */
    public void applyRow(PhotoMenuItem canvasObject) {
        MenuItem obj = null;
        try {
            // Blank alt text is normalized to null before it reaches MenuItem.
            if (altText == null || altText.equalsIgnoreCase("")) {
                altText = null;
            }
            obj = buildRowItem(canvasObject, image);
            // An empty click-through URL gives the item a null link.
            if (!clickThroughUrl.equalsIgnoreCase("")) {
                obj.setLink(clickThroughUrl);
            } else {
                obj.setLink(null);
            }


            obj.setMidlet(midlet);
            canvasObject.insert(0, obj);
        } catch (Exception ex) {
        }


    }

    public void applyItem(PointerCanvas canvasObject, int index) {
        applyToPage(canvasObject, index);
    }

    /**
     * Maps the trimmed primary text, compared case-insensitively, to a section constant: " n " and
     * "N" both pick AppContext.sectionN. Any text other than N, F, S, O, W or C returns null.
     */
    public MenuItem buildRowItem(PhotoMenuItem canvasObject, Image image) {
        MenuItem obj = null;
        if (altText == null || altText.equalsIgnoreCase("")) {
            altText = null;
        }
        if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("N")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionN);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("F")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionF);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("S")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionS);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("O")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionO);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("W")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionW);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("C")) {
            obj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionC);
        }
        return obj;
    }

    /**
     * Repeats the section mapping of buildRowItem for a PointerCanvas, sets link and midlet, then
     * places the item on page currentIndex by the rule in the comment below.
     */
    public void applyToPage(PointerCanvas canvasObject, int currentIndex) {
        MenuItem itemObj = null;
        if (altText == null || altText.equalsIgnoreCase("")) {
            altText = null;
        }
        if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("N")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionN);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("F")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionF);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("S")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionS);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("O")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionO);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("W")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionW);
        } else if (canvasObject.getPrimaryText().trim().equalsIgnoreCase("C")) {
            itemObj = new MenuItem(null, image, 1, altText, 2, AppContext.sectionC);
        }

        if (!clickThroughUrl.equalsIgnoreCase("")) {
            itemObj.setLink(clickThroughUrl);
        } else {
            itemObj.setLink(null);
        }



        itemObj.setMidlet(midlet);


        // One item: the ad goes in front of it. Two items: it replaces slot 0 only when slot 1 shows
        // the loading label; otherwise it inserts the ad in front. Other counts leave the page
        // unchanged.
        if (canvasObject.getItemCount(currentIndex) == 1) {
            canvasObject.insertItem(currentIndex, 0, itemObj);
        } else if (canvasObject.getItemCount(currentIndex) == 2) {
            boolean flag = true;
            // A missing item or label throws here and is caught, leaving flag true, so the ad is
            // inserted rather than replacing slot 0.
            try {
                if (canvasObject.getItem(currentIndex, 1).getLabel().equalsIgnoreCase("Loading....")) {
                    flag = false;
                }
            } catch (Exception ex) {
            }
            // replace the loading placeholder, otherwise insert in front
            if (flag) {
                canvasObject.insertItem(currentIndex, 0, itemObj);
            } else {
                canvasObject.setItem(currentIndex, 0, itemObj);
            }

        }

    }

    /**
     * The target item is read from the display controller before any network access, so it is the
     * one current when the run begins. One run at a time: the runs share the connection fields.
     */
    public synchronized void run() {
        try {
            PhotoMenuItem currItem = null;
            PointerCanvas curr = null;
            int currentIndex = -1;
            if (!indicator) {
                // The controller's next item is cast to the type that indicator names; a mismatch
                // throws into the catch below and nothing is applied.
                currItem = (PhotoMenuItem) midlet.getDisplayController().nextItem();
            } else {
                curr = (PointerCanvas) midlet.getDisplayController().nextItem();
                currentIndex = curr.getPointer();
            }


            // fetchCreative and loadImage catch their own errors, so the apply step still runs; a
            // failed download leaves image null, while a null imageUrl leaves image as it was.
            fetchCreative();
            loadImage();
            if (!indicator) {
                applyRow(currItem);
            } else {
                applyItem(curr, currentIndex);
            }
        } catch (Exception ex) {
            // Drops this ad's image and text when reading the target or applying the ad fails.
            image = null;
            text = null;

        }

    }

    /**
     * Sends a GET and, on a 200 response whose length is not zero, lets the parser set the ad
     * fields. Any failure clears imageUrl, clickThroughUrl and altText, so loadImage then skips
     * the download.
     */
    public void fetchCreative() {
        try {
            // A missing property is null, which string concatenation sends as the text "null".
            String uAgent = System.getProperty("microedition.platform");

            connection = (HttpConnection) Connector.open(adUrl + "&ua=" + uAgent);

            connection.setRequestMethod(HttpConnection.GET);


            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception();
            }

            inputStream = connection.openInputStream();
            // getLength returns -1 when the length is unknown, so only an explicit zero is
            // rejected.
            if (connection.getLength() == 0) {
                throw new Exception();
            }
            parser.parseAdCreative(inputStream, this);
            inputStream.close();
            connection.close();
        } catch (Exception ex) {
            try {
                imageUrl = null;
                clickThroughUrl = null;
                altText = null;
                ex.printStackTrace();
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
                connection.close();

            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }

    }

    /**
     * Downloads imageUrl into imgBody, decodes it into image and shares it as
     * RSSBaseMidlet.sharedImage. Any failure sets both to null and clears text; a null imageUrl
     * makes no request and changes nothing.
     */
    public void loadImage() {
        try {
            if (imageUrl != null) {
                connection = (HttpConnection) Connector.open(imageUrl);
                connection.setRequestMethod(HttpConnection.GET);
                inputStream = connection.openInputStream();

                if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new Exception();
                }

                // -1 here means no length was sent; the loop then reads full chunks until end of
                // stream.
                long remaining = connection.getLength();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int read;

                while (remaining != 0) {
                    // With a known length, the last read asks only for what remains: for 2500
                    // bytes the reads ask for 1024, 1024, then 452.
                    int want = (remaining > 0 && remaining < chunk.length)
                            ? (int) remaining : chunk.length;
                    read = inputStream.read(chunk, 0, want);
                    if (read == -1) {
                        break;
                    }
                    body.write(chunk, 0, read);
                    // An unknown length stays -1 and is never reduced, so only end of stream ends
                    // the loop.
                    if (remaining > 0) {
                        remaining -= read;
                    }
                }

                imgBody = body.toByteArray();

                // Decoding uses the exact bytes read; a truncated body fails here and goes to the
                // catch.
                image = Image.createImage(imgBody, 0, imgBody.length);
                RSSBaseMidlet.sharedImage = image;

                inputStream.close();
                connection.close();

                inputStream = null;

            }

        } catch (Exception ex) {

            System.out.println("Error in set1() of ad");
            try {
                image = null;
                RSSBaseMidlet.sharedImage = image;
                connection.close();
                inputStream.close();

                inputStream = null;
                image = null;
                text = null;
            } catch (Exception ex1) {
                inputStream = null;
            }
        }



    }
}
