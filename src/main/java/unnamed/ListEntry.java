/*
 * Keeps a form's items in the itemList inherited from AbstractScreen. Appending goes through
 * insert at the current size, and both insert and removeItem ask the screen to repaint once the
 * list has changed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A form: a scrolling column of items under a title.
 */
public class ListEntry extends AbstractScreen {

    public ListEntry(String title, AttributeSet attributes) {
        super(title, attributes, true);
    }

    /**
     * Items are appended in array order, so the first element ends up on top; a null array throws
     * NullPointerException.
     */
    public ListEntry(String title, Item[] items, AttributeSet attributes) {
        this(title, attributes);
        for (int i = 0; i < items.length; i++) {
            append(items[i]);
        }
    }

    public void append(Item item) {
        // Inserting at size() puts the item after the last one.
        insert(size(), item);
    }

    /**
     * Appends an item that shows the image.
     */
    public void appendImage(Image image, AttributeSet attributes) {
        append(new IconItem(null, image, attributes));
    }

    public void insert(int index, Item item) {
        itemList.insert(index, item);
        requestRepaint();
    }

    public Item getItem(int index) {
        return itemList.getItem(index);
    }

    public void removeItem(int index) {
        itemList.removeItem(index);
        requestRepaint();
    }

    public int size() {
        return itemList.itemCount();
    }

    protected String getScreenName() {
        return "form";
    }
}
