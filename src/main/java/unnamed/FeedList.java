package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A list of choices, each a text beside an image. The focused choice is the selected one; UP and
 * DOWN move between choices and are handed on at the first and last. A tap on the selected
 * choice acts as FIRE on the screen.
 */
public class FeedList extends Container {

    /** Set when the pointer was pressed on the selected choice. */
    private boolean armed;

    /**
     * The type is not used by the list itself.
     */
    public FeedList(String label, int type, AttributeSet attributes) {
        super(true, attributes);
        this.label = label;
        // The super constructor only keeps the attributes; they are applied here.
        if (attributes != null) {
            applyAttributes(attributes);
        }
    }

    /**
     * Appends a choice and returns its index.
     */
    public int append(String text, Image image, AttributeSet attributes) {
        IconItem choice = new IconItem(text, image, attributes);
        // Choices are always focusable, so the first appended one becomes the selected one.
        choice.focusRank = 1;
        add(choice);
        // Always added last, so the index is the count minus one.
        return itemCount() - 1;
    }

    public String getString(int index) {
        return ((TextItem) getItem(index)).getText();
    }

    public Image getImage(int index) {
        return ((IconItem) getItem(index)).getIcon();
    }

    public int size() {
        return itemCount();
    }

    public int getSelectedIndex() {
        // -1 when nothing is selected.
        return focusIndex;
    }

    public void setSelectedIndex(int index) {
        setFocusIndex(index);
    }

    /**
     * Scrolls the choice at index into view.
     */
    public void scrollToIndex(int index, boolean animate) {
        Item item = getItem(index);
        ensureVisible(item.posY, item.height, animate);
    }

    protected boolean pointerPressed(int x, int y) {
        int selected = focusIndex;
        boolean hit = super.pointerPressed(x, y);
        // Armed only when the press kept the same selection, so a first tap on a choice selects it
        // and a second tap fires.
        armed = hit && selected >= 0 && focusIndex == selected;
        return hit;
    }

    protected boolean pointerReleased(int x, int y) {
        boolean hit = super.pointerReleased(x, y);
        AbstractScreen screen = getScreen();
        // Fires only when the release lands on the selected choice, as the key code the Display
        // gives for FIRE.
        if (armed && itemAt(x, y) == focusedItem && screen != null) {
            screen.handleKeyPress(Display.getInstance().getKeyCode(Canvas.FIRE));
        }
        // Cleared on every release, so a later release without its own press cannot fire.
        armed = false;
        return hit;
    }
}
