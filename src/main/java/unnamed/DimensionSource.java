package unnamed;

/**
 * A length: a fixed number of pixels, or a percentage of a reference length.
 */
public class DimensionSource {

    private final int value;

    private final boolean percent;

    /**
     * A fixed length in pixels.
     */
    public DimensionSource(int pixels) {
        this(pixels, false);
    }

    /**
     * A length in pixels, or in percent of the reference when percent is set.
     */
    public DimensionSource(int value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    /**
     * Returns the length in pixels; a percentage is taken of reference (50 of 240 gives 120).
     */
    public int resolve(int reference) {
        // Integer division truncates: 50 percent of 5 gives 2; a negative reference gives a
        // negative length.
        return percent ? reference * value / 100 : value;
    }
}
