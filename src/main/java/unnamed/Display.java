package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen canvas of the application: it hosts the current Displayable, paints it and
 * passes it the key, pointer and size events.
 */
public class Display extends Canvas {

    /** Soft key codes of MicroEmulator's default device. */
    private static final int LEFT_SOFT_KEY = -6;

    private static final int RIGHT_SOFT_KEY = -7;

    /**
     * Set by the first getDisplay; getInstance returns null before that.
     */
    private static Display instance;

    private Displayable current;

    private Displayable next;

    /** Whether the canvas has been painted since the current screen was set. */
    boolean painted;

    private Display() {
        // Full-screen mode, so screens paint the whole canvas.
        setFullScreenMode(true);
    }

    /**
     * Creates the display on the first call, starting the UpdateThread, and shows it on the
     * MIDlet's screen.
     */
    public static synchronized Display getDisplay(MIDlet midlet) {
        if (instance == null) {
            instance = new Display();
            AppContext.display = instance;
            // Only the first call starts the UpdateThread; later calls just show the canvas again.
            new UpdateThread().start();
        }
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(instance);
        return instance;
    }

    public static Display getInstance() {
        return instance;
    }

    /**
     * Hides the current screen and shows the given one. While the new screen's onShow runs,
     * getCurrent still gives the old screen and nextItem the new one.
     */
    public synchronized void setCurrent(Displayable displayable) {
        // next is set before onHide and onShow, so both already see the new screen through
        // nextItem.
        next = displayable;
        // Setting the same screen again only repaints; onHide and onShow do not run.
        if (displayable != current) {
            // Cleared so a caller can tell when the new screen has been painted once.
            painted = false;
            if (current != null) {
                current.onHide();
            }
            if (displayable != null) {
                displayable.onShow();
            }
            // Changed only after onShow, so both callbacks still get the old screen from
            // getCurrent.
            current = displayable;
            if (displayable != null) {
                // A screen laid out while another one was shown follows a later size change.
                displayable.sizeChanged(getWidth(), getHeight());
            }
        }
        repaint();
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * The displayable being shown, or about to be.
     */
    public Displayable nextItem() {
        return next;
    }

    /**
     * Whether the key is the left soft key.
     */
    public boolean isKeyPressed(int keyCode, int action) {
        // Only the key code counts; the action is not used.
        return keyCode == LEFT_SOFT_KEY;
    }

    /**
     * Whether the key is the right soft key.
     */
    public boolean isKeyReleased(int keyCode, int action) {
        return keyCode == RIGHT_SOFT_KEY;
    }

    /**
     * Whether the key is a soft key, whatever game action the device gives it.
     */
    public boolean isKeyHeld(int keyCode, int action) {
        return keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY;
    }

    protected void paint(Graphics g) {
        painted = true;
        // current is read once into a local, so a setCurrent on another thread cannot give this
        // call a null or a different screen halfway.
        Displayable d = current;
        if (d != null) {
            d.paintScreen(g);
        }
    }

    protected void keyPressed(int keyCode) {
        Displayable d = current;
        if (d != null) {
            d.handleKeyPress(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        Displayable d = current;
        if (d != null) {
            d.handleKeyRelease(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        Displayable d = current;
        if (d != null) {
            d.handleKeyRepeat(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        Displayable d = current;
        if (d != null) {
            d.handlePointerPress(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        Displayable d = current;
        if (d != null) {
            d.handlePointerRelease(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        Displayable d = current;
        if (d != null) {
            d.handlePointerDrag(x, y);
        }
    }

    protected void sizeChanged(int w, int h) {
        Displayable d = current;
        if (d != null) {
            d.sizeChanged(w, h);
        }
        repaint();
    }
}
