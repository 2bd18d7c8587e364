package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: a name, background and border layers, layout flags, label colour and font, padding,
 * and numbered attributes (an Integer, Boolean, String or other object under each number).
 */
public class AttributeSet {

    public String name;

    public Background background;

    public Border border;

    /**
     * Layout flags: 2 right, 3 centred, 0x20 bottom, 0x30 vertically centred, 0x400 and 0x1000
     * let a screen's background shrink to the width and height of its list.
     */
    public int flags;

    private final Hashtable attributes = new Hashtable();

    private final int labelColor;

    private final Font labelFont;

    /**
     * Padding on the left and right, on the top and bottom, and the inset kept on each side of a
     * narrowed list; null is no padding.
     */
    DimensionSource paddingX;

    DimensionSource paddingY;

    DimensionSource inset;

    /**
     * A style with the label colour (0xRRGGBB) and font (null: the default font).
     */
    public AttributeSet(String name, int labelColor, Font labelFont, int flags) {
        this.name = name;
        this.labelColor = labelColor;
        this.labelFont = labelFont;
        this.flags = flags;
    }

    /**
     * Sets a numbered attribute; returns this style.
     */
    public AttributeSet set(int id, Object value) {
        // A later set with the same id replaces the earlier value. Hashtable rejects null values,
        // so a null value throws NullPointerException.
        attributes.put(new Integer(id), value);
        return this;
    }

    /**
     * Sets the background and border; returns this style.
     */
    public AttributeSet layers(Background background, Border border) {
        this.background = background;
        this.border = border;
        return this;
    }

    /**
     * Sets the padding and the inset; returns this style.
     */
    public AttributeSet pad(DimensionSource paddingX, DimensionSource paddingY,
            DimensionSource inset) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.inset = inset;
        return this;
    }

    /**
     * Returns the numbered attribute, or null if it is not set.
     */
    public Object getAttribute(int id) {
        return attributes.get(new Integer(id));
    }

    public Integer getInteger(int id) {
        // Returns null when unset; a value of another type under id throws ClassCastException.
        return (Integer) getAttribute(id);
    }

    public Boolean getBoolean(int id) {
        return (Boolean) getAttribute(id);
    }

    public String getString(int id) {
        return (String) getAttribute(id);
    }

    public int getLabelColor() {
        return labelColor;
    }

    /**
     * Returns the label font, or null for the default font.
     */
    public Font getLabelFont() {
        return labelFont;
    }

    /**
     * Returns the left padding in pixels; a percentage is of reference.
     */
    public int resolveLeft(int reference) {
        return resolve(paddingX, reference);
    }

    /**
     * Left and right both read paddingX, so they are always equal; top and bottom share paddingY
     * the same way.
     */
    public int resolveRight(int reference) {
        return resolve(paddingX, reference);
    }

    public int resolveTop(int reference) {
        return resolve(paddingY, reference);
    }

    public int resolveBottom(int reference) {
        return resolve(paddingY, reference);
    }

    public int resolveInsetLeft(int reference) {
        // Both sides read the one inset, so a narrowed list is centred.
        return resolve(inset, reference);
    }

    public int resolveInsetRight(int reference) {
        return resolve(inset, reference);
    }

    private static int resolve(DimensionSource d, int reference) {
        // An unset padding or inset resolves to 0 pixels, whatever the reference.
        return d == null ? 0 : d.resolve(reference);
    }

    /**
     * Called when a screen stops using this style: the background and border drop their cached
     * data, which they build again when next painted.
     */
    public void detach() {
        // Either layer may be null; a style without layers does nothing here.
        if (background != null) {
            background.release();
        }
        if (border != null) {
            border.release();
        }
    }
}
