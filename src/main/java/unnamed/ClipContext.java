package unnamed;

/**
 * Dirty region of one animation frame: the union of the rectangles passed to clip.
 */
public class ClipContext {

    private int left;

    private int top;

    private int right;

    private int bottom;

    private boolean dirty;

    /**
     * Adds a rectangle to the region; an empty rectangle adds nothing.
     */
    public void clip(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The first rectangle sets the bounds outright, so the zero bounds left by reset never
        // widen the region.
        if (!dirty) {
            left = x;
            top = y;
            right = x + w;
            bottom = y + h;
            dirty = true;
            return;
        }
        left = Math.min(left, x);
        top = Math.min(top, y);
        right = Math.max(right, x + w);
        bottom = Math.max(bottom, y + h);
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getX() {
        return left;
    }

    public int getY() {
        return top;
    }

    public int getWidth() {
        // Width and height are 0 after reset, until a rectangle is added.
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public void reset() {
        dirty = false;
        left = top = right = bottom = 0;
    }
}
