package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import WellaZo.RSSBaseMidlet;
import standin.StandInServer;

/**
 * Test helper: the stand-in server and the MIDlet in MicroEmulator, headless, in this JVM (each test
 * class has a JVM of its own), with the settings of the start command.
 */
final class Emu {

    /**
     * Key codes as the host passes them to the display canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static RSSBaseMidlet midlet;

    static int port;

    private static Vector requests;

    private Emu() {
    }

    /** Starts the MIDlet once, with or without the stand-in server behind the proxy. */
    static synchronized RSSBaseMidlet start(boolean server) throws Exception {
        // The MIDlet starts once per JVM. After that, the server argument is ignored and the
        // running MIDlet is returned.
        if (midlet == null) {
            // Opening port 0 picks a free port, which is freed again for the server or a later
            // StandInServer.start.
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
            if (server) {
                StandInServer.start(port);
            }
            // Redirecting user.home puts the emulated file system under target. photos gets one
            // image and one empty text file for browsing.
            File home = new File("target/test-home").getAbsoluteFile();
            File photos = new File(home, ".microemulator/filesystem/photos");
            photos.mkdirs();
            copy("/app_logo.png", new File(photos, "logo.png"));
            new FileOutputStream(new File(photos, "notes.txt")).close();
            System.setProperty("user.home", home.getPath());
            // The proxy properties send the MIDlet's HTTP to the local port, so feed hosts are
            // never resolved.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("supports.video.capture", "true");
            Headless.main(new String[] {"--usesystemclassloader", "--impl",
                    "org.microemu.cldc.file.FileSystem", "WellaZo.RSSBaseMidlet"});
            // Read after Headless.main returns, which takes the MIDlet it launched to be current.
            midlet = (RSSBaseMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Display display() {
        return Display.getInstance();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the display canvas, as the host does. */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Shows the main form, as Back does. */
    static PhotoMenuItem home() {
        display().setCurrent(midlet.getMainForm());
        return midlet.getMainForm();
    }

    /** Focuses entry i of the main form's list and presses FIRE on it. */
    static void openMenu(int i) {
        FeedList list = (FeedList) home().getFocusedItem();
        list.setSelectedIndex(i);
        key(FIRE);
    }

    /** From the first call on, the URLs the MIDlet hands to the host's platformRequest, in order. */
    static synchronized Vector requests() {
        if (requests == null) {
            requests = new Vector();
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    String prefix = "MIDlet requests that the device handle the following URL: ";
                    if (text.startsWith(prefix)) {
                        requests.addElement(text.substring(prefix.length()));
                    }
                }
            });
        }
        return requests;
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 15 s. It returns false instead of hanging, so the calling
        // assert fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            Thread.sleep(50);
        }
        return false;
    }

    static Vector[] vectors(String name) throws Exception {
        return (Vector[]) field(midlet, name);
    }

    static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        // getDeclaredField sees only a class's own fields, so superclasses are searched in turn.
        // NoSuchFieldException is rethrown once past Object.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** The labels on the left and right soft keys. */
    static String labels(AbstractScreen s) throws Exception {
        return field(s, "leftLabel") + " / " + field(s, "rightLabel");
    }

    /** A form that keeps the clip {x, y, width, height} and scroll offset of each paint. */
    static class Recorder extends ListEntry {
        final Vector<int[]> paints = new Vector<int[]>();

        Recorder() {
            super("", AppContext.formStyle);
        }

        public void paintScreen(Graphics g) {
            // The clip is recorded before painting, as the host set it.
            paints.addElement(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(),
                    itemList.getScrollOffset()});
            super.paintScreen(g);
        }

        /** Whether a paint at the scroll offset had a clip holding the area. */
        boolean painted(int x, int y, int w, int h, int scroll) {
            // Streams over a copy, because the painting thread may add to paints meanwhile.
            return new Vector<int[]>(paints).stream().anyMatch(p -> p[0] <= x && p[1] <= y
                    && p[0] + p[2] >= x + w && p[1] + p[3] >= y + h && p[4] == scroll);
        }
    }

    private static void copy(String resource, File to) throws Exception {
        InputStream in = Emu.class.getResourceAsStream(resource);
        FileOutputStream out = new FileOutputStream(to);
        byte[] b = new byte[4096];
        // read returns -1 at the end, which ends the loop.
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        in.close();
        out.close();
    }
}
