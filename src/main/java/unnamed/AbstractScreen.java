/*
 * Provides the common screen layer on top of BaseCanvas2, covering layout, painting, input routing
 * and the softkey command menu. layoutForSize sizes the softkey bar from the label font and the
 * arrow images, then layoutContent and layoutItemList stack the main, secondary and header items
 * and fit the optional scrollable item list into the area left above the bar. paintScreen draws in
 * a fixed order: the dimmed parent screen, the background, the primary items, the list, the
 * overlay hook and the header, with paintTitle drawing the options menu and softkey bar last.
 * addCommand sorts commands into a key-select command, a right softkey command and a
 * priority-ordered options menu. Key, pointer, animation and paint entry points set inEvent or
 * synchronize on one private lock, so repaints asked for during a handler are collected and
 * flushed once at its end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all application screens: a main text item, an optional item
 * list, a header item and a softkey bar with an options menu.
 */
public abstract class AbstractScreen extends BaseCanvas2 implements Renderable {

    /** Main/primary content item (prompts, headings). */
    protected Item mainItem;

    /**
     * Set when the integer under key 154 is 1; layoutItemList then starts the content rectangle
     * below the main item and shortens it by the main item's height.
     */
    private boolean compactLayout;

    /**
     * Nested attribute set found under key 2 of the style attributes; it restyles the main item,
     * including one that setPrimaryText creates later.
     */
    private AttributeSet defaultAttributes;

    /**
     * Optional item placed directly under the main item; set through setSecondaryItem and offered
     * pointer events before the item list.
     */
    private Item secondaryItem;

    /**
     * Height returned by the last secondaryItem layout, zero when there is none; counted into the
     * space above the item list.
     */
    protected int secondaryHeight;

    /**
     * Height returned by the last mainItem layout, zero after the main text is cleared; the list
     * viewport starts this far below the padded top.
     */
    protected int primaryHeight;

    /**
     * Taken from the current attribute set and may be null; painted over the content rectangle and
     * started and stopped with onShow and onHide.
     */
    protected Background backgroundLayer;

    /**
     * Content rectangle (contentX..contentHeight), rebuilt in layoutItemList from padding and
     * border insets; paintBackground fills it and draws the border around it.
     */
    protected int contentX;

    protected int contentY;

    protected int contentWidth;

    protected int contentHeight;

    /**
     * Border from the current attribute set; its four insets shrink the layout area and grow the
     * painted border rectangle outward.
     */
    protected Border borderStyle;

    /**
     * Current attribute set; when null at layout time a set is looked up through AppContext for
     * this screen and stored here by applyAttributes.
     */
    protected AttributeSet styleAttributes;

    /**
     * Y of the softkey bar top used as the height of the area above the bar; pointer releases
     * below it count as softkey taps.
     */
    protected int barY;

    /**
     * Y where the softkey labels are drawn and the lower limit of the options menu; layoutForSize
     * and sizeChanged set it together with barY.
     */
    protected int barTop;

    protected int width;

    protected String screenName;

    private CommandForwarder commandForwarder;

    /**
     * Scrollable list created only when the constructor's scrollable flag is true; the list
     * forwarding hooks return false when it is null.
     */
    protected Container itemList;

    /**
     * Screen alignment flags, decoded from attribute flag bits in applyAttributes and used to
     * place a list narrower or shorter than its viewport.
     */
    private boolean centerAligned;

    private boolean rightAligned;

    private boolean alignVCenter;

    private boolean alignBottom;

    private boolean alignHCenter;

    /**
     * With wrapText, the content rectangle shrinks to hug a short or narrow list and the main item
     * moves with the list.
     */
    private boolean wrapText;

    /**
     * Set at the end of layoutForSize; until then updateAnimations does nothing and onShow or
     * paintScreen run the first layout.
     */
    boolean laidOut;

    protected int height;

    /**
     * Label font height plus two pixels, worked out in layoutForSize.
     */
    protected int softkeyBarHeight;

    /**
     * Set when the integer under key 153 is 1; the content rectangle then stops one pixel inside
     * the softkey bar.
     */
    private boolean hasHeader;

    /**
     * OK command with the smallest priority value; handleKeyRepeat fires it when a FIRE action is
     * left unhandled by the item list.
     */
    private MenuCommand leftCommand;

    /**
     * Set while the options menu holds exactly one command; the left softkey then fires it
     * directly and shows its label instead of Options.
     */
    private MenuCommand menuDefaultCommand;

    private String leftLabel;

    /**
     * BACK, CANCEL or EXIT command with the smallest priority value; fired by the right softkey
     * while the menu is closed.
     */
    private MenuCommand rightCommand;

    private String rightLabel;

    /**
     * Options menu of CommandEntry items, created by the first addCommand and kept index-aligned
     * with commandList.
     */
    private Container menuList;

    /**
     * Menu commands in ascending priority value, at the same indices as their entries in menuList.
     */
    private CommandList commandList;

    private boolean menuOpen;

    private Font labelFont;

    private int labelColor = 0;

    /**
     * Fill color of the softkey bar; -1 skips the fill and leaves whatever was painted beneath.
     */
    private int backgroundColor = AppContext.WHITE;

    /**
     * Left edge of the right label; on the bar, a release at or right of it hits the right
     * softkey, and a value of 0 turns that hit off.
     */
    private int rightLabelX;

    /**
     * Right edge of the left label measured from x 0; on the bar, a release at or left of it hits
     * the left softkey.
     */
    private int leftLabelX;

    /**
     * Item with keyboard/pointer focus.
     */
    Item focusItem;

    // Scrollbar arrows
    private boolean showScrollArrows;

    /**
     * Which scroll arrows to draw; set by paintItemList for the list or by paintTitle for the open
     * menu, whichever ran last.
     */
    private boolean arrowUp;

    private boolean arrowDown;

    /**
     * Color for the scroll arrows.
     */
    private int arrowColor;

    /**
     * Arrow box position and size; arrowHalfHeight is the height of one triangle or of the up
     * image, and the pointer hit box spans twice that plus one pixel.
     */
    private int arrowX;

    private int arrowY;

    private int arrowSize;

    private int arrowHalfHeight;

    /**
     * Optional arrow images named by keys 102 and 103; when absent, filled triangles are drawn
     * instead.
     */
    private Image upArrowImage;

    private Image downArrowImage;

    /**
     * Gates painting of the main item and of the softkey bar while the menu is closed.
     */
    private boolean itemsVisible = true;

    private Item headerItem;

    /**
     * Height of the header item from its last layout; the options menu may extend up this far
     * above the list top.
     */
    protected int headerHeight;

    /**
     * Item list viewport (innerLeft..innerHeight) computed in layoutContent; it clips list
     * painting and places the list and the options menu.
     */
    protected int innerLeft;

    protected int innerTop;

    protected int innerWidth;

    protected int innerHeight;

    /**
     * Padding in pixels resolved from the attribute set, horizontal values against the width and
     * vertical ones against barY.
     */
    private int paddingLeft;

    private int paddingRight;

    private int paddingTop;

    private int paddingBottom;

    /**
     * Set from the boolean under key 116; an overlay screen paints its parent dimmed beneath
     * itself and skips its own white fill.
     */
    private boolean hasBackground;

    /**
     * Previous/parent screen in a stacked overlay view.
     */
    private BaseCanvas2 parentScreen;

    /**
     * Overlay that dims the parent screen; created in onShow when needed and dropped in onHide so
     * it is rebuilt on the next show.
     */
    protected Background dimLayer;

    protected RepaintListener repaintListener;

    /**
     * Limits scheduleRepaint to one listener call per key or pointer press; those handlers clear
     * it in their finally blocks.
     */
    private boolean repaintPending;

    protected ItemFocusListener itemFocusListener;

    /**
     * Also serves as a construction marker: it is assigned last in the constructor, and
     * sizeChanged returns while it is still null.
     */
    private final Object lock;

    /**
     * Commands that setItemCommands added on behalf of the focused item, so clearItemCommands can
     * take out exactly those.
     */
    private CommandList prevCommands;

    protected long lastEventTime;

    /**
     * True while a key or pointer handler runs; requestRepaint then only records a request and
     * repaintRegion drops the request.
     */
    protected boolean inEvent;

    protected boolean repaintRequested;

    /**
     * Makes the next paintScreen rerun layoutContent before painting; set by setHeaderItem after
     * the first layout and by handleCommand.
     */
    protected boolean needsRepaint;

    private CommandListener commandListener;

    private boolean hidden;

    /**
     * Key that armed the hold timer and when it was pressed; updateAnimations calls
     * handleKeyRepeat once both are nonzero and more than 400 ms have passed.
     */
    protected int lastKey;

    protected long keyPressTime;

    protected long lastTick = -1L;

    protected boolean suspended = false;

    /**
     * Bit masks indexed by game action (bit 1 << action), updated on press and repeat.
     */
    private int pressedKeys;

    private int releasedKeys;

