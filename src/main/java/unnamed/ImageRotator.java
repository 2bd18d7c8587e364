package unnamed;

/**
 * Rotates ARGB pixel arrays by quarter turns.
 */
public class ImageRotator {

    /**
     * Writes src, w wide and h high, into dst turned clockwise by 90, 180 or 270 degrees. After a
     * quarter turn dst is h wide and w high.
     */
    public static void rotate(int[] src, int[] dst, int w, int h, int degrees) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i;
                if (degrees == 90) {
                    // At 90, pixel (x, y) goes to column h - 1 - y, row x of the h-wide result.
                    i = x * h + (h - 1 - y);
                } else if (degrees == 180) {
                    i = (h - 1 - y) * w + (w - 1 - x);
                } else {
                    // Any angle other than 90 or 180 is turned as 270.
                    i = (w - 1 - x) * h + y;
                }
                dst[i] = src[y * w + x];
            }
        }
    }
}
