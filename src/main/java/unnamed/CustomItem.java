package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base for items that measure, paint and handle input themselves; subclasses supply width, height
 * and content painting, and may override the key, pointer and traversal hooks.
 */
public abstract class CustomItem extends Item
{

    private static final Font defaultFont = Font.getDefaultFont();


    private int[] hitBounds = new int[4];
    private int clipHeight;
    private int clipWidth;
    private boolean hitActive;
    protected boolean handled;

    /**
     * Takes the current screen as owner on first use; without one, every key maps to game action
     * 0.
     */
    public int getCellSpan(int j)
    {
        if(owner == null) {
            owner = AppContext.currentScreen;
            if(owner == null)
                return 0;
        }
        return owner.mapKey(j);
    }

    protected abstract int computeWidth(int i);

    protected abstract int computeHeight(int i);


    protected void onSizeChanged(int i, int j)
    {}

    protected abstract void paintContent(Graphics g, int i, int j);

    protected boolean onTraverse(int i, int j, int k, int ai[])
    {
        return false;
    }

    protected void onStateChanged()
    {
    }

    protected void onKeyPressed(int i)
    {
    }

    protected void onKeyRepeated(int i)
    {
    }

    protected void onKeyReleased(int i)
    {
    }

    protected void onPointerPressed(int i, int j)
    {
    }

    protected void onPointerDragged(int i, int j)
    {
    }

    protected void onPointerReleased(int i, int j)
    {
    }

    protected String getTypeName()
    {
        return "customitem";
    }

    /**
     * Width is measured unconstrained first and clamped to maxWidth, and height is then measured
     * for the clamped width. For example, a wanted width of 300 with maxWidth 240 gives
     * computeHeight(240) and one onSizeChanged call.
     */
    protected void layoutContent(int minWidth, int maxWidth, int maxHeight)
    {
        int i = computeWidth(-1);
        requestedWidth = i;
        int flag = 0;
        if(requestedWidth > maxWidth) {
            i = maxWidth;
            flag = 1;
        }
        int j = computeHeight(i);
        requestedHeight = j;
        // onSizeChanged is called only when the width had to be clamped.
        if(flag != 0) onSizeChanged(i, j);
        // When the item shrinks, its container is marked to be laid out again before the new size
        // is stored.
        if(itemHeight > j && container instanceof Container)
            ((Container)container).invalidateLayout();
        itemWidth = i;
        itemHeight = j;
    }

    /**
     * Saves the caller's clip, confines painting to the item's own bounds, and resets color,
     * stroke and font so paintContent always starts from the same state.
     */
    protected void paintContent(int x, int y, int w, int h, Graphics g)
    {
        int i = g.getClipX();
        int j = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.clipRect(x, y, itemWidth, itemHeight);
        g.translate(x, y);
        g.setColor(0);
        g.setStrokeStyle(0);
        g.setFont(defaultFont);
        paintContent(g, itemWidth, itemHeight);
        g.translate(-x, -y);
        // Restores the clip that was saved, not the narrowed one, so items painted later are not
        // cut off.
        g.setClip(i, j, clipWidth, clipHeight);
    }

    protected void applyAttributes(AttributeSet attributeset)
    {
        super.applyAttributes(attributeset);
        onStateChanged();
    }

    /**
     * Records whether the item accepts traversal in this direction; key handling only attempts
     * internal traversal while this is true.
     */
    protected AttributeSet onEvent(AttributeSet attributeset, int i)
    {
        hitActive = onTraverse(i, clipWidth, clipHeight, hitBounds);
        return super.onEvent(attributeset, i);
    }

    protected boolean handleKey(int i, int j)
    {
        // Directional keys first give the item a chance to traverse internally
        if(hitActive && (j == Canvas.UP && i != Canvas.KEY_NUM2 || j == Canvas.LEFT && i != Canvas.KEY_NUM4 || j == Canvas.DOWN && i != Canvas.KEY_NUM8 || j == Canvas.RIGHT && i != Canvas.KEY_NUM6)) {
            boolean flag;
            // The traversal rectangle is reset to the whole item before each call, so the subclass
            // always receives the full item bounds.
            hitBounds[0] = 0;
            hitBounds[1] = 0;
            hitBounds[2] = width;
            hitBounds[3] = height;
            flag = onTraverse(j, clipWidth, clipHeight, hitBounds);
            if(flag) {
                // When the item traverses internally, the returned rectangle becomes the hit area
                // and the key is consumed.
                hitX = hitBounds[0];
                hitY = hitBounds[1];
                hitWidth = hitBounds[2];
                hitHeight = hitBounds[3];
                return true;
            }
        }

        // The flag is cleared before each hook; calling requestRepaint or onBoundsChanged inside
        // the hook sets it, and that marks the event as consumed.
        handled = false;
        onKeyPressed(i);
        if(!handled && active)
            return super.handleKey(i, j);
        return true;
    }

    protected boolean handleKeyUp(int i, int j)
    {
        handled = false;
        onKeyReleased(i);
        if(!handled && active)
            return super.handleKeyUp(i, j);
        else
            return true;
    }

    protected boolean handleSelect(int i, int j)
    {
        handled = false;
        onKeyRepeated(i);
        if(!handled && active)
            return super.handleSelect(i, j);
        else
            return true;
    }

    protected boolean pointerPressed(int i, int j)
    {
        if(!hitTest(i, j))
            return false;
        // Pointer coordinates are converted to item-local coordinates before the hook sees them.
        int k = i - originX;
        int l = j - originY;
        handled = false;
        onPointerPressed(k, l);
        // An inactive item consumes the event even when the hook did nothing.
        return handled || !active;
    }

    protected boolean pointerDragged(int i, int j)
    {
        if(!hitTest(i, j))
            return false;
        int k = i - originX;
        int l = j - originY;
        handled = false;
        onPointerDragged(k, l);
        return handled || !active;
    }

    protected boolean pointerReleased(int i, int j)
    {
        if(!hitTest(i, j))
            return false;
        int k = i - originX;
        int l = j - originY;
        handled = false;
        onPointerReleased(k, l);
        return handled || !active;
    }

    protected void requestRepaint()
    {
        handled = true;
        super.requestRepaint();
    }

    protected void onBoundsChanged(int regionX, int regionY, int regionW, int regionH)
    {
        handled = true;
        super.requestRepaint();
    }
}
