package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A translucent fill: one ARGB colour blended over the area, such as 0x96000000 to dim it.
 */
public class ColorOverlay extends Background {

    private final int color;

    /**
     * One row of the colour, as wide as the last paint.
     */
    private Image row;

    public ColorOverlay(int argb) {
        color = argb;
    }

    /*
     * Inherit doc comment.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        if (w <= 0) {
            return;
        }
        Image r = row;
        // The colour never changes, so the row is rebuilt only when the width differs from the
        // last paint.
        if (r == null || r.getWidth() != w) {
            int[] rgb = new int[w];
            for (int i = 0; i < w; i++) {
                rgb[i] = color;
            }
            r = Image.createRGBImage(rgb, w, 1, true);
            row = r;
        }
        // One draw of the 1-pixel row per line, h in all; an h of 0 or less draws nothing.
        for (int j = 0; j < h; j++) {
            g.drawImage(r, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }
}
