package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer painted behind a screen or an item. Subclasses paint it; the other hooks do nothing
 * unless a subclass animates or caches.
 */
public abstract class Background {

    /**
     * Paints the layer over the given area.
     */
    public abstract void paint(int x, int y, int w, int h, Graphics g);

    /**
     * Called when the screen using the layer is shown.
     */
    public void start() {
    }

    /**
     * Called when the screen using the layer is hidden.
     */
    public void stop() {
    }

    /**
     * Animation tick: a changing layer adds the area it changed to the clip.
     */
    public void update(AbstractScreen screen, Item item, long time, ClipContext clip) {
    }

    /**
     * Returns true if the layer changed since it was last painted.
     */
    public boolean checkDirty() {
        // Static layers never ask for a repaint; a subclass that animates or caches overrides
        // this.
        return false;
    }

    /**
     * Drops cached data (images, pixels); the next paint builds it again.
     */
    public void release() {
    }
}
