/*
 * Adapts a subclass's abstract size, paint, traversal and input callbacks to the base item
 * framework. layoutContent asks computeWidth for a preferred width, clamps it to maxWidth, then
 * asks computeHeight for that width; paintContent clips and translates the Graphics so the
 * subclass paints from its own origin. Key and pointer dispatchers clear the shared handled flag,
 * call a subclass hook and, unless the hook set the flag through requestRepaint or
 * onBoundsChanged, fall back to the superclass when the item is active. The clip size saved at
 * paint time later serves as the viewport passed to onTraverse.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class CustomItem extends Item
{

    /**
     * Shared by all instances and set before each subclass paint, so every paint starts with the
     * default font.
     */
    private static final Font defaultFont = Font.getDefaultFont();


    /**
     * Rectangle as x, y, width, height handed to onTraverse; after an accepted traversal it is
     * copied into the hit fields.
     */
    private int[] hitBounds = new int[4];
    /**
     * Clip size captured at the last paint; it is passed as the viewport size to onTraverse.
     */
    private int clipHeight;
    private int clipWidth;
    /**
     * Set by onEvent from onTraverse's answer; only while true do directional keys go to
     * onTraverse first.
     */
    private boolean hitActive;
    /**
     * Cleared before each subclass hook; requestRepaint and onBoundsChanged set it, which the
     * dispatchers read as the event being consumed.
     */
    protected boolean handled;

    /**
     * Takes the current screen as owner on first use; without one, every key maps to game action
     * 0.
     */
    public int getGameAction(int keyCode)
    {
        if(owner == null) {
            owner = AppContext.currentScreen;
            if(owner == null)
                return 0;
        }
        return owner.mapKey(keyCode);
    }

    /**
     * layoutContent calls this with -1 before any height is known.
     */
    protected abstract int computeWidth(int height);

    /**
     * Receives the width after clamping to maxWidth.
     */
    protected abstract int computeHeight(int width);


    /**
     * Called by layoutContent only when the preferred width exceeded maxWidth.
     */
    protected void onSizeChanged(int w, int h)
    {}

    /**
     * g is translated so (0,0) is the item's top-left corner and clipped to w by h.
     */
    protected abstract void paintContent(Graphics g, int w, int h);

    /**
     * Returning true from handleKey's call claims the key; the rectangle left in visibleRect
     * becomes the hit area.
     */
    protected boolean onTraverse(int direction, int viewportWidth, int viewportHeight, int[] visibleRect)
    {
        return false;
    }

    protected void onStateChanged()
    {
    }

    protected void onKeyPressed(int keyCode)
    {
    }

    /**
     * In this class this is called from handleSelect.
     */
    protected void onKeyRepeated(int keyCode)
    {
    }

    protected void onKeyReleased(int keyCode)
    {
    }

    protected void onPointerPressed(int x, int y)
    {
    }

    protected void onPointerDragged(int x, int y)
    {
    }

    protected void onPointerReleased(int x, int y)
    {
    }

    protected String getTypeName()
    {
        return "customitem";
    }

    /**
     * Example: preferred width 200 with maxWidth 150 gives w = 150, computeHeight(150) and
     * onSizeChanged(150, h), while requestedWidth keeps 200.
     */
    protected void layoutContent(int minWidth, int maxWidth, int maxHeight)
    {
        int w = computeWidth(-1);
        requestedWidth = w;
        int clamped = 0;
        if(requestedWidth > maxWidth) {
            w = maxWidth;
            clamped = 1;
        }
        int h = computeHeight(w);
        requestedHeight = h;
        if(clamped != 0) onSizeChanged(w, h);
        // When the item shrinks, its container is marked to be laid out again before the new size
        // is stored.
        if(itemHeight > h && container instanceof Container)
            ((Container)container).invalidateLayout();
        itemWidth = w;
        itemHeight = h;
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g)
    {
        // The previous clip is saved so it can be restored after the item paints, leaving later
        // siblings unaffected.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.clipRect(x, y, itemWidth, itemHeight);
        g.translate(x, y);
        g.setColor(0);
        g.setStrokeStyle(0);
        g.setFont(defaultFont);
        paintContent(g, itemWidth, itemHeight);
        g.translate(-x, -y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected void applyAttributes(AttributeSet attributes)
    {
        super.applyAttributes(attributes);
        onStateChanged();
    }

    /**
     * Entering the item asks the subclass whether it traverses internally; the answer decides how
     * later directional keys are routed.
     */
    protected AttributeSet onEvent(AttributeSet attributes, int direction)
    {
        hitActive = onTraverse(direction, clipWidth, clipHeight, hitBounds);
        return super.onEvent(attributes, direction);
    }

    protected boolean handleKey(int keyCode, int action)
    {
        // Directional keys first give the item a chance to traverse internally
        if(hitActive && (action == Canvas.UP && keyCode != Canvas.KEY_NUM2 || action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 || action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
            boolean flag;
            // The rectangle is reset to the whole item before each traversal query.
            hitBounds[0] = 0;
            hitBounds[1] = 0;
            hitBounds[2] = width;
            hitBounds[3] = height;
            flag = onTraverse(action, clipWidth, clipHeight, hitBounds);
            if(flag) {
                hitX = hitBounds[0];
                hitY = hitBounds[1];
                hitWidth = hitBounds[2];
                hitHeight = hitBounds[3];
                return true;
            }
        }

        handled = false;
        onKeyPressed(keyCode);
        // Falls through to the superclass only when the hook did not mark the event handled and
        // the item is active; an inactive item reports every key as consumed.
        if(!handled && active)
            return super.handleKey(keyCode, action);
        return true;
    }

    protected boolean handleKeyUp(int keyCode, int action)
    {
        handled = false;
        onKeyReleased(keyCode);
        if(!handled && active)
            return super.handleKeyUp(keyCode, action);
        else
            return true;
    }

    protected boolean handleSelect(int keyCode, int action)
    {
        handled = false;
        onKeyRepeated(keyCode);
        if(!handled && active)
            return super.handleSelect(keyCode, action);
        else
            return true;
    }

    /**
     * Coordinates are converted to item-local ones; the result is true when the hook handled the
     * event or the item is inactive.
     */
    protected boolean pointerPressed(int x, int y)
    {
        if(!hitTest(x, y))
            return false;
        int localX = x - originX;
        int localY = y - originY;
        handled = false;
        onPointerPressed(localX, localY);
        return handled || !active;
    }

    protected boolean pointerDragged(int x, int y)
    {
        if(!hitTest(x, y))
            return false;
        int localX = x - originX;
        int localY = y - originY;
        handled = false;
        onPointerDragged(localX, localY);
        return handled || !active;
    }

    protected boolean pointerReleased(int x, int y)
    {
        if(!hitTest(x, y))
            return false;
        int localX = x - originX;
        int localY = y - originY;
        handled = false;
        onPointerReleased(localX, localY);
        return handled || !active;
    }

    protected void requestRepaint()
    {
        // Marks the event consumed, so a repaint requested inside a hook stops the dispatcher from
        // passing the event on.
        handled = true;
        super.requestRepaint();
    }

    protected void onBoundsChanged(int regionX, int regionY, int regionW, int regionH)
    {
        handled = true;
        super.requestRepaint();
    }
}
