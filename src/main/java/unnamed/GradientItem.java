package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a two-point linear gradient. The gradient will be draw between two offsets
 * within the drawing region, followed by a straight line in the last color.
 */
public class GradientItem extends Background {
    /**
     * Start color.
     */
    private int startColor;
    
    /**
     * End color.
     */
    private int endColor;
    
    /**
     * Stroke style.
     */
    private int strokeStyle;
    
    /**
     * Offset of the gradient's start point.
     */
    private DimensionSource startOffset;
    
    /**
     * Offset of the gradient's end point.
     */
    private DimensionSource endOffset;
    
    /**
     * Offset of gradient start, as an integer.
     */
    private int startY;
    
    /**
     * Offset of the gradient's end point, as an integer.
     */
    private int endY;
    
    /**
     * Cached gradient color.
     */
    private int[] gradientColors;
    
    /**
     * Height of the cached gradient colors.
     */
    private int cachedHeight;

    /**
     * Constructs the gradient with the specified two colors and offsets.
     * 
     * @param startColor the starting color
     * @param endColor the ending color
     * @param strokeStyle the stroke style
     * @param startOffset the starting offset
     * @param endOffset the ending offset
     */
    public GradientItem(int startColor, int endColor, int strokeStyle,
            DimensionSource startOffset, DimensionSource endOffset) {
        this.startColor = startColor;
        this.endColor = endColor;
        
        this.strokeStyle = strokeStyle;
        
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /*
    * Inherit doc comment.
    */
    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setStrokeStyle(strokeStyle);

        int startY = this.startY;
        int endY = this.endY;
        int[] gradientColors = this.gradientColors;

        // Resolve the offsets and build the colors when the height changes
        if ((gradientColors == null) || (cachedHeight != h)) {
            // With equal start and end offsets, the gradient fills from the cached startY down to
            // h, with h colors.
            int resolvedFill = h;
            int startOffset = this.startOffset.resolve(h);
                   
            int endOffset = this.endOffset.resolve(h);
            if (startOffset == endOffset) {
                // Equal offsets: the gradient runs to the full height
                this.endY = h;
                endY = h;
            } else {
                startY = startOffset;
                endY = endOffset;
                this.startY = startY;
                this.endY = endY;
                // Example: with offsets 10 and 50, 40 colors are interpolated, one for each row
                // from 10 to 49.
                resolvedFill = endY - startY;
            }
                   
            gradientColors = DrawUtil.interpolateColors(startColor, endColor, resolvedFill);
            this.gradientColors = gradientColors;
            cachedHeight = h;
        }

        // Draw the gradient one line at a time
        g.setColor(startColor);

        // Row i uses color i-startY, which stays inside the array because it holds endY-startY
        // entries.
        for (int i = startY; i < endY; ++i) {
            g.setColor(gradientColors[i - startY]);
            g.drawLine(x, y + i, x + w, y + i);
        }
        
        // The closing line is drawn at endY with whatever color was set last, when that row is
        // still in the region (endY below h).
        if (endY < h) {
            g.drawLine(x, y + endY, x + w, y + endY);
        }

        // The stroke style is set back to SOLID, not to the value it had before.
        g.setStrokeStyle(Graphics.SOLID);
    }

    public GradientItem() { this(0, 0, Graphics.SOLID, new DimensionSource(0), new DimensionSource(0)); }
}
