package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The view of a Container: lays its items out and paints them. This base stacks them in a
 * column and scrolls the container when the pointer drags it; ScrollableList lays them out in a
 * row that scrolls sideways.
 */
public class BaseList {

    /** The view spans the width it is given; false: as wide as its items. */
    boolean fixedSize = true;

    /** The focused item gets a focus frame. */
    boolean selectable = true;

    /** Items narrower than the view are placed across it by their own alignment. */
    boolean stretchy = true;

    /** Horizontal offset of the items (ScrollableList scrolls with it). */
    int viewOffset;

    /** Time of the last animation step. */
    long lastAnimTime;

    /** Pixels between items: the vertical padding of the container's style. */
    int gap;

    /** The item last given the focus. */
    Item focusedChild;

    /** 3 when the container takes the whole width given, whatever its items need. */
    int requestedWidth;

    /** Width of the widest item (ScrollableList: height of the tallest). */
    int maxItemWidth;

    /** Width the items take on the screen. */
    int viewWidth;

    /** The container last painted through this view; pointer drags scroll it. */
    Container scrollArea;

    /** Where the last paint put the items' origin, in screen coordinates. */
    int childX, childY;

    private int dragY;

    public void animateScroll(long time, ClipContext clip) {
        lastAnimTime = time;
    }

    /**
     * Lays the items of the container (item) out in a column, gap pixels apart.
     */
    protected void layoutChildren(Item item, int firstLineWidth, int availWidth, int availHeight) {
        Container container = (Container) item;
        Item[] items = container.getItems();
        int y = 0;
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            Item it = items[i];
            // Every item gets the full width both as its first-line and as its available width.
            it.layout(availWidth, availWidth, availHeight);
            it.posY = y;
            y += it.height + gap;
            w = Math.max(w, it.width);
        }
        maxItemWidth = w;
        // The view spans availWidth unless it is not fixed size, or its container has flag 0x400
        // without fitWidth. In those cases it is as wide as the widest item.
        viewWidth = fixedSize && (container.fitWidth || (container.flags & 0x400) == 0) ? availWidth : w;
        for (int i = 0; i < items.length; i++) {
            Item it = items[i];
            // Expanded items are widened to the view first, so their room is 0 and they sit at 0.
            if (it.expanded != 0 && it.width < viewWidth) {
                it.width = viewWidth;
            }
            // Example: view 100, item 60, room 40. Centred gives posX 20, right-aligned 40.
            // Without stretchy, room is 0 and every item goes to the left.
            int room = stretchy ? viewWidth - it.width : 0;
            it.posX = it.centerAligned ? room / 2 : it.rightAligned ? room : 0;
        }
    }

    /**
     * Called with the container's style when it is applied.
     */
    protected void onAttach(AttributeSet attributes) {
        gap = attributes.resolveTop(0);
    }

    /**
     * The container focuses item, at index, moving in direction; returns the style of its focus
     * frame.
     */
    public AttributeSet adjustForFocus(int index, Item item, int direction, AttributeSet attributes) {
        focusedChild = item;
        return item.onEvent(attributes, direction);
    }

    /**
     * Paints the items that meet the clip with their origin at x, y, then the focus frame while
     * the container has the focus; left and right bound the row, and the clip is the caller's.
     */
    protected void paintChildren(Container container, Item[] items, int x, int y, int left, int right,
            int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        scrollArea = container;
        childX = x;
        childY = y;
        for (int i = 0; i < items.length; i++) {
            Item it = items[i];
            int iy = y + it.posY;
            // Only items that overlap the clip vertically are painted; the horizontal overlap is
            // not tested.
            if (iy < clipY + clipHeight && iy + it.height > clipY) {
                it.paint(x + it.posX, iy, left, right, g);
            }
        }
        Item f = focusedChild;
        // Only the item this view last focused, while it is still the container's focus and not
        // itself a container, gets the frame.
        if (selectable && f != null && f == container.focusedItem && !(f instanceof Container)
                && container.hasFocus()) {
            AttributeSet a = container.focusStyle;
            // Without a focus style, the frame is black.
            g.setColor(a == null ? 0 : a.getLabelColor());
            // width - 1 and height - 1 keep the one-pixel outline inside the item.
            g.drawRect(x + f.posX, y + f.posY, f.width - 1, f.height - 1);
        }
    }

    /**
     * A drag to x, y (container coordinates) scrolls a container taller than its viewport.
     */
    public boolean handlePointerDragged(int x, int y) {
        Container c = scrollArea;
        // Drags only when there is a scroll range and the container is taller than that range.
        if (c == null || c.maxScroll <= 0 || c.height <= c.maxScroll) {
            return false;
        }
        // Scrolls by the move since the last press or drag: a press at y 40 then a drag to 55
        // scrolls 15 further.
        c.scrollTo(c.scrollTop + y - dragY, false);
        dragY = y;
        return true;
    }

    /**
     * A pointer press at x, y (container coordinates): where a drag starts. Returns whether the
     * view took the press.
     */
    public boolean handleKeyRepeated(int x, int y) {
        // Only records where a drag starts; returning false leaves the press to the caller.
        dragY = y;
        return false;
    }
}
