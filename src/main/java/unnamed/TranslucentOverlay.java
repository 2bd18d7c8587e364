package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlays two backgrounds, the second of which is drawn translucently.
 * <p>A pixel of the second background is drawn only where the pixel of the
 * first background matches the given color; its alpha is limited by the
 * alpha of that first pixel and by the given alpha.
 */
public class TranslucentOverlay extends Background {
    /**
     * Background drawn first.
     */
    private Background first;
    
    /**
     * Background to be drawn translucently.
     */
    private Background second;
   
    /**
     * Pixel array used to store the composited results.
     */
    private int[] blended;
    
    /**
     * Pixel array used to store the temporary results for first background.
     */
    private int[] firstPixels;
    
    /**
     * Pixel array used to store the temporary results for second background.
     */
    private int[] secondPixels;
    
    /**
     * Width of the data cached in <CODE>blended</CODE>.
     */
    private int cachedWidth;
    
    /**
     * Height of the data cached in <CODE>blended</CODE>.
     */
    private int cachedHeight;
    
    /**
     * Color of the first background's pixels that the second background is
     * drawn over.
     */
    private int color;
    
    /**
     * Maximum alpha, out of 255, of the second background.
     */
    private int alpha;
    
    /**
     * Set if the first background is dirty and needs to be redrawn.
     */
    private boolean firstDirty;
    
    /**
     * Set if the second background is dirty and needs to be redrawn.
     */
    private boolean secondDirty;
    
    /**
     * Creates a consumer that overlays the second background translucently
     * on top of the first.
     *
     * @param bottom the bottom background to paint
     * @param color the color of the bottom background's pixels to overlay
     * @param top the top background to paint
     * @param alpha the alpha for the top background
     */
    public TranslucentOverlay(Background bottom, int color, Background top,
            int alpha) {
        first = bottom;
        this.color = color;
        second = top;
        this.alpha = alpha;
    }

    /*
     * Inherit doc comment.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        if ((w == 0) || (h == 0)) {
            return;
        }
        
        int[] temp = blended;
        // The cache is rebuilt when the size changes. Setting cachedWidth to 0 elsewhere forces
        // this on the next paint.
        boolean update = ((temp == null) || (w != cachedWidth) ||
                (h != cachedHeight));
        
        if (update || secondDirty || firstDirty) {
            int len = w * h;
        
            Image img = Image.createImage(w, h);
            Graphics temporaryGfx = img.getGraphics();
            int[] firstPixels = this.firstPixels;
            
            // Paint background if necessary
            if (update || firstDirty) {
            	// Both backgrounds are drawn into one off-screen image, one after the other, and
            	// their pixels are read back between the two draws.
            	first.paint(0, 0, w, h, temporaryGfx);
            	
            	if ((firstPixels == null) || (firstPixels.length != len)) {
            		firstPixels = new int[len];
            		this.firstPixels = firstPixels;
            	}
            	
            	img.getRGB(firstPixels, 0, w, 0, 0, w, h);
            	firstDirty = false;
            	
            	// Clearing is needed only if the second background will be drawn onto the same
            	// image next.
            	if (update || secondDirty) {
            		// Need to clear the graphics context to remove traces from
            		// previous paints
            		temporaryGfx.setColor(0xFFFFFF);
            		temporaryGfx.fillRect(0, 0, w, h);
            	}
            }
            
            // Paint top background if necessary
            if (update || secondDirty) {
            	second.paint(0, 0, w, h, temporaryGfx);
            	
            	int[] secondPixels = this.secondPixels;
            	if ((secondPixels == null) || (secondPixels.length != len)) {
            		secondPixels = new int[len];
            		this.secondPixels = secondPixels;
            	}
            	
            	img.getRGB(secondPixels, 0, w, 0, 0, w, h);
            	secondDirty = false;
            }
            
            if ((temp == null) || (temp.length != len)) {
            	temp = new int[len];
            	blended = temp;
            }
            
            // Color made opaque for the comparison (taken as is: the host's Graphics has no
            // getDisplayColor, so the key color should be one every display shows exactly)
            int fadeColor = color | 0xFF000000;
            
            for (int i = 0; i < len; i++) {
            	int color = firstPixels[i];
            	int alpha = (color >>> 24);
            	// Pixels that do not match the key color become fully transparent (0). The first
            	// background itself is never shown in the output.
            	if ((color | 0xFF000000) == fadeColor) {
            		color = secondPixels[i];
            		int secondAlpha = (color >>> 24);
            		
            		// The alpha limit is the smaller of the first pixel's alpha and the configured
            		// alpha. For example, min(255, 128) gives 128.
            		alpha = Math.min(alpha, this.alpha);
            		
            		// It is possible for second to be more transparent
            		if (secondAlpha > alpha) {
            			// Keeps the RGB and replaces the alpha with the limit. This applies only
            			// when the second pixel is more opaque than the limit.
            			color = (color | 0xFF000000) &
            					((alpha << 24) | 0x00FFFFFF);
            		}
            	} else {
                    color = 0;
            	}
            
            	temp[i] = color;
            }
            
            blended = temp;
            
            cachedWidth = w;
            cachedHeight = h;
        }
        
        DrawUtil.drawPixels(temp, x, y, w, h, true, g);
    }

	/**
	 * Overridden to check the first and second backgrounds and reset 
	 * if necessary.
	 */
	public boolean checkDirty() {
				
		boolean isDirty = false;

		if (first.checkDirty())
		{
			isDirty = true;
			firstDirty = true;
			// Zeroing the width forces a full rebuild on the next paint, even at the same size.
			cachedWidth = 0;
		}
		
		if (second.checkDirty())
		{
			isDirty = true;
			secondDirty = true;
			cachedWidth = 0;
		}
		
	    return isDirty;
	}
	
	/*
	 * Inherit doc comment.
	 */
	public void start() {
	    first.start();
	    second.start();
	}

	/*
	 * Inherit doc comment.
	 */
	public void release() {
	    cachedWidth = 0;
	    
	    first.release();
	    second.release();
	    
	    blended = null;
	    firstPixels = null;
	    secondPixels = null;
	}
	
	/*
	 * Inherit doc comment.
	 */
	public void stop() {
	    first.stop();
	    second.stop();
	}

	public TranslucentOverlay() {}
}
