package unnamed;

/**
 * A layer painted around an area; left, right, top and bottom are the widths it takes on each
 * side (a border may also draw outside them).
 */
public abstract class Border extends Background {

    public int left;

    public int right;

    public int top;

    public int bottom;

    public Border() {
    }

    /**
     * Widths in pixels on each side; the no-argument constructor leaves all four at 0.
     */
    public Border(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
