package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the items a screen shows: a box of content inside padding and border, placed by its
 * container, styled by an AttributeSet and taking keys and pointer events while focused.
 */
public class Item implements Renderable {

    /** Position in the parent (the container's content, or the screen), outer size. */
    int posX, posY, width, height;

    /** Content size, set by layoutContent. */
    int itemWidth, itemHeight;

    /**
     * The screen, when set, wins over the container's in getScreen.
     */
    AbstractScreen owner;

    /** The container holding this item. */
    Item container;

    /** Set when the content changed and needs a new layout. */
    boolean dirty;

    /** 0 when the item takes no focus. */
    int focusRank;

    /** Alignment in its row and of its lines: from the style flags (2 right, 3 centred). */
    boolean rightAligned, centerAligned, centered;

    /** Right-aligned and expanded (flags 0x802): the content runs from the right edge. */
    boolean rightToLeft;

    /** The expand flag (0x800): in a column the item spans the whole width. */
    int expanded;

    int layoutFlags, flags;

    /** Padding around the content, and between an icon and its text. */
    int paddingX, paddingY;

    /** The style given when the item was made. */
    AttributeSet defaultAttributes;

    /** The style in use. */
    AttributeSet styleAttrs;

    /** Set once the item sits in a container, whose layout depends on its size. */
    boolean sizeAware;

    boolean laidOut;

    /** Size the item asked for before the layout clamped it. */
    int requestedWidth, requestedHeight;

    /** Part of the item to keep in view, when hitHeight is not 0 (item coordinates). */
    int hitX, hitY, hitWidth, hitHeight;

    /** Offset of the content in the item (padding and border). */
    int originX, originY;

    /** Set while the item has the focus of its container. */
    boolean active;

    String label;

    /** Where the item was last painted, in screen coordinates. */
    int paintX, paintY;

    /**
     * Lays the item out in the given width and height and returns its height.
     */
    public int layout(int firstLineWidth, int availWidth, int availHeight) {
        // Padding is symmetric: the left value is used for both sides and the top value for top
        // and bottom. Example: padding 4, border left 1 and right 2 give originX 5 and ix 11, so
        // the content gets availWidth - 11.
        AttributeSet a = styleAttrs;
        Border b = a == null ? null : a.border;
        // With no style, the padding of the last styled layout stays in use.
        if (a != null) {
            paddingX = a.resolveLeft(availWidth);
            paddingY = a.resolveTop(availHeight);
        }
        originX = paddingX + (b == null ? 0 : b.left);
        originY = paddingY + (b == null ? 0 : b.top);
        int ix = originX + paddingX + (b == null ? 0 : b.right);
        int iy = originY + paddingY + (b == null ? 0 : b.bottom);
        layoutContent(firstLineWidth - ix, availWidth - ix, availHeight - iy);
        width = itemWidth + ix;
        height = itemHeight + iy;
        laidOut = true;
        dirty = false;
        return height;
    }

    /**
     * Sets itemWidth and itemHeight for the space left inside padding and border.
     */
    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
    }

    /**
     * Paints background, border and content at x, y; leftBorder and rightBorder bound the row.
     */
    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        paintX = x;
        paintY = y;
        AttributeSet a = styleAttrs;
        Border b = a == null ? null : a.border;
        if (a != null && a.background != null) {
            a.background.paint(x, y, width, height, g);
        }
        if (b != null) {
            b.paint(x, y, width, height, g);
        }
        int cx = x + originX;
        // The content's right bound works out to cx + itemWidth; the row bounds passed in are not
        // used.
        paintContent(cx, y + originY, cx, x + width - paddingX - (b == null ? 0 : b.right), g);
    }

    /**
     * Paints the content at x, y; lines are aligned between leftBorder and rightBorder.
     */
    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
    }

    public void show() {
    }

    public void hide() {
    }

    public void updateAnimations(long time, ClipContext clip) {
    }

    public boolean handleCommand(MenuCommand command) {
        return false;
    }

    /**
     * A key press (game action: 1 up, 6 down, 8 fire); returns whether it was used.
     */
    protected boolean handleKey(int keyCode, int action) {
        return false;
    }

    protected boolean handleKeyUp(int keyCode, int action) {
        return false;
    }

    /**
     * A key held down (repeated).
     */
    protected boolean handleSelect(int keyCode, int action) {
        return false;
    }

    /**
     * Pointer events, in item coordinates.
     */
    protected boolean pointerPressed(int x, int y) {
        return false;
    }

    protected boolean pointerReleased(int x, int y) {
        return false;
    }

    protected boolean pointerDragged(int x, int y) {
        return false;
    }

    /**
     * Whether the point (item coordinates) is on the item.
     */
    protected boolean hitTest(int x, int y) {
        // Half-open: x equal to width is outside.
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Called when the item takes the focus, moving in direction (game action; 0 when set
     * directly); attributes is the container's style. Returns the style its focus frame takes.
     */
    protected AttributeSet onEvent(AttributeSet attributes, int direction) {
        // Marks the item focused; the returned style is its own, or the container's when it has
        // none.
        active = true;
        return styleAttrs != null ? styleAttrs : attributes;
    }

    /**
     * Applies a style: layers, padding and, through applyLayoutAttributes, the layout flags.
     */
    protected void applyAttributes(AttributeSet attributes) {
        styleAttrs = attributes;
        applyLayoutAttributes(attributes, true);
    }

    /**
     * Applies the layout flags of a style; notify invalidates the size.
     */
    public void applyLayoutAttributes(AttributeSet attributes, boolean notify) {
        // Both flag fields take the same value.
        flags = layoutFlags = attributes.flags;
        // Bits 0 and 1 both set mean centred, bit 1 alone means right. Example: flags 2 is right,
        // 3 centred, 1 neither.
        centerAligned = centered = (flags & 3) == 3;
        rightAligned = !centered && (flags & 2) == 2;
        expanded = flags & 0x800;
        // Holds with either alignment bit set, so flags 0x803 give both centred and rightToLeft.
        rightToLeft = (flags & 0x802) == 0x802;
        if (notify) {
            invalidateSize();
        }
    }

    /**
     * The size may have changed: this item and its containers are laid out again.
     */
    void invalidateSize() {
        // Marks every container up to the top; only the top item requests the repaint.
        dirty = true;
        if (container != null) {
            container.invalidateSize();
        } else {
            requestRepaint();
        }
    }

    /**
     * The content changed within the same size.
     */
    void invalidateLayout() {
        dirty = true;
        requestRepaint();
    }

    protected String getTypeName() {
        return "item";
    }

    public String getLabel() {
        return label;
    }

    protected void requestRepaint() {
        AbstractScreen screen = getScreen();
        if (screen != null) {
            screen.requestRepaint();
        }
    }

    /**
     * The screen showing the item: its owner, or its container's.
     */
    AbstractScreen getScreen() {
        // Null when neither this item nor any container up the chain has an owner.
        return owner != null || container == null ? owner : container.getScreen();
    }

    /**
     * Whether the item has the focus on its screen: focused in each container up to the top one.
     */
    boolean hasFocus() {
        // An item with no container counts as focused whatever active says.
        return container == null || active && container.hasFocus();
    }
}
