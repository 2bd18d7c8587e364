package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Background that fills a solid color and draws an image loaded from a
 * path on top of it.
 */
public class ImageItem extends Background {
    /**
     * Image used to create the background, if available.
     */
    private Image image;
    
    /**
     * Background color.
     */
    private int color;
    
    /**
     * Set once the image has been loaded.
     */
    private boolean imageLoaded;
    
    /**
     * Path to image used to create the background, if available.
     */
    private String imagePath;
    
    /**
     * Alignment of image, if specified.
     */
    private int alignment;
    
    /**
     * True if the image is centered.
     */
    private boolean centered;
    
    /**
     * Offset of image in x direction, if any.
     */
    private DimensionSource xOffset;
    
    /**
     * Offset of image in y direction, if any.
     */
    private DimensionSource yOffset;

    /**
     * Creates a new image item with the given image and color. The offsets
     * are in pixels.
     *
     * @param color the color to draw
     * @param imagePath the path to the image, or <CODE>null</CODE> if none
     * @param alignment the alignment of the image
     * @param xOffset the x offset of the image
     * @param yOffset the y offset of the image
     */
    public ImageItem(int color, String imagePath, int alignment,
    		int xOffset, int yOffset) {
    	// Fixed pixel offsets are wrapped so that both constructors share one resolve path.
    	this(color, imagePath, alignment, new DimensionSource(xOffset),
    			new DimensionSource(yOffset));
    }

    /**
     * Creates a new image item with the given image and color. The offsets
     * are resolved against the size of the paint region.
     *
     * @param color the color to draw
     * @param imagePath the path to the image
     * @param alignment the alignment of the image
     * @param xOffset the x offset dimension source
     * @param yOffset the y offset dimension source
     */
    public ImageItem(int color, String imagePath, int alignment,
    		DimensionSource xOffset, DimensionSource yOffset) {
    	this.color = color;
    	
    	this.imagePath = imagePath;
    	this.alignment = alignment;
    	this.xOffset = xOffset;
    	this.yOffset = yOffset;
    	
    	// Only an exact HCENTER|VCENTER counts as centered. Other mixes go through the per-axis
    	// checks in paint.
    	centered = (alignment == (Graphics.HCENTER | Graphics.VCENTER));
    	
    	// With no path there is nothing to load, so image stays null and only the color is drawn.
    	imageLoaded = (imagePath == null);
    }

    /*
     * Inherit doc comment.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
    	if (!imageLoaded) {
			try {
				// Loading is deferred to the first paint. On an IOException, imageLoaded is still
				// set, so a failed load is not retried until release().
				image = AppContext.loadImage(imagePath, this, false);
			} catch (IOException e) { }
			
			imageLoaded = true;
    	}
    	
    	// A color of -1 means no fill, which leaves whatever is underneath visible.
    	if (color != -1) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
    	}
		
    	int imageX = x + xOffset.resolve(w);
    	int imageY = y + yOffset.resolve(h);
    	
		if (image != null) {
			if (centered) {
				// The anchor is moved to the middle of the region. For w=100 with offset 0,
				// HCENTER draws centered on x+50.
				imageX += w / 2;
				imageY += h / 2;
				
				g.drawImage(image, imageX, imageY,
						Graphics.HCENTER | Graphics.VCENTER);
			} else {
				if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			    	imageX += w / 2;
				} else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
			    	imageX += w;
				}
				
				if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
					imageY += h / 2;
				} else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
					imageY += h;
				}
				
				// The anchor has already been moved to match the alignment, so drawImage with the
				// same anchor lines the image up against the right or bottom edge.
				g.drawImage(image, imageX, imageY, alignment);
			}
		}
    }

    /**
     * Drops the loaded image so that it is loaded again on the next paint,
     * if it was loaded from a path.
     */
    public void release() {
        // An image that came without a path cannot be reloaded, so it is kept.
        if(imagePath != null) {
            imageLoaded = false;
            image = null;
        }
    }

    public ImageItem() { this(0, null, 0, 0, 0); }
}
