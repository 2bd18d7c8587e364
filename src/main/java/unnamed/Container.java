package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Items in a column (or, with a ScrollableList view, a row): one of them has the focus, UP and
 * DOWN move it, and the column scrolls in a viewport of maxScroll pixels when one is set.
 */
public class Container extends Item {

    /**
     * getItems copies under this vector's lock; the other methods use it directly.
     */
    private final Vector items = new Vector();

    /** Lays the items out and paints them. */
    BaseList view;

    /** Scroll offset, 0 at the top and negative when scrolled down. */
    int scrollTop;

    /** Offset that scrollTop moves to. */
    private int scrollTarget;

    /** Viewport height; 0 when the container does not scroll. */
    int maxScroll;

    /**
     * -1 when no item has the focus; setFocus keeps it in step with focusedItem.
     */
    int focusIndex = -1;

    Item focusedItem;

    /** Where the focus search starts when useFocusIndex is set. */
    int focusStart;

    boolean useFocusIndex;

    /** Take the whole width given, even with the shrink flag (0x400). */
    boolean fitWidth;

    /** Style of the focus frame, from the focused item. */
    AttributeSet focusStyle;

    /** Set when the pointer dragged the view since it was pressed. */
    private boolean dragged;

    public Container(boolean focusable) {
        this(focusable, null);
    }

    /**
     * The style is kept in styleAttrs; applyAttributes applies it.
     */
    public Container(boolean focusable, AttributeSet attributes) {
        focusRank = focusable ? 1 : 0;
        styleAttrs = attributes;
        // A default BaseList is set, so a view exists before any item is added.
        setView(new BaseList());
    }

    /**
     * Sets the view that lays the items out and paints them.
     */
    public void setView(BaseList list) {
        view = list;
        if (styleAttrs != null) {
            list.onAttach(styleAttrs);
        }
        invalidateSize();
    }

    protected void applyAttributes(AttributeSet attributes) {
        super.applyAttributes(attributes);
        view.onAttach(attributes);
    }

    public void add(Item item) {
        insert(itemCount(), item);
    }

    /**
     * Inserts the item; the first focusable item takes the focus.
     */
    public void insert(int index, Item item) {
        items.insertElementAt(item, index);
        item.container = this;
        item.sizeAware = true;
        // Inserting at or before the focused index shifts it by one so it keeps naming the same
        // item; a focusIndex of -1 is left alone.
        if (focusIndex >= index) {
            focusIndex++;
        }
        // A new focusable item takes the focus only when nothing has it; otherwise the focus stays
        // put.
        if (focusedItem == null && item.focusRank != 0) {
            setFocus(index, item, 0);
        }
        invalidateSize();
    }

    /**
     * Removes the item; the focus moves to the next focusable item, or the one before.
     */
    public void removeItem(int index) {
        Item item = getItem(index);
        // Removed before the focus search, so next(index, 1) starts at the item that followed the
        // removed one.
        items.removeElementAt(index);
        item.container = null;
        item.active = false;
        item.hide();
        if (index < focusIndex) {
            focusIndex--;
        } else if (index == focusIndex) {
            int i = next(index, 1);
            if (i < 0) {
                // With no focusable item after it, the search goes backwards from the item before;
                // with none at all the focus is cleared.
                i = next(index - 1, -1);
            }
            setFocus(i, i < 0 ? null : getItem(i), 0);
        }
        invalidateSize();
    }

    public Item getItem(int index) {
        return (Item) items.elementAt(index);
    }

    public int itemCount() {
        return items.size();
    }

    public Item[] getItems() {
        synchronized (items) {
            Item[] a = new Item[items.size()];
            items.copyInto(a);
            return a;
        }
    }

