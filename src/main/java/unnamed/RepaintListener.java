package unnamed;

/**
 * Told when a screen schedules a repaint.
 */
public interface RepaintListener {

    /**
     * The screen is passed in, so one listener can serve several screens.
     */
    void onRepaint(AbstractScreen screen);
}
