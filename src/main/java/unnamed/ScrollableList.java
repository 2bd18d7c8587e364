/*
 * Lays children in one horizontal row that scrolls when wider than the available width.
 * scrollOffset is the target offset and viewOffset the drawn one; animateScroll eases viewOffset
 * toward the target, while focus changes in layoutChildren and adjustForFocus set the target and
 * drags set both. paintChildren clips to the view and shifts the row by viewOffset, right-aligning
 * it when the container's flags ask for that.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollableList extends BaseList
{

    /**
     * Target offset; children are drawn at their posX plus viewOffset, which follows this value.
     */
    protected int scrollOffset;
    /**
     * Set when container flags 2 and 2048 are both present; the row is then drawn against the
     * right edge.
     */
    private boolean reversed;
    private boolean scrollable;
    private boolean dragging;
    /**
     * x of the previous drag event; each drag moves by the difference from it.
     */
    private int dragStartX;
    /**
     * Full row width including gaps, used to bound dragging.
     */
    private int contentWidth;

    public ScrollableList()
    {
        fixedSize = false;
        selectable = true;
        stretchy = false;
    }

    public void animateScroll(long time, ClipContext clip)
    {
        super.animateScroll(time, clip);
        if(scrollOffset != viewOffset)
        {
            // move a third of the remaining distance, at least two pixels
            int step = Math.abs(scrollOffset - viewOffset) / 3;
            if(step < 2)
                step = 2;
            int offset;
            if(scrollOffset < viewOffset)
            {
                if((offset = viewOffset - step) < scrollOffset)
                    offset = scrollOffset;
            } else
            if((offset = viewOffset + step) > scrollOffset) {
                   offset = scrollOffset;
            }
            viewOffset = offset;
            // Calls itself again, so one call keeps stepping until viewOffset equals scrollOffset.
            animateScroll(lastAnimTime, clip);
        }
    }

    protected void layoutChildren(Item item, int firstLineWidth, int availWidth, int availHeight)
    {
        Container container = (Container)item;
        int focusIndex = container.getFocusIndex();
        int rowHeight = 0;
        int x = 0;
        Item[] items = container.getItems();
        for(int i = 0; i < items.length; i++)
        {
            Item child = items[i];
            // Each child is laid out with the full available width and placed at y 0, left to
            // right with gap between children.
            int childHeight = child.layout(availWidth, availWidth, availHeight);
            int childWidth = child.width;
            if(childHeight > rowHeight)
                rowHeight = childHeight;
            int last;
            if(!(i == items.length - 1)) last = 0; else last = 1;
            // An expanded last child that fits is pushed to the right edge, e.g. width 30 at x 40
            // in 100 pixels moves to 70.
            if(last != 0 && child.expanded != 0 && x + child.width < availWidth)
                x = availWidth - child.width;
            child.posX = x;
            child.posY = 0;
            x += childWidth + (last != 0 ? 0 : gap);
            if(i == focusIndex) 
            {
                // Keeps the focused child visible: its left edge pulls the offset to -posX, or its
                // right edge x pulls it to availWidth - x.
                if(child.posX + scrollOffset < 0) {
                   scrollOffset = -child.posX;
                } else {
                    if(x + scrollOffset > availWidth)
                    scrollOffset = availWidth - x;
                }
                focusedChild = child;
            }
            if(child.expanded != 0)
                requestedWidth = 3;
        }

        // Stores the tallest child's height; paintChildren uses it as the clip height.
        maxItemWidth = rowHeight;
        // When the row overflows, the view is capped at the available width and scrolling is
        // enabled.
        if(x > availWidth)
        {
            scrollable = true;
            viewWidth = availWidth;
        } else
        {
            scrollable = false;
            viewWidth = x;
        }
        contentWidth = x;
        if((container.flags & 2) == 2 && (container.flags & 2048) == 2048)
        {
            reversed = true;
        } else
        {
            reversed = false;
        }
    }

    protected void onAttach(AttributeSet attributes)
    {
        super.onAttach(attributes);
    }

    public AttributeSet adjustForFocus(int index, Item item, int direction, AttributeSet attributes)
    {
        // Same visibility rule with viewWidth, e.g. viewWidth 100, posX 120, width 30 and offset 0
        // give offset -50.
        if(scrollable && item != null)
            if(scrollOffset + item.posX < 0) {
                   scrollOffset = -item.posX;
            } else if(scrollOffset + item.posX + item.width > viewWidth) {
                   scrollOffset = viewWidth - item.posX - item.width;
            }
        return super.adjustForFocus(index, item, direction, attributes);
    }

    protected void paintChildren(Container container, Item[] items, int x, int y, int left, int right, int clipX, int clipY, 
            int clipWidth, int clipHeight, Graphics g)
    {
        if(reversed) {
           // Starting at right - viewWidth aligns the row's end with the right edge.
           x = right - viewWidth;
        }
        if(scrollable)
            g.clipRect(x, y, viewWidth + 1, maxItemWidth + 1);
        super.paintChildren(container, items, x + viewOffset, y, left, right, clipX, clipY, clipWidth, clipHeight, g);
        if(scrollable)
            g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public boolean handlePointerDragged(int x, int y)
    {
        if(dragging && scrollable)
        {
            // Example: offset -20, last x 50, new x 40 gives -30; the result is clamped between
            // viewWidth - contentWidth and 0.
            int offset = scrollOffset + (x - dragStartX);
            if(offset + contentWidth < viewWidth) {
                offset = viewWidth - contentWidth;
            } else if(offset > 0) {
                offset = 0;
            }

            // Both offsets are set so the drag is followed immediately without animation.
            viewOffset = offset;
            scrollOffset = offset;
            dragStartX = x;
            return true;
        } else
        {
            return super.handlePointerDragged(x, y);
        }
    }

    /**
     * A repeated event inside the scroll area starts a drag; the coordinates act as the drag's
     * starting point. One elsewhere ends the last drag.
     */
    public boolean handleKeyRepeated(int x, int y)
    {
        dragging = false;
        if(scrollable && scrollArea.hitTest(x, y))
        {
            dragging = true;
            dragStartX = x;
        }
        return super.handleKeyRepeated(x, y);
    }
}
