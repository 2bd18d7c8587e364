/*
 * Lets the user walk the device file system through the FileConnection API and pick an image to
 * upload. The constructor loads the icons, sets currentPath to "/" and starts a Refresher thread
 * on this browser when the API is present. listDirectory turns currentPath into a ListScreen wired
 * back to onCommand. Selecting an entry starts a DirectoryOpener thread with the entry's label.
 * changeDirectory moves currentPath one step and lists again, and showImage reads a chosen file
 * into the midlet's image bytes before showing a preview and then the upload form.
 */
package unnamed;

import WellaZo.RSSBaseMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * FileBrowser provides a browser for FileConnection API based file systems.
 */
public class FileBrowser implements CommandListener {
    private String currentPath;

    /**
     * The select command is set as each list's select command, so its identity is what onCommand
     * compares against.
     */
    private MenuCommand selectCommand = new MenuCommand("Select", Command.ITEM, 1);
    private MenuCommand backCommand = new MenuCommand("Back", Command.BACK, 2);
    private MenuCommand cancelCommand = new MenuCommand("Cancel", Command.EXIT, 3);

    private RSSBaseMidlet midlet;
    private Image folderIcon, fileIcon, previousIcon;


    public FileBrowser(RSSBaseMidlet midlet) {

        // A failed load is ignored, so any icon that could not be read stays null when it is
        // passed to appendItem.
        try {
            folderIcon = Image.createImage("/folder.png");
            fileIcon = Image.createImage("/file.png");
            previousIcon = Image.createImage("/previous.png");
        } catch (Exception e) {
        } 

        this.midlet = midlet;
        currentPath = "/";
        // The property is only set when the device has the optional FileConnection API; without it
        // the browser shows a 3000 ms error alert and no list.
        if ((System.getProperty("microedition.io.file.FileConnection.version")) != null) {
            try {
                (new Thread(new Refresher(this))).start();
            }

            catch (SecurityException e) {

            } catch (Exception ioex) {

            }

        } else {
            TimedAlert alert = new TimedAlert("", "File API is not supported",
                                              null, AlertType.ERROR, AppContext.DEFAULT_STYLE);
            alert.setTimeout(3000);
            Display.getDisplay(midlet).setCurrent(alert);
        }


    }

    /**
    * Lists the currentPath directory
    */