    /**
     * Focuses the item at index; -1 clears the focus.
     */
    public void setFocusIndex(int index) {
        setFocus(index, index < 0 ? null : getItem(index), 0);
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Gives the focus to item, at index, moving in direction (game action, 0 when set directly),
     * and scrolls it into view.
     */
    public void setFocus(int index, Item item, int direction) {
        if (focusedItem != null && focusedItem != item) {
            focusedItem.active = false;
        }
        focusedItem = item;
        // focusStart follows every focus change.
        focusIndex = focusStart = item == null ? -1 : index;
        if (item != null) {
            focusStyle = view.adjustForFocus(index, item, direction, styleAttrs);
            // Only a move by a key direction animates the scroll; a direct set jumps.
            scrollIntoView(item, direction != 0);
            AbstractScreen screen = getScreen();
            if (screen != null) {
                screen.setFocusIndexAt(item);
            }
        }
        requestRepaint();
    }

    /**
     * Focus entering the container: going down it starts at the first item, going up at the last.
     */
    protected AttributeSet onEvent(AttributeSet attributes, int direction) {
        // Any other direction keeps the current focus.
        int i = direction == Canvas.UP ? next(itemCount() - 1, -1)
                : direction == Canvas.DOWN || focusedItem == null ? next(0, 1) : focusIndex;
        // Entering onto the item that already has the focus does not run setFocus again.
        if (i >= 0 && getItem(i) != focusedItem) {
            setFocus(i, getItem(i), direction);
        }
        return super.onEvent(attributes, direction);
    }

    /**
     * Index of the first focusable item from i on, stepping by dir; -1 if none.
     */
    private int next(int i, int dir) {
        // The loop stops once i leaves 0 to n - 1, so callers may start one step outside the list.
        for (int n = itemCount(); i >= 0 && i < n; i += dir) {
            if (getItem(i).focusRank != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls so that the item's hit area, the focused item inside it, or the item shows.
     */
    void scrollIntoView(Item item, boolean animate) {
        int y = item.posY;
        int h = item.height;
        // hitY is relative to the item's posY; a nested focused item is offset by the child
        // container's originY.
        if (item.hitHeight > 0) {
            y += item.hitY;
            h = item.hitHeight;
        } else if (item instanceof Container && ((Container) item).focusedItem != null) {
            Item f = ((Container) item).focusedItem;
            y += item.originY + f.posY;
            h = f.height;
        }
        ensureVisible(y, h, animate);
    }

    /**
     * Scrolls the content rows y to y + h into the viewport, or asks the container above when
     * this one does not scroll. The top of the rows wins when they are taller than the viewport.
     */
    void ensureVisible(int y, int h, boolean animate) {
        // Example: maxScroll 100, rows 150 to 180, offset 0 gives s = -80, putting the rows at the
        // viewport bottom. Without a viewport, the rows are shifted by posY and originY into the
        // parent's content coordinates.
        if (maxScroll > 0) {
            y += originY;
            int s = scrollTarget;
            if (y + h + s > maxScroll) {
                s = maxScroll - y - h;
            }
            // Runs after the bottom check, so it overrides it when the rows are taller than the
            // viewport.
            if (y + s < 0) {
                s = -y;
            }
            scrollTo(s, animate);
        } else if (container instanceof Container) {
            ((Container) container).ensureVisible(posY + originY + y, h, animate);
        }
    }

    /**
     * Scrolls to the offset (0 top, negative further down), kept within the content; animate
     * moves there over the next animation ticks.
     */
    public void scrollTo(int offset, boolean animate) {
        scrollTarget = clamp(offset);
        if (!animate) {
            scrollTop = scrollTarget;
        }
    }

    private int clamp(int offset) {
        // Offsets stay between maxScroll - height and 0: height 300 in a 100 viewport allows -200
        // to 0. Content shorter than the viewport, or no viewport, gives 0.
        return Math.max(maxScroll > 0 ? Math.min(0, maxScroll - height) : 0, Math.min(0, offset));
    }

    public int getScrollOffset() {
        return scrollTop;
    }

    public void setScrollOffset(int offset) {
        scrollTo(offset, false);
    }

    /**
     * Sets the viewport height.
     */
    public void fitHeight(int h) {
        maxScroll = h;
        // A new viewport can narrow the allowed range, so both the target and the current offset
        // are clamped again.
        scrollTarget = clamp(scrollTarget);
        scrollTop = clamp(scrollTop);
    }

    /**
     * Lays the container out and returns its width.
     */
    public int preferredWidth(int firstLineWidth, int availWidth, int availHeight) {
        // Asking for the width lays the container out.
        layout(firstLineWidth, availWidth, availHeight);
        return width;
    }

    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
        view.layoutChildren(this, firstLineWidth, availWidth, availHeight);
        // Content height is the lowest item bottom, whatever the item order; no items gives 0.
        Item[] a = getItems();
        int h = 0;
        for (int i = 0; i < a.length; i++) {
            h = Math.max(h, a[i].posY + a[i].height);
        }
        // A requestedWidth of 3 takes all of availWidth; otherwise the view's own width.
        itemWidth = view.requestedWidth == 3 ? availWidth : view.viewWidth;
        itemHeight = h;
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        // The scroll offset is added to y, so a negative offset draws the content higher.
        view.paintChildren(this, getItems(), x, y + scrollTop, leftBorder, rightBorder,
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
    }

    public void show() {
        Item[] a = getItems();
        for (int i = 0; i < a.length; i++) {
            a[i].show();
        }
    }

    public void hide() {
        Item[] a = getItems();
        for (int i = 0; i < a.length; i++) {
            a[i].hide();
        }
    }

    /**
     * Moves the view and the scroll offset a step, marking the container dirty, and animates the
     * items.
     */
    public void updateAnimations(long time, ClipContext clip) {
        int v = view.viewOffset;
        view.animateScroll(time, clip);
        // Taken before the step below, so the tick that reaches the target still marks the region
        // dirty.
        boolean moved = v != view.viewOffset || scrollTop != scrollTarget;
        if (scrollTop != scrollTarget) {
            // Halves the remaining distance each tick: 0 towards -100 gives -50, -75, -87, -93,
            // -96, -98, -99, then d is 0 and it jumps to -100.
            int d = (scrollTarget - scrollTop) / 2;
            scrollTop = d == 0 ? scrollTarget : scrollTop + d;
            if (scrollTop == scrollTarget) {
                // The screen's scroll arrows, outside the clip, follow the offset reached.
                requestRepaint();
            }
        }
        if (moved) {
            // The dirty area is capped at the viewport height when one is set.
            clip.clip(paintX, paintY, width, maxScroll > 0 ? Math.min(height, maxScroll) : height);
        }
        Item[] a = getItems();
        for (int i = 0; i < a.length; i++) {
            a[i].updateAnimations(time, clip);
        }
    }

    /**
     * The focused item takes the key first. UP and DOWN then move the focus to the next focusable
     * item, or scroll a third of the viewport while that item is out of view; they are handed on
     * (false) at the first and last item.
     */
    protected boolean handleKey(int keyCode, int action) {
        Item f = focusedItem;
        // After the focused item uses the key, it is scrolled back into view.
        if (f != null && f.handleKey(keyCode, action)) {
            scrollIntoView(f, true);
            return true;
        }
        if (action != Canvas.UP && action != Canvas.DOWN) {
            return false;
        }
        int dir = action == Canvas.UP ? -1 : 1;
        // With no focus (-1) DOWN starts at item 0, while UP finds nothing.
        int i = next(focusIndex + dir, dir);
        if (maxScroll > 0) {
            Item n = i < 0 ? null : getItem(i);
            // Top of the next item within the viewport, at the target offset.
            int top = n == null ? 0 : originY + n.posY + scrollTarget;
            // Scrolls instead of moving the focus when there is no next item, or it starts below
            // the viewport going down or ends above it going up.
            if (n == null || (dir > 0 ? top >= maxScroll : top + n.height <= 0)) {
                int old = scrollTarget;
                // A third of the viewport, at least 1 pixel: 100 pixels scrolls 33.
                scrollTo(old - dir * Math.max(maxScroll / 3, 1), true);
                // A scroll that moved uses the key and keeps the focus. At the scroll limit the
                // focus moves to the next item; with none the key is handed on.
                if (scrollTarget != old || n == null) {
                    return scrollTarget != old;
                }
            }
        }
        if (i < 0) {
            return false;
        }
        setFocus(i, getItem(i), action);
        return true;
    }

    protected boolean handleKeyUp(int keyCode, int action) {
        return focusedItem != null && focusedItem.handleKeyUp(keyCode, action);
    }

    /**
     * A held key: the focused item takes it, else UP and DOWN repeat.
     */
    protected boolean handleSelect(int keyCode, int action) {
        return focusedItem != null && focusedItem.handleSelect(keyCode, action)
                || (action == Canvas.UP || action == Canvas.DOWN) && handleKey(keyCode, action);
    }

    /**
     * The view may start a drag; the item under the pointer takes the focus and the press.
     */
    protected boolean pointerPressed(int x, int y) {
        dragged = false;
        // The view gets every press, even one on no item.
        view.handleKeyRepeated(x, y);
        Item item = itemAt(x, y);
        if (item == null) {
            return false;
        }
        if (item.focusRank != 0 && item != focusedItem) {
            // itemAt gives no index, so it is looked up.
            setFocus(items.indexOf(item), item, 0);
        }
        // The point is moved from this container's paint origin to the item's.
        item.pointerPressed(x + paintX - item.paintX, y + paintY - item.paintY);
        return true;
    }

    /**
     * Returns false when the release is on no item. After a drag no item takes it.
     */
    protected boolean pointerReleased(int x, int y) {
        // A release after a drag is used up, so no item takes it as a tap.
        if (dragged) {
            return true;
        }
        Item item = itemAt(x, y);
        if (item == null) {
            return false;
        }
        item.pointerReleased(x + paintX - item.paintX, y + paintY - item.paintY);
        return true;
    }

    protected boolean pointerDragged(int x, int y) {
        if (view.handlePointerDragged(x, y)) {
            dragged = true;
        }
        // Stays set until the next press, so later drag events are claimed even when the view
        // declines them.
        return dragged;
    }

    /**
     * The item painted under the point (container coordinates), inside the viewport.
     */
    Item itemAt(int x, int y) {
        // Points below the viewport hit nothing, even where content goes on.
        if (x < 0 || y < 0 || x >= width || y >= (maxScroll > 0 ? maxScroll : height)) {
            return null;
        }
        // Into the view's child coordinates; each item then tests relative to its posX and posY.
        x += paintX - view.childX;
        y += paintY - view.childY;
        Item[] a = getItems();
        for (int i = 0; i < a.length; i++) {
            // Where items overlap, the first in order wins.
            if (a[i].hitTest(x - a[i].posX, y - a[i].posY)) {
                return a[i];
            }
        }
        return null;
    }
}
