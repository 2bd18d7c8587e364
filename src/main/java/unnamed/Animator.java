package unnamed;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;

/**
 * The indefinite "Loading..." gauge: its text over a row of dots, one of which is filled and
 * moves on each tick while the gauge runs.
 */
public class Animator extends TextItem {

    private static final int DOTS = 5;

    private static final int SIZE = 6;

    /** Milliseconds per step. */
    private static final int STEP = 150;

    /** MIDP's CONTINUOUS_RUNNING gauge value. */
    private final boolean running;

    /** Time of step 0; 0 until started. */
    private long startTime;

    private int frame;

    /**
     * A gauge like MIDP's: the value 2 (CONTINUOUS_RUNNING) makes it run; interactive and max
     * are not used.
     */
    public Animator(String label, boolean interactive, int max, int value, AttributeSet attributes) {
        super(label, null, attributes);
        running = value == Gauge.CONTINUOUS_RUNNING;
    }

    /**
     * The gauge is known by its text.
     */
    public String getLabel() {
        return getText();
    }

    /**
     * Starts the steps at time (now when negative) and has the UpdateThread tick the gauge; clip,
     * when given, takes its area.
     */
    public void start(long time, ClipContext clip) {
        // A negative time means now; startTime stays non-zero afterwards, so show() puts the gauge
        // back on the tick list.
        startTime = time < 0 ? System.currentTimeMillis() : time;
        UpdateThread.addListener(this);
        if (clip != null) {
            clip.clip(paintX, paintY, width, height);
        }
    }

    public void show() {
        // Only a gauge already started goes back on the tick list.
        if (startTime != 0) {
            UpdateThread.addListener(this);
        }
    }

    public void hide() {
        UpdateThread.removeListener(this);
    }

    /**
     * Moves the filled dot on, marking the gauge's area dirty.
     */
    public void updateAnimations(long time, ClipContext clip) {
        // The filled dot is the step count modulo DOTS. 620 ms after start is step 4, dot 4; 900
        // ms is step 6, dot 1. A gauge that is not running or not started stays on dot 0.
        int f = running && startTime != 0 && time > startTime ? (int) ((time - startTime) / STEP % DOTS) : 0;
        // Before layout, the frame is left as it is and no area is marked.
        if (f != frame && laidOut) {
            frame = f;
            clip.clip(paintX, paintY, width, height);
        }
    }

    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
        super.layoutContent(firstLineWidth, availWidth, availHeight);
        // Five dots, each SIZE wide with a SIZE gap between them: at least 9 * 6 = 54 pixels.
        itemWidth = Math.max(itemWidth, (2 * DOTS - 1) * SIZE);
        // Adds the dot row under the text, plus 2 pixels of space.
        itemHeight += SIZE + 2;
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        super.paintContent(x, y, leftBorder, rightBorder, g);
        int dx = alignX(x, leftBorder, rightBorder, (2 * DOTS - 1) * SIZE);
        int dy = y + itemHeight - SIZE;
        for (int i = 0; i < DOTS; i++) {
            if (i == frame) {
                g.fillRect(dx + 2 * i * SIZE, dy, SIZE, SIZE);
            } else {
                // drawRect outlines one pixel wider and taller than its size, so SIZE - 1 makes
                // the outline match the filled dot.
                g.drawRect(dx + 2 * i * SIZE, dy, SIZE - 1, SIZE - 1);
            }
        }
    }
}
