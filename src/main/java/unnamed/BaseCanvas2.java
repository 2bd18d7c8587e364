package unnamed;

/**
 * Base of the screens: ties a Displayable to the Display canvas that hosts it.
 */
public abstract class BaseCanvas2 implements Displayable {

    /**
     * Repaints the whole screen while it is the current one.
     */
    public void flushRepaint() {
        // A hidden screen never repaints the current one.
        if (isShowing()) {
            Display.getInstance().repaint();
        }
    }

    /**
     * Paints the pending repaints of the current screen now.
     */
    public void flush() {
        if (isShowing()) {
            Display.getInstance().serviceRepaints();
        }
    }

    public boolean isShowing() {
        Display display = Display.getInstance();
        // Before the Display exists, no screen is showing.
        return display != null && display.getCurrent() == this;
    }

    /**
     * Whether the screen is on the device screen, so that its animations run.
     */
    public boolean isActive() {
        Display display = Display.getInstance();
        boolean active = isShowing() && display.isShown();
        // Repaints from here until the host has painted once, each time this is asked.
        if (active && !display.painted) {
            // The host drops the repaints asked for before the MIDlet was started.
            display.repaint();
        }
        return active;
    }

    /**
     * The MIDP game action of a key code (0 for none).
     */
    public int mapKey(int keyCode) {
        return Display.getInstance().getGameAction(keyCode);
    }

    public int getWidth() {
        return Display.getInstance().getWidth();
    }

    public int getHeight() {
        return Display.getInstance().getHeight();
    }
}
