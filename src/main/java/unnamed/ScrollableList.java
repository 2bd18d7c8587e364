package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontally scrolling list: children are laid out in a single row, and the list scrolls when
 * their total width exceeds the available width.
 */
public class ScrollableList extends BaseList
{

    protected int scrollOffset;
    private boolean reversed;
    private boolean scrollable;
    private boolean dragging;
    private int dragStartX;
    private int contentWidth;

    public ScrollableList()
    {
        fixedSize = false;
        selectable = true;
        stretchy = false;
    }

    /**
     * scrollOffset is the target and viewOffset the displayed position. Each step moves a third of
     * the gap, at least 2 px, without overshooting. For example, a gap of 30 moves 10, then 6, 4,
     * 3, 2, 2, 2, 1.
     */
    public void animateScroll(long l, ClipContext clipcontext)
    {
        super.animateScroll(l, clipcontext);
        if(scrollOffset != viewOffset)
        {
            // move a third of the remaining distance, at least two pixels
            int i = Math.abs(scrollOffset - viewOffset) / 3;
            if(i < 2)
                i = 2;
            int j;
            if(scrollOffset < viewOffset)
            {
                if((j = viewOffset - i) < scrollOffset)
                    j = scrollOffset;
            } else
            if((j = viewOffset + i) > scrollOffset) {
                   j = scrollOffset;
            }
            viewOffset = j;
            // Recurses until the displayed position reaches the target, so one call finishes the
            // whole animation.
            animateScroll(lastAnimTime, clipcontext);
        }
    }

    protected void layoutChildren(Item item, int i, int j, int k)
    {
        Container container = (Container)item;
        int l = container.getFocusIndex();
        int i1 = 0;
        int j1 = 0;
        Item aitem[] = container.getItems();
        for(int k1 = 0; k1 < aitem.length; k1++)
        {
            Item item1 = aitem[k1];
            int i2 = item1.layout(j, j, k);
            int j2 = item1.width;
            if(i2 > i1)
                i1 = i2;
            int k2;
            // Only the last child gets no trailing gap, and only the last child can be stretched
            // to end flush with the right edge.
            if(!(k1 == aitem.length - 1)) k2 = 0; else k2 = 1;
            if(k2 != 0 && item1.expanded != 0 && j1 + item1.width < j)
                j1 = j - item1.width;
            item1.posX = j1;
            item1.posY = 0;
            j1 += j2 + (k2 != 0 ? 0 : gap);
            if(k1 == l) 
            {
                // Brings the focused child into view by shifting the target offset.
                if(item1.posX + scrollOffset < 0) {
                   scrollOffset = -item1.posX;
                } else {
                    if(j1 + scrollOffset > j)
                    scrollOffset = j - j1;
                }
                focusedChild = item1;
            }
            if(item1.expanded != 0)
                requestedWidth = 3;
        }

        maxItemWidth = i1;
        // Only a row wider than the available width enables scrolling and clipping.
        if(j1 > j)
        {
            scrollable = true;
            viewWidth = j;
        } else
        {
            scrollable = false;
            viewWidth = j1;
        }
        contentWidth = j1;
        // The row is right-aligned only when both flags 2 and 2048 are set.
        if((container.flags & 2) == 2 && (container.flags & 2048) == 2048)
        {
            reversed = true;
        } else
        {
            reversed = false;
        }
    }

    protected void onAttach(AttributeSet attributeset)
    {
        super.onAttach(attributeset);
    }

    public AttributeSet adjustForFocus(int i, Item item, int j, AttributeSet attributeset)
    {
        // Keeps the newly focused item fully inside the viewport.
        if(scrollable && item != null)
            if(scrollOffset + item.posX < 0) {
                   scrollOffset = -item.posX;
            } else if(scrollOffset + item.posX + item.width > viewWidth) {
                   scrollOffset = viewWidth - item.posX - item.width;
            }
        return super.adjustForFocus(i, item, j, attributeset);
    }

    protected void paintChildren(Container container, Item aitem[], int i, int j, int k, int l, int i1, int j1, 
            int k1, int l1, Graphics g)
    {
        if(reversed) {
           i = l - viewWidth;
        }
        if(scrollable)
            g.clipRect(i, j, viewWidth + 1, maxItemWidth + 1);
        super.paintChildren(container, aitem, i + viewOffset, j, k, l, i1, j1, k1, l1, g);
        if(scrollable)
            g.setClip(i1, j1, k1, l1);
    }

    public boolean handlePointerDragged(int i, int j)
    {
        if(dragging && scrollable)
        {
            int k = scrollOffset + (i - dragStartX);
            // Clamps the drag offset between viewWidth minus contentWidth and 0, so no blank space
            // appears at either end.
            if(k + contentWidth < viewWidth) {
                k = viewWidth - contentWidth;
            } else if(k > 0) {
                k = 0;
            }

            viewOffset = k;
            scrollOffset = k;
            dragStartX = i;
            return true;
        } else
        {
            return super.handlePointerDragged(i, j);
        }
    }

    /**
     * A repeated event inside the scroll area starts a drag; the coordinates act as the drag's
     * starting point. One elsewhere ends the last drag.
     */
    public boolean handleKeyRepeated(int i, int j)
    {
        dragging = false;
        if(scrollable && scrollArea.hitTest(i, j))
        {
            dragging = true;
            dragStartX = i;
        }
        return super.handleKeyRepeated(i, j);
    }
}
