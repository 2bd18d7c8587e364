/*
 * Walks the MIDlet's photo features through emulator key presses: the photo form and its three
 * choices, camera capture, the file browser's path and extension rules, and the upload to
 * StandInServer with its failure paths. It also covers the user gallery and the JPEG encoder. The
 * helpers chain together: photoChoice opens the form and fires a choice, capture goes from the
 * camera through the preview alert to the upload form, and type fills the focused field through a
 * TextBox. e_ stops the server and restarts it in a finally block. z_ runs last because it ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import standin.StandInServer;

/** The photo form, camera, file browser, upload, exit while uploading, user gallery, encodeJpeg. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {

    /**
     * The emulator's file system root. c_ expects photos/logo.png and photos/notes.txt below it,
     * and d_ creates photos/trip here.
     */
    static final File ROOT = new File("target/test-home/.microemulator/filesystem");

    /** Opens choice i of the photo form reached through "Submit Photo". */
    static void photoChoice(int i) throws Exception {
        Emu.openMenu(1);
        // The form's focused item is its choice list: 0 opens the camera, 1 the file browser and 2
        // the user gallery.
        FeedList list = (FeedList) ((PhotoMenuItem) Emu.current()).getFocusedItem();
        list.setSelectedIndex(i);
        Emu.key(Emu.FIRE);
    }

    static boolean shows(final Class c) throws Exception {
        // Returns the polling result instead of asserting, so each caller wraps it in assertTrue.
        return Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.isInstance(Emu.current());
            }
        });
    }

    static String alertText() throws Exception {
        return ((TextItem) Emu.field(Emu.current(), "textItem")).getText();
    }

    /** Waits for a file list holding name and focuses name. */
    static void find(final String name) throws Exception {
        // Only labels 0 to 8 are scanned, so a name further down is never found and the assertion
        // fails with the name as its message.
        assertTrue(name, Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ListScreen s = (ListScreen) Emu.current();
                for (int i = 0; i < 9; i++) {
                    if (name.equals(s.getItemLabel(i))) {
                        ((FeedList) Emu.field(s, "list")).setSelectedIndex(i);
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    static void pick(String name) throws Exception {
        // Once the name is focused, FIRE either enters the directory or opens the file.
        find(name);
        Emu.key(Emu.FIRE);
    }

    /** Takes a photo with the camera and returns the upload form that follows the preview alert. */
    static PhotoUploadForm capture() throws Exception {
        photoChoice(0);
        final CameraForm camera = (CameraForm) Emu.current();
        // The capture key is pressed only after the camera form's preview field is filled, so it
        // acts on a received picture.
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emu.field(camera, "preview") != null; // the stand-in camera's picture
            }
        }));
        Emu.key(Emu.LEFT_SOFT);
        // The first LEFT_SOFT shows a TimedAlert whose icon is the preview, scaled to the display
        // width.
        assertTrue(Emu.current() instanceof TimedAlert);
        Image preview = ((IconItem) Emu.field(Emu.current(), "textItem")).getIcon();
        assertEquals(Emu.display().getWidth(), preview.getWidth());
        // The second LEFT_SOFT leaves the alert for the upload form that capture returns.
        Emu.key(Emu.LEFT_SOFT);
        return (PhotoUploadForm) Emu.current();
    }

    /** FIRE on the focused field, types text in the TextBox, OK. */
    static void type(PhotoUploadForm form, String text) throws Exception {
        Emu.key(Emu.FIRE);
        // The TextBox is shown on the lcdui Display of the MIDlet, not on Emu.display(), so it is
        // polled there.
        final javax.microedition.lcdui.Display lcdui = javax.microedition.lcdui.Display.getDisplay(Emu.midlet);
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lcdui.getCurrent() instanceof TextBox;
            }
        }));
        TextBox box = (TextBox) lcdui.getCurrent();
        box.setString(text);
        // The OK command is delivered straight to the form's listener, which takes the typed text
        // from the box.
        form.commandAction(AppContext.okCommand, box);
    }

    @Test
    public void a_photoFormFromMenuCommandAndServices() throws Exception {
        Emu.start(true);
        Emu.openMenu(1);
        PhotoMenuItem form = (PhotoMenuItem) Emu.current();
        assertEquals("Send your news photo to us", ((TextItem) form.getItem(0)).getText());
        FeedList list = (FeedList) form.getFocusedItem();
        // Three choices: camera, gallery and user gallery.
        assertEquals(3, list.size());
        assertEquals("View User Gallery", list.getString(2));
        Emu.key(Emu.RIGHT_SOFT);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
        // The main form's left soft key, Take Photo, reopens the photo form; its primary text is
        // "po".
        Emu.key(Emu.LEFT_SOFT);
        assertEquals("po", ((AbstractScreen) Emu.current()).getPrimaryText().trim());
        // The photo form is also reached from the services list (entry 7), at its entry 7.
        Emu.openMenu(7);
        ((FeedList) ((PhotoMenuItem) Emu.current()).getFocusedItem()).setSelectedIndex(7);
        Emu.key(Emu.FIRE);
        assertEquals("po", ((AbstractScreen) Emu.current()).getPrimaryText().trim());
    }

    @Test
    public void b_takePhotoOrNoCamera() throws Exception {
        Emu.start(true);
        capture();
        // This property turns the camera off for the second attempt. The finally block restores it
        // so later tests can capture.
        System.setProperty("supports.video.capture", "false");
        try {
            photoChoice(0);
            assertEquals("No Camera Found! ", alertText());
            // The alert times out and returns to the photo form.
            assertTrue(shows(PhotoMenuItem.class));
        } finally {
            System.setProperty("supports.video.capture", "true");
        }
    }

    @Test
    public void c_selectFromGallery() throws Exception {
        Emu.start(true);
        photoChoice(1);
        pick("photos/");
        // A non-image file gives the rejection alert; LEFT_SOFT then dismisses it.
        pick("notes.txt");
        assertTrue(shows(TimedAlert.class));
        assertEquals("Not an image file! ", alertText());
        Emu.key(Emu.LEFT_SOFT);
        pick("logo.png");
        assertTrue(shows(TimedAlert.class));
        assertTrue(shows(PhotoUploadForm.class));
        // The bytes kept for upload are the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "photos/logo.png").toPath()),
                Emu.midlet.getImageBytes());
        photoChoice(1);
        pick("photos/");
        // Even with ".." focused, RIGHT_SOFT returns to the main form rather than to the parent
        // directory.
        find("..");
        Emu.key(Emu.RIGHT_SOFT);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
    }

    @Test
    public void d_fileBrowserPathRules() throws Exception {
        Emu.start(true);
        // Creates a second directory level so that going up through two levels can be checked.
        new File(ROOT, "photos/trip").mkdirs();
        FileBrowser b = new FileBrowser(Emu.midlet);
        find("photos/");
        assertEquals("/", Emu.field(b, "currentPath"));
        // ".." at the root leaves the path at "/".
        b.changeDirectory("..");
        assertEquals("/", Emu.field(b, "currentPath"));
        b.changeDirectory("photos/");
        b.changeDirectory("trip/");
        // Inside a subdirectory the listing starts with "..".
        assertEquals("..", ((ListScreen) Emu.current()).getItemLabel(0));
        b.changeDirectory("..");
        assertEquals("photos/", Emu.field(b, "currentPath"));
        b.changeDirectory("..");
        assertEquals("/", Emu.field(b, "currentPath"));
        assertEquals("photos/", ((ListScreen) Emu.current()).getItemLabel(0));
        b.changeDirectory("photos/");
        // "png" has no dot and "logo.png.txt" ends in .txt, so both are rejected, like notes.txt.
        String[] rejected = {"notes.txt", "png", "logo.png.txt"};
        for (int i = 0; i < rejected.length; i++) {
            // Each check starts from the main form, so a shown alert or an unchanged main form is
            // the outcome of that name alone.
            Emu.home();
            b.showImage(rejected[i]);
            assertEquals(rejected[i], "Not an image file! ", alertText());
        }
        // "A.JPG" passing shows that the extension test ignores case.
        String[] accepted = {"a.jpg", "a.bmp", "a.png", "a.jpeg", "a.gif", "A.JPG"};
        for (int i = 0; i < accepted.length; i++) {
            Emu.home();
            b.showImage(accepted[i]); // passes the check, then fails to open: nothing shown
            assertSame(accepted[i], Emu.midlet.getMainForm(), Emu.current());
        }
    }

    @Test
    public void e_uploadSendsFieldsAndImage() throws Exception {
        Emu.start(true);
        PhotoUploadForm form = capture();
        type(form, "Ann Lee");
        // DOWN moves the focus to the next field before the next type call.
        Emu.key(Emu.DOWN);
        type(form, "ann@example.org");
        Emu.key(Emu.DOWN);
        type(form, "Flood on Main St");
        assertEquals("ann@example.org", PhotoUploadForm.getEmailField(form).getText());
        Emu.key(Emu.LEFT_SOFT);
        assertTrue(shows(TimedAlert.class));
        assertEquals("Photo Uploaded Successfully", alertText());
        StandInServer.Upload up = StandInServer.lastUpload();
        // The server saw the three fields in order: Name, Email, Description.
        assertEquals("{Name=Ann Lee, Email=ann@example.org, Description=Flood on Main St}", up.fields.toString());
        assertArrayEquals(Emu.midlet.getImageBytes(), up.image);
        // The in-progress flag is cleared once the upload succeeds.
        assertTrue(!Emu.midlet.uploadInProgress);

        // With nothing listening on the port, the upload fails and shows the failure alert.
        StandInServer.stop();
        try {
            Emu.home();
            capture();
            Emu.key(Emu.LEFT_SOFT);
            assertTrue(shows(TimedAlert.class));
            assertEquals("Sorry! Photo Upload Failed", alertText());
            // a server that reads the upload and answers with an error status
            ServerSocket error = new ServerSocket(Emu.port);
            try {
                Emu.home();
                capture();
                Emu.key(Emu.LEFT_SOFT);
                // accept blocks until the MIDlet connects, which the LEFT_SOFT just before it
                // starts.
                Socket s = error.accept();
                // A 15-second read timeout makes a stalled request fail the test instead of
                // hanging it.
                s.setSoTimeout(15000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                String head = "";
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                // The request head is read up to the blank line. Its case-insensitive
                // Content-Length gives the body size, and the body is then read in full, for
                // example 1234 bytes for "Content-Length: 1234", before the 500 reply.
                Matcher length = Pattern.compile("(?i)Content-Length: *(\\d+)").matcher(head);
                assertTrue(head, length.find());
                in.readFully(new byte[Integer.parseInt(length.group(1))]);
                s.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
                assertTrue(shows(TimedAlert.class));
                assertEquals("Sorry! Photo Upload Failed", alertText());
                s.close();
            } finally {
                error.close();
            }
        } finally {
            // Restarts StandInServer on the same port for the tests that follow.
            StandInServer.start(Emu.port);
        }
    }

    @Test
    public void f_viewUserGallery() throws Exception {
        Emu.start(true);
        photoChoice(2);
        final PointerCanvas news = (PointerCanvas) Emu.current();
        // The gallery choice opens the news canvas on its tab 9.
        assertEquals(9, news.getPointer());
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits until the gallery list on tab 9 holds four entries.
                return ((FeedList) news.getItem(9, 0)).size() == 4;
            }
        }));
        FeedList list = (FeedList) news.getFocusedItem();
        assertEquals("Stalls and crowds at the Saturday night market.", list.getString(1));
        assertTrue(list.getImage(1) != null);
        list.setSelectedIndex(1);
        // With entry 1 selected, the options menu's second command opens that entry's form.
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT); // Options, View
        PhotoMenuItem entry = (PhotoMenuItem) Emu.current();
        // The entry form holds the title, then an image item, then the description.
        assertEquals("Market day", ((TextItem) entry.getItem(0)).getText());
        assertTrue(entry.getItem(1) != null);
        assertEquals("Stalls and crowds at the Saturday night market.", ((TextItem) entry.getItem(2)).getText());
        // News chosen again while the news canvas is still on the gallery tab
        Emu.midlet.handleMenuSelection(0);
        // The same canvas stays current instead of a new screen.
        assertSame(news, Emu.current());
    }

    @Test
    public void g_encodeJpeg() throws Exception {
        Emu.start(true);
        int w = 21, h = 13;
        int[] rgb = new int[w * h];
        // Fills three blocks: columns 0 to 7 in the first colour, then rows 0 to 7 in the second,
        // then the rest in the third. For example, i = 30 is x = 9, y = 1, so it gets the second
        // colour.
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i % w < 8 ? 0xCC2020 : i / w < 8 ? 0x2060E0 : 0xF0F0A0;
        }
        byte[] jpeg = Emu.midlet.encodeJpeg(Image.createRGBImage(rgb, w, h, false));
        assertEquals(0xC0, jpeg[155] & 255); // SOF0: baseline
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            int p = img.getRGB(i % w, i / w);
            // Shifts of 0, 8 and 16 compare the blue, green and red channels. d * d < 16 allows a
            // difference of at most 3 per channel, so a difference of 4 (16) fails.
            for (int s = 0; s < 24; s += 8) {
                int d = ((p >> s) & 255) - ((rgb[i] >> s) & 255);
                assertTrue(i + ": " + Integer.toHexString(p), d * d < 16);
            }
        }
    }

    @Test
    public void z_exitWhileUploading() throws Exception {
        Emu.start(true);
        // The server is replaced by a socket that accepts but never replies, which keeps the
        // upload in progress.
        StandInServer.stop();
        ServerSocket hang = new ServerSocket(Emu.port);
        try {
            capture();
            Emu.key(Emu.LEFT_SOFT);
            Socket held = hang.accept();
            assertTrue(Emu.midlet.uploadInProgress);
            // Exit during the upload shows a warning instead of ending the MIDlet. LEFT_SOFT on
            // the warning goes to the main form.
            Emu.key(Emu.RIGHT_SOFT);
            assertTrue(alertText().startsWith("News Upload is in Progress!"));
            Emu.key(Emu.LEFT_SOFT);
            assertSame(Emu.midlet.getMainForm(), Emu.current());
            // Two more right soft key presses from the main form end the MIDlet and record
            // endSession.
            Emu.key(Emu.RIGHT_SOFT);
            Emu.key(Emu.RIGHT_SOFT);
            assertTrue(Analytics.calls.contains("endSession"));
            assertTrue(MIDletBridge.getCurrentMIDlet() != Emu.midlet);
            held.close();
        } finally {
            hang.close();
        }
    }
}
