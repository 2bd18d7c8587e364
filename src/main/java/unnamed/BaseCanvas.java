package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Tabbed form: the tab names in a row on top, which scrolls to keep the shown tab in view, and one
 * column of items per tab. LEFT and RIGHT, or a tap on a name, switch tabs.
 */
public class BaseCanvas extends AbstractScreen {

    private final Container tabBar;

    private final Container[] columns;

    private int pointer;

    private KeyHandler keyHandler;

    public BaseCanvas(String title, String[] tabNames, Image[] icons, AttributeSet attributes) {
        super(title, attributes, true);
        tabBar = new Container(false);
        tabBar.setView(new ScrollableList());
        columns = new Container[tabNames.length];
        for (int i = 0; i < columns.length; i++) {
            IconItem tab = new IconItem(tabNames[i], icons == null ? null : icons[i],
                    AppContext.menuItemStyle);
            tab.focusRank = 1;
            tabBar.add(tab);
            // Tab 0 reuses the screen's own itemList; the other tabs get new containers.
            columns[i] = i == 0 ? itemList : new Container(true);
            columns[i].owner = this;
            columns[i].fitWidth = true;
        }
        setSecondaryItem(tabBar);
    }

    public void setKeyHandler(KeyHandler handler) {
        keyHandler = handler;
    }

    public int getPointer() {
        return pointer;
    }

    /**
     * Shows the tab. The key handler is asked first (onKeyEvent, false keeps the tab) and told
     * after the switch (onPointerMoved).
     */
    public void setPointer(int tab) {
        int old = pointer;
        // A refused switch leaves pointer and itemList untouched. The old column is hidden before
        // the swap, and the new one is shown only when the screen is on display.
        if (tab != old && (keyHandler == null || keyHandler.onKeyEvent(old, tab))) {
            itemList.hide();
            pointer = tab;
            itemList = columns[tab];
            if (isShowing()) {
                itemList.show();
            }
            updateLayout();
        }
        // Runs even when the switch was refused, so the tab bar focus goes back to the shown tab.
        tabBar.setFocusIndex(pointer);
        // pointer differs from old only when the switch happened, so a refused one is not
        // reported.
        if (pointer != old && keyHandler != null) {
            // Exceptions from the handler are dropped, as AbstractScreen drops a command handler's:
            // the tab is already shown.
            try {
                keyHandler.onPointerMoved(old, pointer);
            } catch (RuntimeException e) {
            }
        }
    }

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * Lays the screen out again for changed items.
     */
    public void updateLayout() {
        // Before the first layout there is nothing to redo; the content then ends at barY.
        if (laidOut) {
            layoutContent(0, 0, width, barY);
        }
        requestRepaint();
    }

    public int getItemCount(int tab) {
        return columns[tab].itemCount();
    }

    public Item getItem(int tab, int index) {
        return columns[tab].getItem(index);
    }

    /**
     * Replaces the item at index, or appends it when the tab has no item there.
     */
    public void setItem(int tab, int index, Item item) {
        // Replacing is a remove then an insert at the same index.
        if (index < getItemCount(tab)) {
            columns[tab].removeItem(index);
        }
        insertItem(tab, index, item);
    }

    /**
     * Appends the item to the tab.
     */
    public void setItem(int tab, Item item) {
        insertItem(tab, getItemCount(tab), item);
    }

    public void insertItem(int tab, int index, Item item) {
        columns[tab].insert(index, item);
        requestRepaint();
    }

    public void removeItem(int tab, int index) {
        columns[tab].removeItem(index);
        requestRepaint();
    }

    /**
     * Removes the item at index from the shown tab.
     */
    public void removeItem(int index) {
        removeItem(pointer, index);
    }

    public void clearItems(int tab) {
        // Removes from the front one item at a time, and each removal asks for a repaint.
        while (getItemCount(tab) > 0) {
            removeItem(tab, 0);
        }
    }

    /**
     * Removes the shown tab's items, so that a list appended after it is the tab's one list.
     */
    public void resetItems() {
        clearItems(pointer);
    }

    /**
     * The columns take the screen's layout style, as the shown one does.
     */
    public void applyAttributes(AttributeSet attributes) {
        super.applyAttributes(attributes);
        for (int i = 0; i < columns.length; i++) {
            // Applies to every column, not only the shown one, so a later switch finds its style
            // already set.
            columns[i].applyLayoutAttributes(attributes, true);
        }
    }

    public void updateAnimations(long time, ClipContext clip) {
        super.updateAnimations(time, clip);
        tabBar.updateAnimations(time, clip);
    }

    /**
     * LEFT and RIGHT show the tab before or after, round the ends.
     */
    protected boolean handleListKey(int keyCode, int action) {
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Adding length - 1 instead of subtracting 1 keeps the value non-negative. With 3
            // tabs, LEFT on tab 0 gives (0 + 2) % 3 = 2.
            setPointer((pointer + (action == Canvas.RIGHT ? 1 : columns.length - 1)) % columns.length);
            return true;
        }
        return super.handleListKey(keyCode, action);
    }

    /**
     * A press on a tab name shows that tab.
     */
    public void handlePointerPress(int x, int y) {
        super.handlePointerPress(x, y);
        // The focus is read after the super call has handled the press; -1 or the shown tab means
        // no switch.
        int tab = tabBar.getFocusIndex();
        if (tab >= 0 && tab != pointer) {
            setPointer(tab);
        }
    }

    protected String getScreenName() {
        return "tabs";
    }
}