    void listDirectory() {


        FileConnection currentDir = null;
        Enumeration fileList;
        ListScreen list;

        // An IOException here leaves the previous screen showing; currentPath has already been
        // changed by the caller.
        try {
            // The root list gets no ".." entry, because changeDirectory ignores ".." while at "/".
            if ("/".equals(currentPath)) {

                // If currentPath is "/", then show the filesystem roots.
                fileList = FileSystemRegistry.listRoots();

                list = new ListScreen("", Choice.IMPLICIT, AppContext.LIST_STYLE);

               } else {
                // Open a directory and list its contents.
                String  directoryName =  new StringBuffer().append("file://localhost/").append(currentPath).toString();
                currentDir = (FileConnection) Connector.open(directoryName);
                fileList = currentDir.list();
                list = new ListScreen("", Choice.IMPLICIT, AppContext.LIST_STYLE);
                // ".." is appended before any entry, so it is always item 0 of a directory list.
                list.appendItem("..", previousIcon, AppContext.ITEM_STYLE);

                }
            while (fileList.hasMoreElements()) {
                String fileName = (String) fileList.nextElement();
                // Entries returned by list() and listRoots() mark directories with a trailing '/',
                // so the last character alone chooses the folder or file icon.
                if (fileName.charAt(fileName.length() - 1) == '/') {
                    list.appendItem(fileName, folderIcon, AppContext.ITEM_STYLE);
                } else {
                    list.appendItem(fileName, fileIcon, AppContext.ITEM_STYLE);
                }
            }

            list.setSelectCommand(selectCommand);
            list.addCommand(cancelCommand);
            list.setCommandListener(this);

            // The connection is only needed while the enumeration is read, so it is closed before
            // the list is shown.
            if (currentDir != null) {
                currentDir.close();
            }

            Display.getDisplay(midlet).setCurrent(list);

        } catch (IOException ioe) {
            try {
                if (currentDir != null)
                    currentDir.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Called when a directory is selected
     */


    void changeDirectory(String newDirectory) {

        // currentPath is updated before listing, so the next call builds on the new path even if
        // the listing fails.
        if (currentPath.equals("/")) {
            // Handle end conditions: already at top and
            // is going up requested.
            if (newDirectory.equals("..")) {
                return;
            } else {
                // The user wants to list one of the filesystem
                // roots.
                currentPath = newDirectory;
            }
        } else {
            if (newDirectory.equals("..")) {
                // one up directory
                int index = currentPath.lastIndexOf('/',
                                                    currentPath.length() - 2);
                if (index != -1) {
                    currentPath = currentPath.substring(0, index + 1);
                } else {
                    currentPath = "/";
                }
            } else {
                // The label of a folder already ends in '/', e.g. "Images/", so the new path keeps
                // its trailing slash.
                currentPath = new StringBuffer().append(currentPath).append(newDirectory).toString();
            }
        }

        listDirectory();
    }

    /**
    * Shows the selected file if it is an image and opens the upload form
    */
    void showImage(String filename) {

        FileConnection currentFile = null;
        InputStream is = null;
        // The check is on the extension only, in any case, so "PHOTO.JPG" is accepted.
        String lowerName = filename.toLowerCase();
        if ((!lowerName.endsWith(".jpg")) &&
            (!lowerName.endsWith(".bmp")) &&
            (!lowerName.endsWith(".png")) &&
            (!lowerName.endsWith(".jpeg")) &&
            (!lowerName.endsWith(".gif"))) {

            TimedAlert alert =
                    new TimedAlert("", "Not an image file! ", null,
                                   AlertType.WARNING, AppContext.DEFAULT_STYLE);
            alert.setTimeout(3000);
            Display.getDisplay(midlet).setCurrent(alert);
        } else {

            try {

                // The file name is appended directly to currentPath, which ends in '/'.
                String name = new StringBuffer().append("file://localhost/").append(currentPath).append(filename).toString();


                currentFile =
                        (FileConnection) Connector.open(name);

                // A missing file jumps to the Exception handler below, which closes what was
                // opened and prints the trace without an alert.
                if (!currentFile.exists())
                    throw new Exception("File does not exists");
                is = currentFile.openInputStream();

                DataInputStream dis = new DataInputStream(is);
                ByteArrayOutputStream bios = new ByteArrayOutputStream();
                int ch;
                // The whole file is buffered in memory one byte at a time before decoding.
                while ((ch = dis.read()) != -1)
                    bios.write(ch);
                byte[] imageIn = bios.toByteArray();


                // The bytes are kept on the midlet, where the upload reads them later; the preview
                // is decoded from them, scaled to the display width, shown for 2000 ms and then
                // replaced by the upload form.
                midlet.setImageBytes(imageIn);
                Image image =
                        Image.createImage(midlet.getImageBytes(), 0,
                                          midlet.getImageBytes().length);
                TimedAlert oalert =
                        new TimedAlert("", null,
                                       midlet.scaleImage(image,
                                                       midlet.getDisplayController().getWidth()),
                                       AlertType.INFO, AppContext.DEFAULT_STYLE);
                oalert.setTimeout(2000);
                final PhotoUploadForm photoForm = new PhotoUploadForm("", AppContext.FORM_STYLE);
                photoForm.setMidlet(midlet);
                photoForm.initialize();
                TimedAlert.show(midlet.getDisplayController(), oalert, photoForm);


                bios.close();
                dis.close();
                is.close();
                currentFile.close();
            } catch (Exception e) {
                try {
                    if (is != null)
                        is.close();
                    if (currentFile != null)
                        currentFile.close();
                } catch (Exception e1) {
                }
                e.printStackTrace();
            }

            catch (Error e) {
                // An Error such as OutOfMemoryError, raised while buffering or decoding a large
                // image, ends up here and is shown as a 3000 ms warning.
                TimedAlert alert =
                        new TimedAlert("",
                                       "Image Size Too large!.Try Another Image. ",
                                       null, AlertType.WARNING,
                                       AppContext.DEFAULT_STYLE);
                alert.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(alert);
                ;
                try {
                    if (is != null)
                        is.close();
                    if (currentFile != null)
                        currentFile.close();
                } catch (Exception e1) {
                }
            }
        }

    }

    /**
     * Handles the ui commands
     */

    public void onCommand(MenuCommand command, Displayable c) {

        // Commands are matched by identity with this browser's own command objects.
        if (command == selectCommand) {
            try {
                // Any failure in reading the selection, such as a wrong screen type, is ignored
                // and nothing happens.
                ListScreen list = (ListScreen)c;		
                // The label is the entry's text, such as "..", "Images/" or "photo.jpg"; it is
                // handed to a new thread so that this callback returns at once.
                String selectedFile = list.getItemLabel(list.getSelectedIndex());
                (new Thread(new DirectoryOpener(this, selectedFile))).start();  		

            } catch (Exception e) {
            }

        } else if (command == backCommand) {
            // Back lists currentPath again without changing it.
            listDirectory();
        } else if (command == cancelCommand) {
            // Cancel leaves the browser and shows the midlet's main form.
            midlet.getDisplayController().setCurrent(midlet.getMainForm());

        }


    }
}