    /**
     * Same as the other constructor, with the last two arguments in the other order.
     */
    public AbstractScreen(String title, boolean scrollable, AttributeSet attributes) {
        this(title, attributes, scrollable);
    }

    /**
     * The item list exists only for scrollable screens and is sized to its width; setPrimaryText
     * runs while laidOut is still false, so it only creates the main item without laying it out.
     */
    public AbstractScreen(String title, AttributeSet attributes, boolean scrollable) {
        if (scrollable) {
            itemList = new Container(true);
            itemList.owner = this;
            itemList.fitWidth = true;
        }

        styleAttributes = attributes;

        commandForwarder = new CommandForwarder(this);
        setPrimaryText(title);
        // Assigned last, so sizeChanged can tell a screen still under construction by a null lock.
        lock = new Object();
    }

    /**
     * Layout for given display dimensions — core layout logic.
     */
    protected void layoutForSize(int newWidth, int newHeight) {
        // A zero dimension means the display size is not known yet; layout is skipped and laidOut
        // stays false, so the next onShow or paintScreen tries again.
        if (newHeight == 0 || newWidth == 0) {
            return;
        }

        // Both bar positions start at the bottom edge, so vertical padding below resolves against
        // the full screen height.
        height = newHeight;
        barY = newHeight;
        barTop = newHeight;
        width = newWidth;

        // An explicit set is applied first; without one, a set is resolved through AppContext and
        // applyAttributes stores it in styleAttributes, so the padding step below runs in both
        // cases.
        if (styleAttributes != null) {
            applyAttributes(styleAttributes);
        }

        if (styleAttributes == null) {
            screenName = getScreenName();
            applyAttributes(AppContext.resolveAttributes(this));
        } else {
            screenName = styleAttributes.name;
        }

        if (styleAttributes != null) {
            paddingLeft = styleAttributes.resolveLeft(width);
            paddingRight = styleAttributes.resolveRight(width);
            paddingTop = styleAttributes.resolveTop(barY);
            paddingBottom = styleAttributes.resolveBottom(barY);
        }

        // Resolve softkey bar colors and font from the default attributes
        AttributeSet defaults = AppContext.defaultAttributes;
        // Bar color: key 16 of the screen's own attributes wins over key 16 of the defaults; if
        // neither holds it, the color stays as before, initially AppContext.WHITE.
        if (defaults != null) {
            Integer integer = null;
            if (styleAttributes != null) {
                integer = styleAttributes.getInteger(16);
            }
            if (integer == null) {
                integer = defaults.getInteger(16);
            }
            if (integer != null) {
                backgroundColor = integer.intValue();
            }
            labelColor = defaults.getLabelColor();
            if (defaults.getLabelFont() != null) {
                labelFont = defaults.getLabelFont();
            } else {
                labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }
        } else {
            labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }

        int fontHeight = labelFont.getHeight();
        // Example: a 16-pixel label font gives an 18-pixel softkey bar.
        int barHeight = fontHeight + 2;

        // Without images the arrow is as wide as the bar and each triangle half as tall; a bar of
        // 18 gives arrowSize 18 and arrowHalfHeight 9. An up image replaces both with its own
        // size.
        int arrowW = barHeight;
        int arrowH = arrowW >> 1;

        if (upArrowImage != null) {
            arrowW = upArrowImage.getWidth();
            arrowH = upArrowImage.getHeight();
        }

        // Scroll arrows sit centered in the softkey bar
        arrowSize = arrowW;
        arrowHalfHeight = arrowH;
        arrowX = width / 2 - arrowW / 2;

        // The arrow pair is centred vertically in the bar: bar 18 with half height 9 gives max(0,
        // 18 - 19) = 0, so the arrows start at the bar top; with half height 5, (18 - 11) >> 1 = 3
        // pixels lower.
        int max = Math.max(0, barHeight - ((arrowH << 1) + 1));
        arrowY = height - barHeight + (max >> 1);

        softkeyBarHeight = barHeight;

        // Labels are measured again now that labelFont is known, so leftLabelX and rightLabelX
        // match the font that will paint them.
        updateSoftkeyLabels();

        // barTop and barY both still hold the height here, so barDelta is zero and barY ends equal
        // to barTop, the bar's top edge.
        int barDelta = barTop - barY;
        barTop = height - softkeyBarHeight;
        barY = barTop - barDelta;

        if (itemList != null) {
            itemList.owner = this;
        }

        // Only the area above the softkey bar is handed to the content layout.
        layoutContent(0, 0, width, barY);
        laidOut = true;
    }

    /**
     * Defers the relayout to the next paintScreen instead of doing it now.
     */
    protected void markNeedsRepaint() {
        needsRepaint = true;
    }

    /**
     * Repaints now, or marks a repaint as requested while an event is handled.
     */
    public void requestRepaint() {
        // Inside an event handler only the flag is set; the handler checks repaintRequested when
        // it finishes and flushes once.
        if (inEvent) {
            repaintRequested = true;
            return;
        }
        super.flushRepaint();
    }

    public void repaintRegion(int x, int y, int w, int h) {
        // Region repaints during an event are dropped rather than recorded in repaintRequested.
        if (inEvent) {
            return;
        }
        Display.getInstance().repaint(x, y, w, h);
    }

    // ---- Layout ----

    protected void layoutContent(int x, int y, int w, int h) {
        // An empty area leaves every position from the previous layout as it was.
        if (w < 1 || h < 1) {
            return;
        }

        // Border insets shrink the area first, padding after; width 240 with border 2+2 and
        // padding 4+4 leaves availW 224.
        if (borderStyle != null) {
            int l = borderStyle.left;
            x += l;
            w -= l + borderStyle.right;
            int t = borderStyle.top;
            y += t;
            h -= t + borderStyle.bottom;
        }

        // Apply padding insets
        int left = x + paddingLeft;
        int availW = w - (paddingLeft + paddingRight);
        int top = y + paddingTop;
        int availH = h - (paddingTop + paddingBottom);

        Container items = itemList;
        int fullW = availW;

        // With alignHCenter, the main, secondary and header items are laid out at the list's
        // preferred width instead of the full available width.
        if (items != null) {
            int measured = items.preferredWidth(availW, availW, availH);

            if (alignHCenter) {
                fullW = measured;
            }
        }

        boolean hasPrimary = true;

        // Main item layout

        if (mainItem != null) {
            // The main item goes to the padded top-left, and one narrower than the area is moved
            // right or centred; with alignHCenter the screen's flags decide, otherwise the item's
            // own. Example: availW 224 and item width 100, centred, gives posX = left + 62.
            primaryHeight = mainItem.layout(fullW, fullW, availH);
            mainItem.posX = left;
            mainItem.posY = top;

            int l = mainItem.width;
            if (l < availW) {
                if ((mainItem.rightAligned && !alignHCenter) || (alignHCenter && rightAligned)) {
                    mainItem.posX = left + (availW - l);
                } else if ((mainItem.centerAligned && !alignHCenter) || (alignHCenter && centerAligned)) {
                    mainItem.posX = left + (availW - l) / 2;
                }
            }
        }

        if (hasPrimary && compactLayout) {
            contentY += primaryHeight;
            contentHeight -= primaryHeight;
        }

        boolean hasSecondary = true;

        // Secondary item layout

        if (secondaryItem != null) {
            // The secondary item sits right below the main item; its position is set before it is
            // measured, then its own alignment flags shift it.
            secondaryItem.posX = left;
            secondaryItem.posY = top + primaryHeight;
            secondaryHeight = secondaryItem.layout(fullW, fullW, availH);

            int l = secondaryItem.width;
            if (l < availW) {
                if (secondaryItem.rightAligned) {
                    secondaryItem.posX += availW - l;
                } else if (secondaryItem.centerAligned) {
                    secondaryItem.posX += (availW - l) / 2;
                }
            }
        }

        // Header item layout

        Item header = headerItem;
        // The header is measured and aligned horizontally here; its posY is set below, once the
        // heights above it are known.
        if (header != null) {
            headerHeight = header.layout(fullW, fullW, availH);
            header.posX = left;

            int l = header.width;
            if (l < availW) {
                if (header.rightAligned) {
                    header.posX += availW - l;
                } else if (header.centerAligned) {
                    header.posX += (availW - l) / 2;
                }
            }
        }

        int usedHeight = 0;
        if (hasPrimary) {
            usedHeight += primaryHeight;
        } else {
            availH -= primaryHeight;
        }
        if (hasSecondary) {
            usedHeight += secondaryHeight;
        } else {
            availH -= secondaryHeight;
        }

        // The list viewport starts below the main and secondary items; the header's posY is that
        // combined height counted from y 0 rather than from the padded top.
        int listTop = top + usedHeight;
        if (header != null) {
            header.posY = usedHeight;
        }

        // Example: availH 280 with a main height of 30 and no secondary item leaves a 250-pixel
        // list viewport.
        int listHeight = availH - usedHeight;

        // Move the main item down when the item list is shorter than the space

        if (items != null && items.height < listHeight && wrapText && mainItem != null) {
            // With wrapText and a list shorter than its viewport, the main item follows the list,
            // down the whole gap for bottom alignment or half of it when centred; items.height is
            // the value before layoutItemList refits the list.
            if (alignBottom && hasPrimary) {
                mainItem.posY += listHeight - items.height;
            } else if (alignVCenter) {
                mainItem.posY += (listHeight - items.height) / 2;
            }
        }

        // Stored in fields so layoutItemList, paintItemList and paintTitle can read the viewport
        // later.
        innerLeft = left;
        innerTop = listTop;
        innerWidth = availW;
        innerHeight = listHeight;

        layoutItemList(items);
    }

