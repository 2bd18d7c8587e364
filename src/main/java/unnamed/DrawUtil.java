package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers: colour gradients, ARGB pixel blocks and coloured lines.
 */
public class DrawUtil {

    /**
     * Returns count colours going from one ARGB colour to another, each channel linearly: the
     * first is from, the last is to (from 0x000000 to 0x0000FF in 3 gives 0x00, 0x7F, 0xFF blue).
     */
    public static int[] interpolateColors(int from, int to, int count) {
        // A negative count gives an empty array.
        int[] colors = new int[Math.max(count, 0)];
        for (int i = 0; i < colors.length; i++) {
            int c = 0;
            // Each of the four 8-bit channels, alpha included, is interpolated alone, so no
            // channel carries into the next.
            for (int s = 0; s < 32; s += 8) {
                int a = (from >>> s) & 0xFF;
                int b = (to >>> s) & 0xFF;
                // With count 1 only from is returned; the integer division rounds towards from.
                c |= (count > 1 ? a + (b - a) * i / (count - 1) : a) << s;
            }
            colors[i] = c;
        }
        return colors;
    }

    /**
     * Draws w by h ARGB pixels, row by row in rgb, at x, y, blending them when processAlpha is
     * set. They go through an RGB image: MicroEmulator's drawRGB ignores alpha, clip and
     * translation.
     */
    public static void drawPixels(int[] rgb, int x, int y, int w, int h, boolean processAlpha,
            Graphics g) {
        if (w > 0 && h > 0) {
            g.drawImage(Image.createRGBImage(rgb, w, h, processAlpha), x, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the part of w by h ARGB pixels at x, y that lies inside the given clip rectangle.
     */
    public static void drawPixels(int[] rgb, int x, int y, int w, int h, boolean processAlpha,
            int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the current clip, so nothing draws outside either rectangle;
        // the old clip is put back afterwards.
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        drawPixels(rgb, x, y, w, h, processAlpha, g);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws a line in the given colour.
     */
    public static void drawLine(int color, int x1, int y1, int x2, int y2, Graphics g) {
        // The colour stays set on g afterwards.
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }
}
