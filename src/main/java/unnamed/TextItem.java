package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label and a text, word-wrapped to the width, in the font and colour of its style.
 */
public class TextItem extends Item {

    String text;

    /**
     * Used until applyAttributes supplies a font.
     */
    Font font = Font.getDefaultFont();

    int color;

    /** The wrapped lines (null when the text or font changed), the widths they were wrapped to. */
    private Vector lines;

    /**
     * wrapFirst and wrapWidth are the widths the cached lines were wrapped to. widest is the pixel
     * width of the widest cached line.
     */
    private int wrapFirst, wrapWidth, widest;

    public TextItem(String label, String text, AttributeSet attributes) {
        this(label, text, 0, attributes);
    }

    /**
     * The type is not used by the text item itself.
     */
    public TextItem(String label, String text, int type, AttributeSet attributes) {
        this.label = label;
        this.text = text;
        defaultAttributes = attributes;
        if (attributes != null) {
            applyAttributes(attributes);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Clearing the cache makes the next layout wrap again.
        lines = null;
        invalidateSize();
    }

    protected void applyAttributes(AttributeSet attributes) {
        Font f = attributes.getLabelFont();
        // A style without a label font falls back to the default font. The label font and colour
        // apply to the text as well.
        font = f == null ? Font.getDefaultFont() : f;
        color = attributes.getLabelColor();
        // A new font changes every width, so the lines must be wrapped again.
        lines = null;
        super.applyAttributes(attributes);
    }

    /**
     * Wraps the label (a line of its own) and the text at spaces, or inside a word longer than a
     * line, and at line breaks; the first line has firstLineWidth.
     */
    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
        Vector v = lines;
        // Cached lines are reused unless the cache was cleared or either width changed.
        if (v == null || firstLineWidth != wrapFirst || availWidth != wrapWidth) {
            wrapFirst = firstLineWidth;
            wrapWidth = availWidth;
            // The label is joined with a newline so it gets a line of its own. If either part is
            // null or empty, only the other one is used.
            String s = label == null || label.length() == 0 ? text
                    : text == null ? label : label + '\n' + text;
            v = new Vector();
            widest = 0;
            // A null label and text give no lines and a height of 0.
            int n = s == null ? 0 : s.length();
            int i = 0;
            while (i < n) {
                int max = v.size() == 0 ? firstLineWidth : availWidth;
                int end = i;
                int space = -1;
                while (end < n && s.charAt(end) != '\n') {
                    if (s.charAt(end) == ' ') {
                        space = end;
                    }
                    // The end > i test keeps at least one character per line, even one wider than
                    // max, so the loop always moves forward.
                    if (end > i && font.substringWidth(s, i, end + 1 - i) > max) {
                        break;
                    }
                    end++;
                }
                // A newline ends the line and is skipped. It never appears in a stored line.
                int next = end < n && s.charAt(end) == '\n' ? end + 1 : end;
                // Backs up to the last space after i and drops it. For example, with room for four
                // characters, "ab cd" gives "ab" and "cd". A word with no earlier space is split
                // where it overflowed.
                if (end < n && s.charAt(end) != '\n' && space > i) {
                    end = space;
                    next = space + 1;
                }
                v.addElement(s.substring(i, end));
                widest = Math.max(widest, font.substringWidth(s, i, end - i));
                i = next;
            }
            lines = v;
        }
        itemWidth = widest;
        // Height is the line count times the font height: for example, 3 lines of a 14-pixel font
        // give 42.
        itemHeight = v.size() * font.getHeight();
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        g.setFont(font);
        g.setColor(color);
        Vector v = lines;
        // Before the first layout, lines is null and nothing is painted.
        for (int i = 0; v != null && i < v.size(); i++) {
            String line = (String) v.elementAt(i);
            g.drawString(line, alignX(x, leftBorder, rightBorder, font.stringWidth(line)),
                    y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Left edge of a span w wide, aligned between left and right; x when left-aligned.
     */
    int alignX(int x, int left, int right, int w) {
        // centered wins over rightAligned. For example, left 0, right 100 and w 40 give 30 when
        // centered, and 60 when right-aligned.
        return centered ? left + (right - left - w) / 2 : rightAligned ? right - w : x;
    }
}