    // ---- Item layout ----

    protected void layoutItemList(Container items) {
        // Rebuilds the content rectangle from padding and border alone, then places the list
        // inside the viewport that layoutContent stored.
        int borderLeft = 0;
        int borderRight = 0;
        int borderTop = 0;
        int borderBottom = 0;

        if (borderStyle != null) {
            borderLeft = borderStyle.left;
            borderRight = borderStyle.right;
            borderTop = borderStyle.top;
            borderBottom = borderStyle.bottom;
        }

        // Example: width 240 with padding 4 and border 2 on each side gives contentX 6 and
        // contentWidth 228.
        contentX = paddingLeft + borderLeft;
        contentY = paddingTop + borderTop;
        contentWidth = width - contentX - borderRight - paddingRight;
        contentHeight = this.height - contentY - borderBottom - paddingBottom;

        // The content rectangle stops one pixel inside the softkey bar; a bar of 18 takes away 17
        // rows.
        if (hasHeader) {
            contentHeight -= softkeyBarHeight - 1;
        } else if (wrapText) {
            contentHeight -= softkeyBarHeight - 1;
        }
        if (compactLayout) {
            contentY += primaryHeight;
            contentHeight -= primaryHeight;
        }

        int innerL = innerLeft;
        int innerT = innerTop;
        int innerW = innerWidth;
        int innerH = innerHeight;

        if (items != null) {
            items.posX = innerL;
            items.posY = innerT;
            // fitHeight lets the list size itself to the viewport; the resulting height and width
            // drive the alignment below.
            items.fitHeight(innerH);
            int listHeight = items.height;
            int listWidth = items.width;

            // Vertical alignment of a list shorter than the viewport

            if (listHeight < innerH) {
                // A short list moves down the whole gap (bottom) or half of it (centred); with
                // wrapText the content rectangle shrinks to hug it. Example: viewport 250 and list
                // 150, centred, give posY innerT + 50, contentY + 50 and contentHeight - 100.
                if (alignVCenter) {
                    items.posY = innerT + (innerH - listHeight) / 2;
                    if (wrapText) {
                        contentY += (innerH - listHeight) / 2;
                    }
                } else if (alignBottom) {
                    items.posY = innerT + (innerH - listHeight);
                    if (wrapText) {
                        contentY += innerH - listHeight;
                    }
                }
                if (wrapText) {
                    contentHeight -= innerH - listHeight;
                }
            } else {
                items.posY = innerT;
            }

            // An overflowing list gives up getMenuOffset() pixels of width, which is 0 unless a
            // subclass overrides it.
            if (listHeight > innerH) {
                innerW -= getMenuOffset();
            }

            // A narrow list is placed by the screen's centerAligned and rightAligned flags. With
            // alignHCenter the content rectangle narrows by the gap less the attribute insets:
            // innerW 224, list 124 and insets 20, centred, give posX innerL + 50, contentX + 40
            // and contentWidth - 80.
            if (listWidth < innerW) {
                int extra = 0;
                if (alignHCenter) {
                    AttributeSet attrs = styleAttributes;
                    if (attrs != null) {
                        extra = attrs.resolveInsetLeft(innerW) + attrs.resolveInsetRight(innerW);
                    }
                }
                if (centerAligned) {
                    items.posX = innerL + (innerW - listWidth) / 2;
                    if (alignHCenter) {
                        contentX += (innerW - listWidth - extra) / 2;
                    }
                } else if (rightAligned) {
                    items.posX = innerL + (innerW - listWidth);
                    if (alignHCenter) {
                        contentX += innerW - listWidth - extra;
                    }
                }
                if (alignHCenter) {
                    contentWidth -= innerW - listWidth - extra;
                }
            } else {
                items.posX = innerL;
            }
        }
    }

    // ---- Lifecycle ----

    /**
     * Called when the screen becomes visible. Lays out, links overlay parents,
     * shows items and starts the background and border layers.
     */
    public void onShow() {
        // Layout and item showing are inside a try whose exceptions are swallowed, so a failure
        // there still makes this the current screen and starts the layers.
        try {
            if (!laidOut) {
                layoutForSize(getDisplayWidth(), getDisplayHeight());
            }

            // Overlay screens find the screen to paint beneath themselves.
            if (hasBackground) {
                if (dimLayer == null) {
                    dimLayer = new ColorOverlay(0x96000000);
                }

                // The previous screen is AppContext.currentScreen, or the display's current screen
                // when that is unset or already this screen.
                Displayable current = AppContext.currentScreen;
                if (current == null || current == this) {
                    current = Display.getInstance().getCurrent();
                }

                if (current != this && current instanceof BaseCanvas2) {
                    AbstractScreen prevScreen = (current instanceof AbstractScreen) ? (AbstractScreen) current : null;
                    search: {
                        // Follows the previous screen's parent chain; reaching this screen means a
                        // loop, so the candidate becomes this screen's own parent. A chain that
                        // ends first leaves the labelled block and keeps the direct previous
                        // screen.
                        if (prevScreen != null) {
                            // If the parent chain leads back to this screen, continue from this screen's parent
                            AbstractScreen check = prevScreen;
                            do {
                                if (check == null || !(check.parentScreen instanceof AbstractScreen)) {
                                    break search;
                                }
                                check = (AbstractScreen) check.parentScreen;
                            } while (check != this);
                            current = check.parentScreen;
                            prevScreen = (current instanceof AbstractScreen) ? (AbstractScreen) current : null;
                        }
                    }

                    // With a parent already set, the previous screen is adopted unless it points
                    // back here; then its back link is cleared to break the two-screen cycle and
                    // the current parent is kept.
                    if (parentScreen != null && prevScreen != null) {
                        if (prevScreen.parentScreen != this) {
                            parentScreen = prevScreen;
                        } else {
                            prevScreen.parentScreen = null;
                        }
                    } else {
                        parentScreen = (BaseCanvas2) current;
                    }
                }
            }

            // Each item from createItems is given this screen as owner before it is shown.
            Item[] items = createItems();
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                item.owner = this;
                item.show();
            }

            if (itemList != null) {
                itemList.show();
            }
            if (mainItem != null) {
                mainItem.show();
            }
        } catch (Exception e) {
        }

        // Recorded before the layers start, so a later overlay finds this screen as its previous
        // one.
        AppContext.currentScreen = this;

        // Start background and border layers
        if (backgroundLayer != null) {
            backgroundLayer.start();
        }
        if (borderStyle != null) {
            borderStyle.start();
        }

        lastEventTime = System.currentTimeMillis();
        hidden = false;
    }

    /**
     * Called when screen is hidden. Resets key state and stops layers.
     */
    public void onHide() {
        // Clearing the hold state keeps updateAnimations from firing a key repeat for a press that
        // began before the screen was hidden.
        lastKey = 0;
        keyPressTime = 0L;
        dimLayer = null;

        // Hide all items
        Item[] items = createItems();
        // Hides the array createItems returns now, which the default implementation leaves empty.
        for (int i = 0; i < items.length; i++) {
            items[i].hide();
        }

        if (itemList != null) {
            itemList.hide();
        }
        if (mainItem != null) {
            mainItem.hide();
        }

        // Stop layers

        if (backgroundLayer != null) {
            backgroundLayer.stop();
        }
        if (borderStyle != null) {
            borderStyle.stop();
        }
    }

    /**
     * Apply attribute set — sets background, borders, alignment, arrow images
     * and the main item style.
     */
    public void applyAttributes(AttributeSet attributes) {
        // Replacing the set detaches the old one; applying the same set again does not.
        if (attributes != this.styleAttributes && this.styleAttributes != null) {
            this.styleAttributes.detach();
        }

        this.styleAttributes = attributes;
        backgroundLayer = attributes.background;
        borderStyle = attributes.border;

        if (itemList != null) itemList.applyLayoutAttributes(attributes, true);

        // Resolve layout flags

        alignVCenter = (attributes.flags & 0x30) == 48;
        // Bits 0x30 both set mean vertical centre and 0x20 alone bottom; bits 0x3 both set mean
        // centre and 0x2 alone right. Example: flags 0x1022 give alignBottom, rightAligned and
        // wrapText true and the rest false.
        alignBottom = !alignVCenter && (attributes.flags & 0x20) == 32;
        centerAligned = (attributes.flags & 3) == 3;
        rightAligned = !centerAligned && (attributes.flags & 2) == 2;
        alignHCenter = (attributes.flags & 0x400) == 1024;
        wrapText = (attributes.flags & 0x1000) == 4096;

        // Load up arrow image if specified
        String upName = attributes.getString(102);
        // A missing name or a load that throws IOException leaves that arrow drawn as a triangle.
        if (upName != null) {
            try {
                upArrowImage = AppContext.loadImage(upName, null, true);
            } catch (IOException e) {
                upArrowImage = null;
            }
        } else {
            upArrowImage = null;
        }

        // Load down arrow image if specified

        String downName = attributes.getString(103);
        if (downName != null) {
            try {
                downArrowImage = AppContext.loadImage(downName, null, true);
            } catch (IOException e) {
                downArrowImage = null;
            }
        } else {
            downArrowImage = null;
        }

        // Both images present: the arrows are centred on the wider one and stacked above the
        // bottom edge with one pixel between; width 240 and two 12x8 images give arrowX 114 and
        // arrowY height - 17. layoutForSize then recomputes these from the up image alone.
        if (upArrowImage != null && downArrowImage != null) {
            int totalH = upArrowImage.getHeight() + downArrowImage.getHeight();
            int maxW = Math.max(upArrowImage.getWidth(), downArrowImage.getWidth());
            arrowSize = maxW;
            arrowX = width / 2 - maxW / 2;
            arrowY = height - (totalH + 1);
        }

        // Main text item (prompts, headings)
        defaultAttributes = (AttributeSet) attributes.getAttribute(2);
        // The nested set restyles the main item; without it, a dirty main item is only marked
        // clean. Either way, once laid out, the main item is measured again at the padded width.
        if (defaultAttributes != null && mainItem != null) {
            mainItem.applyAttributes(defaultAttributes);
            if (laidOut) {
                int w = width - (paddingLeft + paddingRight);
                primaryHeight = mainItem.layout(w, w, barY);
            }
        } else if (mainItem != null && mainItem.dirty) {
            mainItem.dirty = false;
            if (laidOut) {
                int w = width - (paddingLeft + paddingRight);
                primaryHeight = mainItem.layout(w, w, barY);
            }
        }

        // Check background flag

        Boolean bool = attributes.getBoolean(116);
        // Keys 116, 153 and 154 change their flags only when present, so a set without them keeps
        // the earlier values.
        if (bool != null) {
            hasBackground = bool.booleanValue();
        }

        Integer hdr = attributes.getInteger(153);
        if (hdr != null) {
            hasHeader = (hdr.intValue() == 1);
        }

        Integer compact = attributes.getInteger(154);
        if (compact != null) {
            compactLayout = (compact.intValue() == 1);
        }

        applySizes(attributes, true);
    }

    /**
     * Apply sizing/padding from attribute set.
     */
    public void applySizes(AttributeSet attributes, boolean force) {
        // Reads padding only when force is false and the screen is already laid out; a forced call
        // leaves the padding unchanged.
        if (!force && laidOut) {
            // Key 32712 sets all four paddings at once, then keys -2, -4 and -5 override left, top
            // and bottom; the left side resolves against width and top and bottom against barY.
            DimensionSource all = (DimensionSource) attributes.getAttribute(32712);
            if (all != null) {
                int v = all.resolve(width);
                paddingLeft = v;
                paddingRight = v;
                paddingTop = v;
                paddingBottom = v;
            }

            DimensionSource left = (DimensionSource) attributes.getAttribute(-2);
            if (left != null) {
                paddingLeft = left.resolve(width);
            }

            DimensionSource top = (DimensionSource) attributes.getAttribute(-4);
            if (top != null) {
                paddingTop = top.resolve(barY);
            }

            DimensionSource bottom = (DimensionSource) attributes.getAttribute(-5);
            if (bottom != null) {
                paddingBottom = bottom.resolve(barY);
            }
        }
    }

    // ---- Update / paint ----

    public void updateAnimations(long time, ClipContext clip) {
        // Nothing animates before the first layout.
        if (!laidOut) {
            return;
        }

        lastTick = time;
        synchronized (lock) {
            try {
                // A subclass reporting a menu panel passes the full screen rectangle to the clip
                // before the layers update.
                if (hasMenuPanel()) {
                    clip.clip(0, 0, width, height);
                }
                if (backgroundLayer != null) {
                    backgroundLayer.update(this, null, time, clip);
                }

                if (borderStyle != null) borderStyle.update(this, null, time, clip);

                // While the menu is open only the menu list animates, not the item list; the main
                // item animates in both cases.
                boolean menuActive = isMenuOpen();

                if (menuActive) {
                    menuList.updateAnimations(time, clip);
                }

                if (itemList != null && !menuActive) itemList.updateAnimations(time, clip);

                if (mainItem != null) mainItem.updateAnimations(time, clip);

                // A key held longer than 400 ms fires the repeat handler

                int lk = lastKey;
                long kpt = keyPressTime;
                // Example: a press at t=1000 fires at the first update after 1400, and
                // handleKeyRepeat then zeroes keyPressTime, so the timer fires once per press; the
                // lock is re-entered there.
                if (kpt != 0 && lk != 0 && (time - kpt) > 400) {
                    handleKeyRepeat(lk);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Whether the whole screen is clipped for updating; subclasses may override.
     */
    public boolean hasMenuPanel() {
        return false;
    }

    /**
     * Main paint pass — overlay parent, background, items, header and softkey bar.
     */
    public void paintScreen(Graphics graphics) {
        // A screen flagged hidden paints nothing at all.
        if (hidden) {
            return;
        }

        // The first layout happens lazily if onShow did not run it; a pending needsRepaint reruns
        // layoutContent only, leaving the bar and arrow geometry alone.
        if (!laidOut) {
            layoutForSize(getDisplayWidth(), getDisplayHeight());
        } else if (needsRepaint) {
            layoutContent(0, 0, width, barY);
            needsRepaint = false;
        }

        synchronized (lock) {
            // Paint the parent screen dimmed underneath an overlay screen.
            if (hasBackground && parentScreen != null) {
                // The parent paints first and the dim layer then covers the whole screen, so this
                // screen draws over a darkened copy of the one below.
                parentScreen.paintScreen(graphics);
                if (dimLayer != null) {
                    int h = height;
                    dimLayer.paint(0, 0, width, h, graphics);
                }
            }

            // Later passes draw over earlier ones, so the menu and softkey bar painted by
            // paintTitle end up on top.
            paintBackground(graphics);
            paintPrimaryItems(graphics);
            paintItemList(graphics);
            paintOverlay(graphics);

            if (headerItem != null) {
                // The header is bounded horizontally by the left and right padding.
                headerItem.paint(headerItem.posX, headerItem.posY, paddingLeft, width - paddingRight, graphics);
            }
            paintTitle(graphics);
        }
    }

    /**
     * Optional overlay paint hook (override in subclass).
     */
    protected void paintOverlay(Graphics graphics) {
    }

    // ---- Paint helpers ----

    /**
     * Paint the open menu, the softkey bar and the scroll arrows.
     */
    protected void paintTitle(Graphics graphics) {
        // Paints the open options menu, then the softkey bar with its labels, then the scroll
        // arrows.
        int textX = 0;
        int w = width;
        int barPos = barY;

        int listTop = innerTop;

        if (menuOpen) {
            // The menu may reach up to the header's top and sits one pixel above barTop; example:
            // barTop 302 and menu height 120 give menuY 181. A taller menu is pinned at menuTop
            // and the arrows follow its scroll state.
            int menuTop = listTop - headerHeight;
            int menuHeight = menuList.layout(width, width, barY);
            int menuY = barTop - (menuHeight + 1);

            if (menuY < menuTop) {
                showScrollArrows = true;
                arrowUp = (menuList.scrollTop != 0);
                // Down shows while focus is not on the last command and the menu content still
                // runs below the visible band.
                arrowDown = (menuList.focusIndex != menuList.itemCount() - 1) && ((menuList.scrollTop + menuHeight) > barTop - menuTop);
                menuY = menuTop;
            } else {
                showScrollArrows = false;
            }

            // The clip confines the menu to the band between menuTop and the bar, then is reset to
            // the full screen rather than to the caller's clip.
            menuList.fitHeight(barTop - menuY);
            graphics.setClip(0, menuTop, width, barTop - menuTop);
            menuList.paint(textX, menuY, textX, textX + width, graphics);
            menuList.posY = menuY;
            menuList.posX = textX;
            graphics.setClip(0, 0, width, height);
        }

        // The bar is drawn whenever the menu is open, even with itemsVisible false.
        if (itemsVisible || menuOpen) {
            if (backgroundColor != -1) {
                graphics.setColor(backgroundColor);
                graphics.fillRect(textX, barPos, w, softkeyBarHeight);
            }
            graphics.setColor(labelColor);
            graphics.setFont(labelFont);

            String cl = leftLabel;
            if (cl != null) {
                // The left label starts two pixels in; both labels sit two pixels below barTop.
                textX += 2;
                graphics.drawString(cl, textX, barTop + 2, Graphics.TOP | Graphics.LEFT);
            }
            String cr = rightLabel;
            if (cr != null) {
                // The right label is anchored at its right, so it ends at the screen edge.
                graphics.drawString(cr, w, barTop + 2, Graphics.TOP | Graphics.RIGHT);
                // Refreshed from the text just drawn, so pointer releases test the painted
                // position.
                rightLabelX = w - labelFont.stringWidth(cr);
            }
        }

        // Without images, up is a triangle with its apex at arrowY and down mirrors it below;
        // arrowSize 18 puts the up base at ay + 8, the down base at ay + 10 and the down apex at
        // ay + 18.
        if (showScrollArrows) {
            graphics.setColor(arrowColor);
            int ax = arrowX;
            int ay = arrowY;
            int as = arrowSize;
            int half = as / 2;

            if (arrowUp) {
                if (upArrowImage != null) {
                    graphics.drawImage(upArrowImage, ax, ay, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.fillTriangle(ax, ay + half - 1, ax + as, ay + half - 1, ax + half, ay);
                }
            }
            if (arrowDown) {
                if (downArrowImage != null) {

                    int iy;
                    // The down image goes one pixel below the up image, or half the arrow size
                    // down when there is no up image.
                    if (upArrowImage != null) {
                        iy = ay + (upArrowImage.getHeight() + 1);
                    } else {
                        iy = ay + half;
                    }
                    graphics.drawImage(downArrowImage, ax, iy, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.fillTriangle(ax, ay + half + 1, ax + as, ay + half + 1, ax + half, ay + as);
                }
            }
        }
    }

    /**
     * Paint main and secondary items.
     */
    protected void paintPrimaryItems(Graphics graphics) {
        // Each item is painted at its laid-out position, with its own width as horizontal bounds.
        Item main = mainItem;
        if (main != null && itemsVisible) {
            main.paint(main.posX, main.posY, main.posX, main.posX + main.width, graphics);
        }
        Item sec = secondaryItem;
        if (sec != null) {
            sec.paint(sec.posX, sec.posY, sec.posX, sec.posX + sec.width, graphics);
        }
    }

    /**
     * Paint background, colors, borders.
     */
    protected void paintBackground(Graphics graphics) {
        // Without a background layer, a non-overlay screen fills white, while an overlay leaves
        // the area untouched so the dimmed parent shows through.
        if (backgroundLayer != null) {
            backgroundLayer.paint(contentX, contentY, contentWidth, contentHeight, graphics);
        } else if (!hasBackground) {
            graphics.setColor(AppContext.WHITE);
            graphics.fillRect(contentX, contentY, contentWidth, contentHeight);
        }
        Border border = borderStyle;
        // The border is drawn around the content rectangle, grown outward by its own insets.
        if (border != null) {
            border.paint(contentX - border.left, contentY - border.top,
                    contentWidth + border.left + border.right, contentHeight + border.top + border.bottom, graphics);
        }
    }

    /**
     * Paint item list with scroll arrows and clipping.
     */
    protected void paintItemList(Graphics graphics) {
        Container items = itemList;
        // An empty or absent list paints nothing and leaves the arrow flags as the last pass set
        // them.
        if (items == null || items.itemCount() == 0) {
            return;
        }

        // The caller's clip is saved because the viewport clip below narrows it; it is restored at
        // the end.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int innerT = innerTop;
        int innerL = innerLeft;
        int innerH = innerHeight;
        int innerW = innerWidth;

        // Measure with menu offset if taller than viewport

        int extent;
        // The list is laid out again on every paint, narrower by getMenuOffset() when it
        // overflows; extent is its total content height.
        if (items.height > innerH) {
            int off = getMenuOffset();
            extent = items.layout(innerW - off, innerW - off, innerH);
        } else {
            extent = items.layout(innerW, innerW, innerH);
        }

        graphics.clipRect(innerL, innerT, innerW, innerH);

        // When the viewport lies outside the current clip, nothing is drawn and the arrow flags
        // are not updated.
        if (graphics.getClipHeight() > 0) {

            showScrollArrows = false;
            // Arrows appear once content exceeds maxScroll; down stays on while focus is not on
            // the last item, or the focused item is taller than maxScroll, and content remains
            // below.
            if (extent > items.maxScroll) {
                showScrollArrows = true;
                arrowUp = (items.scrollTop != 0);
                arrowDown = (items.focusIndex != items.itemCount() - 1
                        || items.focusedItem != null && items.focusedItem.height > items.maxScroll)
                        && (items.getScrollOffset() + extent > items.maxScroll);
            }
            items.paint(items.posX, items.posY, items.posX, items.posX + items.width, graphics);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Get main text string.
     */
    public String getPrimaryText() {
        if (mainItem == null) {
            return null;
        }
        // Returns null for any main item that is not a TextItem.
        if (!(mainItem instanceof TextItem)) {
            return null;
        }
        return ((TextItem) mainItem).getText();
    }

    /**
     * Set main text string.
     */
    public void setPrimaryText(String s) {
        setPrimaryText(s, null);
    }

    /**
     * Set main text (prompts, headings).
     */
    public void setPrimaryText(String s, AttributeSet attributes) {
        // An existing TextItem keeps its styling and only changes text; any other main item is
        // replaced by a new TextItem styled with defaultAttributes. The optional set is applied on
        // top in both cases.
        if (s != null) {
            if (mainItem != null && mainItem instanceof TextItem) {
                ((TextItem) mainItem).setText(s);
            } else {
                mainItem = new TextItem(null, s, AppContext.defaultTextStyle);
                mainItem.owner = this;
                if (defaultAttributes != null) {
                    mainItem.applyAttributes(defaultAttributes);
                }
            }
            if (attributes != null) {
                mainItem.applyAttributes(attributes);
            }
        } else {
            // A null text drops the main item.
            mainItem = null;
            primaryHeight = 0;
        }

        // Relayout happens only after the first layout and while showing; otherwise the next
        // layout picks up the new text.
        if (laidOut && super.isShowing()) {
            if (mainItem != null) {
                // This width also takes off the border insets.
                int i = width - paddingLeft - paddingRight;
                if (borderStyle != null) {
                    i -= borderStyle.left + borderStyle.right;
                }
                primaryHeight = mainItem.layout(i, i, barY);
            }
            layoutContent(0, 0, width, barY);
            requestRepaint();
        }
    }

    /**
     * Set header text.
     */
    public void setHeaderText(String s) {
        // A null text removes the header through setHeaderItem, which resets headerHeight to 0.
        if (s == null) {
            headerItem = null;
        } else if (headerItem != null && headerItem instanceof TextItem) {
            TextItem hdr = (TextItem) headerItem;
            hdr.setText(s);

            // Example: width 240 with padding 4 and border 2 on each side gives x 6 and availW
            // 228.
            int x = paddingLeft + (borderStyle != null ? borderStyle.left : 0);
            int availW = width - x - paddingRight - (borderStyle != null ? borderStyle.right : 0);
            // When the height is unchanged, the header is only realigned in place and no relayout
            // is flagged; a height change falls through to setHeaderItem.
            if (hdr.layout(availW, availW, innerHeight) == headerHeight) {
                hdr.posX = x;
                int l = hdr.width;
                if (l < availW) {
                    if (hdr.rightAligned) {
                        hdr.posX = x + availW - l;
                    } else if (hdr.centerAligned) {
                        hdr.posX = x + (availW - l) / 2;
                    }
                }
                return;
            }
        } else {
            headerItem = new TextItem(null, s, AppContext.titleTextStyle);
            headerItem.owner = this;
        }
        setHeaderItem(headerItem);
    }

    /**
     * Set header item directly.
     */
    public void setHeaderItem(Item item) {
        headerItem = item;
        if (item == null) {
            headerHeight = 0;
        }
        // needsRepaint is set only after the first layout, because the first layout places the
        // header anyway.
        needsRepaint = laidOut;
    }

    /**
     * Process key press — dispatches to menu, items, or commands with repaint.
     */
    public void handleKeyPress(int keyCode) {
        // Runs under the lock with inEvent set, so repaints asked for by handlers collect in
        // repaintRequested.
        lastEventTime = System.currentTimeMillis();

        synchronized (lock) {
            // Any earlier hold timer is disarmed; only a softkey press below arms it again.
            lastKey = 0;

            try {
                inEvent = true;
                int action = -1;
                try {
                    action = mapKey(keyCode);
                } catch (Exception e) {
                }

                // The action's bit is set in pressedKeys and cleared in releasedKeys; FIRE (8)
                // toggles bit 0x100.
                if (action != 0) {
                    int bit = 1 << action;
                    pressedKeys |= bit;
                    releasedKeys &= ~bit;
                }

                boolean handled = false;

                boolean open = menuOpen;
                // FIRE while the softkey is held bypasses the item list and continues with action
                // 0.
                if (action == Canvas.FIRE && isCommandKeyHeld(keyCode, action)) {
                    open = true;
                    action = 0;
                }

                // With the menu closed, the item list gets the key first.
                if (!open) {
                    handled = handleListKey(keyCode, action);
                }

                // Dispatch command if key matches

                if (!handled) {
                    // Left softkey: arms the hold timer, then fires the single menu command or
                    // opens a non-empty menu; if the menu is already open, it continues as FIRE
                    // with key code 0 for the menu.
                    if (isCommandKeyPressed(keyCode, action)) {
                        lastKey = keyCode;
                        keyPressTime = System.currentTimeMillis();

                        if (menuDefaultCommand != null) {
                            dispatchCommand(menuDefaultCommand);
                            return;
                        }

                        if (!menuOpen && menuList != null && menuList.itemCount() != 0) {
                            setMenuOpen(true);
                            flushRepaint();
                            return;
                        }

                        action = Canvas.FIRE;
                        keyCode = 0;
                    } else if (isCommandKeyReleased(keyCode, action)) {
                        lastKey = keyCode;
                        keyPressTime = System.currentTimeMillis();

                        if (!menuOpen && rightCommand != null) {
                            dispatchCommand(rightCommand);
                            flushRepaint();
                            return;
                        }
                    }

                    // A key that is still a softkey stops here without a repaint while the menu is
                    // closed.
                    int pending = 0;
                    if (isCommandKeyPressed(keyCode, action) || isCommandKeyReleased(keyCode, action)) {
                        pending = 1;
                    }

                    // The right softkey first offers LEFT to the menu, which closes unless the
                    // menu took that key without moving focus; any other key goes to the menu
                    // list.
                    if (menuOpen) {
                        if (isCommandKeyReleased(keyCode, action)) {

                            int focusBefore = menuList.getFocusIndex();
                            if (!menuList.handleKey(0, Canvas.LEFT) || focusBefore != menuList.getFocusIndex()) {
                                setMenuOpen(false);
                            }
                        } else {
                            menuList.handleKey(keyCode, action);
                        }
                        flushRepaint();
                        return;
                    }

                    if (pending != 0) {
                        return;
                    }
                }

                // Only a handled key or a deferred request reaches the repaint listener and the
                // flush.
                if (handled || repaintRequested) {
                    repaintRequested = false;
                    scheduleRepaint();
                    flushRepaint();
                }
            } finally {
                // Reset on every exit, including the early returns above.
                inEvent = false;
                repaintPending = false;
            }
        }
    }

    // ---- Key handling ----

    /**
     * Process key release event.
     */
    public void handleKeyRelease(int keyCode) {
        // Ignores the release of the key whose repeat already fired, since handleKeyRepeat zeroes
        // keyPressTime but keeps lastKey.
        if (keyCode == lastKey && keyPressTime == 0L) {
            return;
        }

        // Unlike press and repeat, this handler does not take the lock.
        try {
            inEvent = true;
            lastEventTime = System.currentTimeMillis();

            int action = 0;
            try {
                action = mapKey(keyCode);
            } catch (Exception e) {
            }

            // An open menu takes every release.
            if (menuOpen && menuList != null) {
                if (menuList.handleKeyUp(keyCode, action)) {
                    flushRepaint();
                }
                return;
            }

            // With the menu closed, the release goes to the item list.
            if (handleListKeyUp(keyCode, action) || repaintRequested) {
                repaintRequested = false;
                flushRepaint();
            }
        } finally {
            inEvent = false;
        }
    }

    /**
     * Process key repeat events.
     */
    public void handleKeyRepeat(int keyCode) {
        try {
            synchronized (lock) {
                // The armed key disarms the timer so it fires once; a repeat of that key after
                // disarming clears lastKey and stops, while other keys pass through.
                if (keyCode != lastKey || keyPressTime == 0) {
                    if (keyCode == lastKey) {
                        lastKey = 0;
                        return;
                    }
                } else {
                    keyPressTime = 0L;
                }

                inEvent = true;
                lastEventTime = System.currentTimeMillis();

                int action = 0;
                try {
                    action = mapKey(keyCode);
                } catch (Exception e) {
                }

                // Only releasedKeys is marked; pressedKeys keeps the bit from the press.
                if (action != 0) {
                    releasedKeys |= (1 << action);
                }

                // In the open menu, the left softkey becomes FIRE with key code 0 and the menu
                // list handles the select.
                if (isMenuOpen() && menuOpen && menuList != null) {
                    if (isCommandKeyPressed(keyCode, action)) {
                        action = Canvas.FIRE;
                        keyCode = 0;
                    }
                    if (menuList.handleSelect(keyCode, action)) {
                        flushRepaint();
                    }
                    return;
                }

                // The item list gets the select first; leftCommand is the fallback below.
                boolean handled = handleListSelect(keyCode, action);

                // KEY_NUM5 is excluded from firing the key-select command.
                if (!handled && action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && leftCommand != null && !isMenuOpen()) {
                    dispatchCommand(leftCommand);
                    handled = true;
                }

                if (handled || repaintRequested) {
                    repaintRequested = false;
                    flushRepaint();
                }
            }
        } finally {
            inEvent = false;
        }
    }

    /**
     * Name of this screen, used when no style attributes are set.
     */
    protected abstract String getScreenName();

    /**
     * Create the items for this screen. Default: empty.
     */
    protected Item[] createItems() {
        return new Item[0];
    }

    /**
     * Forward key press to item list.
     */
    protected boolean handleListKey(int keyCode, int action) {
        // Each list forwarding hook returns false without a list, so the callers fall through to
        // softkey and command handling.
        if (itemList == null) {
            return false;
        }
        return itemList.handleKey(keyCode, action);
    }

    /**
     * Forward key release to item list.
     */
    protected boolean handleListKeyUp(int keyCode, int action) {
        if (itemList == null) {
            return false;
        }
        return itemList.handleKeyUp(keyCode, action);
    }

    /**
     * Forward key select to item list.
     */
    protected boolean handleListSelect(int keyCode, int action) {
        if (itemList == null) {
            return false;
        }
        return itemList.handleSelect(keyCode, action);
    }

    /**
     * Trigger repaint if listener registered.
     */
    public void scheduleRepaint() {
        // Stops a second listener call until the running key or pointer press handler clears
        // repaintPending in its finally block.
        if (repaintListener != null && !repaintPending) {
            repaintPending = true;
            repaintListener.onRepaint(this);
        }
    }

    /**
     * Set command listener.
     */
    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }

    // ---- Commands ----

    /**
     * Update left/right softkey labels based on menu state and commands.
     */
    private void updateSoftkeyLabels() {
        // Left shows Select while the menu is open, the single command's label when there is
        // exactly one, otherwise Options; right shows Cancel while the menu is open, or
        // rightCommand's label while it is closed. With no menu and no right command both are
        // null.
        String left = null;
        String right = null;
        int leftX = 0;
        int rightEdge = width;

        // Left label
        if (menuList != null && menuList.itemCount() > 0) {
            String leftText;
            if (menuOpen) {
                leftText = "Select";
            } else if (menuDefaultCommand != null) {
                leftText = menuDefaultCommand.getLabel();
            } else {
                leftText = "Options";
            }
            left = leftText;
            if (labelFont != null) {
                // Measured from x 0, although painting starts the label two pixels in.
                leftLabelX = leftX + labelFont.stringWidth(leftText);
            }
            if (menuOpen) {
                right = "Cancel";
            }
        }

        // Right label
        if (rightCommand != null && !menuOpen) {
            String label = rightCommand.getLabel();
            if (labelFont != null) {
                // Right label positions are measured back from the screen edge.
                rightLabelX = rightEdge - labelFont.stringWidth(label);
            }
            right = label;
        }

        leftLabel = left;
        rightLabel = right;
    }

    /**
     * Toggle menu overlay.
     */
    private void setMenuOpen(boolean open) {
        // Opening resets menu focus to the first command; a call with the current state only
        // refreshes the labels.
        if (!open && menuOpen) {
            menuList.hide();
        } else if (open && !menuOpen) {
            menuList.setFocusIndex(0);
            menuList.show();
        }
        menuOpen = open;
        updateSoftkeyLabels();
    }

    /**
     * Add command with default attributes.
     */
    public void addCommand(MenuCommand command) {
        addCommand(command, AppContext.commandAttributes);
    }

    /**
     * Add command to screen's menu. OK commands become the key-select
     * command; BACK, CANCEL and EXIT commands of highest priority go to the right softkey.
     */
    public void addCommand(MenuCommand command, AttributeSet attributes) {
        // An OK command is recorded as leftCommand and then placed in the menu or on the right
        // softkey like any other command.
        int commandType = command.getCommandType();

        // The key-select command is the OK command with the smallest priority value; a lower
        // number wins.
        if (commandType == Command.OK && (leftCommand == null || leftCommand.getPriority() > command.getPriority())) {
            leftCommand = command;
        }

        // Create menu list on first command
        if (commandList == null) {
            // The menu and the command list are created together by the first command of any type,
            // so menuList exists whenever commandList does.
            commandList = new CommandList(6, 50);
            menuList = new Container(true, AppContext.defaultAttributes);
            menuList.owner = this;
            if (menuList.styleAttrs != null) {
                menuList.applyAttributes(menuList.styleAttrs);
            }
            menuList.flags |= 0x400;
        }

        // Duplicate check
        if (command == menuDefaultCommand || command == rightCommand || commandList.contains(command)) {
            return;
        }

        // BACK, CANCEL and EXIT take the right softkey when it is free or their priority value is
        // smaller. The command they displace is moved into the menu instead of being dropped.
        if ((commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT)
                && (rightCommand == null || command.getPriority() < rightCommand.getPriority())) {
            // The previous right softkey command moves into the menu
            if (rightCommand != null) {
                // The displaced command is appended to the end regardless of its priority, and
                // becomes menuDefaultCommand only if the menu was empty.
                CommandEntry entry = new CommandEntry(rightCommand, menuList, attributes);
                entry.owner = this;
                menuList.add(entry);
                if (menuList.itemCount() == 1) {
                    menuDefaultCommand = rightCommand;
                } else {
                    menuDefaultCommand = null;
                }
                commandList.add(rightCommand);
            }
            rightCommand = command;
            updateSoftkeyLabels();
            requestRepaint();
            return;
        }

        // Wrap in CommandEntry and insert into the menu by priority

        CommandEntry entry = new CommandEntry(command, menuList, attributes);
        entry.owner = this;

        // A second command clears menuDefaultCommand, so the left softkey shows Options. Insertion
        // keeps ascending priority value with ties placed after existing ones: priorities 1, 3, 5
        // plus a new 3 insert at index 2, before 5.
        if (commandList.size() != 0) {
            menuDefaultCommand = null;
            int priority = command.getPriority();
            MenuCommand[] commands = (MenuCommand[]) commandList.toArray(new MenuCommand[commandList.size()]);
            boolean inserted = false;
            for (int i1 = 0; i1 < commands.length; i1++) {
                MenuCommand existing = commands[i1];
                if (command == existing) {
                    return;
                }
                if (existing.getPriority() > priority) {
                    commandList.insert(i1, command);
                    menuList.insert(i1, entry);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                commandList.add(command);
                menuList.add(entry);
            }
        } else {
            // The first menu command becomes menuDefaultCommand.
            commandList.add(command);
            menuList.add(entry);
            menuDefaultCommand = command;
        }

        updateSoftkeyLabels();
        requestRepaint();
    }

    /**
     * Remove command from menu.
     */
    public void removeCommand(MenuCommand command) {
        // Clearing leftCommand leaves the command's menu entry or softkey in place; removal
        // continues below.
        if (leftCommand == command) {
            leftCommand = null;
        }

        // Removing the right softkey command promotes the first BACK or CANCEL command in menu
        // order, taking it out of both lists at the same index; EXIT commands are not promoted,
        // and a null entry ends the search.
        if (rightCommand == command) {
            rightCommand = null;

            // Promote the first back/cancel-type menu command to the right softkey
            if (commandList != null) {
                Object[] commands = commandList.toArray();
                for (int i = 0; i < commands.length; i++) {
                    MenuCommand candidate = (MenuCommand) commands[i];
                    if (candidate == null) {
                        break;
                    }
                    int commandType = candidate.getCommandType();
                    if (commandType == Command.BACK || commandType == Command.CANCEL) {
                        commandList.removeAt(i);
                        menuList.removeItem(i);
                        rightCommand = candidate;
                        break;
                    }
                }
            }

            updateSoftkeyLabels();
            requestRepaint();
            return;
        }

        if (commandList == null) {
            return;
        }
        // Removing by index keeps commandList and menuList aligned.
        int index = commandList.indexOf(command);
        if (index == -1) {
            return;
        }

        commandList.removeAt(index);
        // The menu entry at the same index goes in both branches; only menuDefaultCommand differs.
        if (menuDefaultCommand == command) {
            menuDefaultCommand = null;
            menuList.removeItem(index);
        } else {
            menuList.removeItem(index);
        }

        updateSoftkeyLabels();
        requestRepaint();
    }

    /**
     * Set the focused item and add its commands to the screen menu.
     */
    protected void setItemCommands(CommandList items, Item item) {
        // Records the item as focused before its commands are merged into the screen menu.
        focusItem = item;

        if (items != null) {
            Object[] commands = items.toArray();

            // The first call allocates prevCommands sized to the item's command list.
            if (prevCommands == null) {
                prevCommands = new CommandList(commands.length);
            } else {
                // Commands added for the previously focused item are removed before the new item's
                // commands are added, so item commands never pile up; the focus stays on item.
                if (prevCommands.size() > 0) {
                    clearItemCommands(null);
                }
                prevCommands.clear();
            }

            for (int i = 0; i < commands.length; i++) {
                MenuCommand command = (MenuCommand) commands[i];
                // A null entry ends the copy, skipping any commands after it.
                if (command == null) {
                    return;
                }

                // Commands the screen already has are neither added again nor recorded, so
                // clearing this item's commands later leaves them in place.
                boolean shouldAdd = (commandList == null || !commandList.contains(command))
                        && command != menuDefaultCommand
                        && command != rightCommand;

                if (shouldAdd) {
                    addCommand(command);
                    prevCommands.add(command);
                }
            }
        } else if (prevCommands != null) {
            // A null list only forgets the recorded commands; they stay in the menu.
            prevCommands.clear();
        }
    }

    /**
     * Release item-specific commands.
     */
    protected void clearItemCommands(Item item) {
        // Each recorded command goes through removeCommand, which may also promote a menu command
        // to the right softkey.
        if (prevCommands != null) {
            Object[] commands = prevCommands.toArray();
            for (int i = 0; i < commands.length; i++) {
                MenuCommand command = (MenuCommand) commands[i];
                if (command == null) {
                    break;
                }
                removeCommand(command);
            }
            prevCommands.clear();
        }
        // focusItem is cleared only if it is the given item.
        if (focusItem == item) {
            focusItem = null;
        }
    }

    /**
     * Close menu and forward the command.
     */
    protected void dispatchCommand(MenuCommand command) {
        // The menu is closed first, even when the command came from the right softkey; exceptions
        // from the forwarder are swallowed.
        setMenuOpen(false);
        if (commandForwarder != null) {
            try {
                commandForwarder.onCommand(command, this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handle pointer press.
     */
    public void handlePointerPress(int x, int y) {
        lastEventTime = System.currentTimeMillis();

        try {
            inEvent = true;

            // Scroll arrow hit test

            if (showScrollArrows) {
                // The hit box spans the arrow width and both halves plus one pixel, with strict
                // bounds; with arrowY 300 and half height 9 it covers y 301 to 318.
                if (x > arrowX && y > arrowY && x < arrowX + arrowSize && y < arrowY + (arrowHalfHeight << 1) + 1) {

                    int action;
                    // The upper half scrolls up while up is shown, and any hit scrolls up when
                    // down is not shown; the step goes to the menu when it is open, otherwise to
                    // the list.
                    if ((arrowUp && y <= arrowY + arrowHalfHeight) || !arrowDown) {
                        action = Canvas.UP;
                    } else {
                        action = Canvas.DOWN;
                    }

                    if (menuOpen) {
                        menuList.handleKey(0, action);
                    } else {
                        handleListKey(0, action);
                    }

                    flushRepaint();

                    return;
                }
            }

            // With the menu open, presses above the bar go to the menu in its own coordinates and
            // are consumed even if it ignores them.
            if (menuOpen && y <= barY) {

                if (menuList.pointerPressed(x - menuList.posX, y - menuList.posY)) {
                    flushRepaint();
                }
                return;
            }

            // The secondary item is tried before the item list.
            if (secondaryItem != null && secondaryItem.pointerPressed(x - secondaryItem.posX, y - secondaryItem.posY)) {
                flushRepaint();
                return;
            }

            boolean handled = handleListPointerPress(x, y);
            if (handled || repaintRequested) {
                repaintRequested = false;
                scheduleRepaint();
                flushRepaint();
            }
        } catch (Exception e) {
        } finally {
            inEvent = false;
            repaintPending = false;
        }
    }

    /**
     * Handle pointer drag.
     */
    public void handlePointerDrag(int x, int y) {
        try {
            inEvent = true;

            // As with presses, an open menu takes drags above the bar.
            if (menuOpen && y <= barY) {

                if (menuList.pointerDragged(x - menuList.posX, y - menuList.posY)) {
                    flushRepaint();
                }
                return;
            }

            if (handleListPointerDrag(x, y)) flushRepaint();
        } finally {
            inEvent = false;
        }
    }

    /**
     * Handle pointer release — fires softkey command or forwards to menu.
     */
    public void handlePointerRelease(int x, int y) {
        try {
            inEvent = true;
            lastEventTime = System.currentTimeMillis();

            // Softkey bar hit test
            if (y > barY) {
                // The right softkey is tested first and takes x from rightLabelX to the edge; it
                // closes an open menu or fires rightCommand.
                if (x >= rightLabelX && rightLabelX != 0) {
                    if (menuOpen) {
                        setMenuOpen(false);
                    } else if (rightCommand != null) {
                        dispatchCommand(rightCommand);
                    }
                    flushRepaint();
                    return;
                }
                // The left softkey selects the focused menu entry and closes the menu, fires the
                // single command, or opens the menu; a release between the labels falls through to
                // the items.
                if (x <= leftLabelX) {
                    if (menuOpen) {
                        menuList.handleKey(0, Canvas.FIRE);
                        setMenuOpen(false);
                    } else if (menuDefaultCommand != null) {
                        dispatchCommand(menuDefaultCommand);
                    } else {
                        setMenuOpen(true);
                    }
                    flushRepaint();
                    return;
                }
            } else if (menuOpen) {

                // Above the bar with the menu open, a release the menu does not take closes it.
                if (!menuList.pointerReleased(x - menuList.posX, y - menuList.posY)) {
                    setMenuOpen(false);
                }
                flushRepaint();
                return;
            }

            // Secondary item
            if (secondaryItem != null && secondaryItem.pointerReleased(x - secondaryItem.posX, y - secondaryItem.posY)) {
                flushRepaint();
                return;
            }

            boolean handled = handleListPointerRelease(x, y);
            if (handled || repaintRequested) {
                repaintRequested = false;
                flushRepaint();
            }
        } finally {
            inEvent = false;
        }
    }

    /**
     * Handle pointer press/release/drag in item list coordinates.
     */
    protected boolean handleListPointerPress(int x, int y) {
        if (itemList == null) {
            return false;
        }
        // Pointer coordinates are made relative to the list's position.
        return itemList.pointerPressed(x - itemList.posX, y - itemList.posY);
    }

    protected boolean handleListPointerRelease(int x, int y) {
        if (itemList == null) {
            return false;
        }
        return itemList.pointerReleased(x - itemList.posX, y - itemList.posY);
    }

    protected boolean handleListPointerDrag(int x, int y) {
        if (itemList == null) {
            return false;
        }
        return itemList.pointerDragged(x - itemList.posX, y - itemList.posY);
    }

    /**
     * Handle incoming command — dispatches to the item list or focused item,
     * then falls back to this screen's command listener.
     */
    protected boolean handleCommand(MenuCommand command) {
        try {
            // The item list is the target when present, otherwise the focused item; the listener
            // is called only if the target declines, and the result is true whenever a listener
            // exists.
            Item target = itemList;
            if (target == null) {
                target = getFocusedItem();
            }
            if (target != null) {
                if (target.handleCommand(command)) {
                    return true;
                }
            }
            CommandListener listener = commandListener;
            if (listener == null) {
                return false;
            }
            listener.onCommand(command, this);
            return true;
        } finally {
            // Runs on every path, so the next paint lays the content out again.
            markNeedsRepaint();
        }
    }

    /**
     * Handle display resize.
     */
    public void sizeChanged(int newWidth, int newHeight) {
        // Not yet constructed
        if (lock == null) {
            return;
        }

        // Any change in either dimension triggers a full layout.
        boolean changed = (newWidth != width || newHeight != height);

        if (changed) {
            // Adjust scroll on height increase
            if (height != 0) {
                // When the screen grows, the list scrolls back by the growth, clamped at offset 0:
                // -50 with 30 more pixels becomes -20, and -10 becomes 0.
                int delta = newHeight - height;
                if (delta > 0 && itemList != null) {
                    int off = itemList.getScrollOffset() + delta;
                    if (off > 0) {
                        off = 0;
                    }
                    itemList.scrollTo(off, false);
                }
            }

            // Fields are set before layoutForSize, which recomputes them from the new size.
            height = newHeight;
            barY = newHeight - softkeyBarHeight;
            barTop = barY;
            width = newWidth;
        }

        if (changed) {
            if (mainItem != null) {
                // Clearing dirty makes applyAttributes, called inside layoutForSize, skip its
                // dirty main item branch.
                mainItem.dirty = false;
            }

            layoutForSize(newWidth, newHeight);
        }

        // An overlay's parent is resized too, so the screen painted beneath matches; this runs
        // even when the size is unchanged.
        if (hasBackground && parentScreen != null) {
            parentScreen.sizeChanged(newWidth, newHeight);
        }
    }

    /**
     * Get view height.
     */
    public int getViewHeight() {
        return height;
    }

    /**
     * Move selection to specific index.
     */
    public void setFocusIndex(int index) {
        setFocusIndex(index, false);
    }

    /**
     * Move selection to specific index with force flag.
     */
    public void setFocusIndex(int index, boolean force) {
        Item item = null;
        // Needs an item list; index -1 looks up no item.
        if (index != -1) {
            item = itemList.getItem(index);
        }
        setFocusIndex(index, item, force);
    }

    /**
     * Move selection to specific index; -1 clears the focus.
     */
    public void setFocusIndex(int index, Item item, boolean force) {
        // Focus moves only to an item with a nonzero focusRank unless forced, and index 0 also
        // scrolls to the top; -1 clears focus, and any other request changes nothing but still
        // repaints.
        if (index != -1 && item != null && (item.focusRank != 0 || force)) {
            itemList.setFocus(index, item, 0);
            if (index == 0) {
                itemList.scrollTo(0, false);
            }
        } else if (index == -1) {
            itemList.setFocusIndex(-1);
        }
        flushRepaint();
    }

    /**
     * Set the secondary item shown below the main item.
     */
    protected void setSecondaryItem(Item item) {
        secondaryItem = item;
        if (item == null) {
            secondaryHeight = 0;
        } else {
            item.owner = this;
        }
        // After the first layout the content is laid out again at once, so the item takes its
        // place below the main item.
        if (laidOut) {
            layoutContent(0, 0, width, barY);
        }
    }

    /**
     * Get the focused item.
     */
    public Item getFocusedItem() {
        if (itemList != null) {
            // With useFocusIndex, the first item at or after focusStart with a nonzero focusRank
            // wins; focusStart 2 and ranks 1, 0, 0, 3 select the fourth item. Without a list, the
            // item recorded by setItemCommands is returned.
            if (itemList.useFocusIndex) {
                Item[] items = itemList.getItems();
                for (int i = 0; i < items.length; i++) {
                    if (i >= itemList.focusStart && items[i].focusRank != 0) {
                        return items[i];
                    }
                }
            }
            return itemList.focusedItem;
        }
        return focusItem;
    }

    /**
     * Whether the menu overlay is open.
     */
    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Scroll content by delta.
     */
    public void scrollBy(int delta) {
        if (itemList != null) {
            // A positive delta raises the list's scroll offset.
            itemList.setScrollOffset(itemList.getScrollOffset() + delta);
            requestRepaint();
        }
    }

    /**
     * Notify focused item changed.
     */
    protected void setFocusIndexAt(Item item) {
        if (itemFocusListener != null) {
            // Exceptions thrown by the listener are swallowed.
            try {
                itemFocusListener.onFocusChanged(item);
            } catch (Exception e) {
            }
        }
    }

    protected boolean isFocusable() {
        return true;
    }

    /**
     * Width reserved beside an overflowing item list.
     */
    protected int getMenuOffset() {
        return 0;
    }

    public int getDisplayHeight() {
        // Display size is used for the lazy first layout in onShow and paintScreen.
        return Display.getInstance().getHeight();
    }

    public int getDisplayWidth() {
        return Display.getInstance().getWidth();
    }

    /**
     * Whether a select key press is not a softkey.
     */
    public boolean isUnhandledKey(int keyCode, int action) {
        // True only for FIRE that is neither KEY_NUM5 nor a softkey press or release.
        return action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5
                && !isCommandKeyPressed(keyCode, action)
                && !isCommandKeyReleased(keyCode, action);
    }

    public final boolean isCommandKeyPressed(int keyCode, int action) {
        // Navigation actions are never treated as softkeys.
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            return false;
        }
        if (action == Canvas.UP || action == Canvas.DOWN) {
            return false;
        }
        // handleKeyPress treats a true result as the left softkey.
        return Display.getInstance().isKeyPressed(keyCode, action);
    }

    public final boolean isCommandKeyReleased(int keyCode, int action) {
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            return false;
        }
        if (action == Canvas.UP || action == Canvas.DOWN) {
            return false;
        }
        // handleKeyPress treats a true result as the right softkey; direction keys are excluded
        // the same way.
        return Display.getInstance().isKeyReleased(keyCode, action);
    }

    public boolean isCommandKeyHeld(int keyCode, int action) {
        // handleKeyPress uses this to send FIRE past the item list while the softkey is held.
        return Display.getInstance().isKeyHeld(keyCode, action);
    }
}
