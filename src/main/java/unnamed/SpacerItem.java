package unnamed;

/**
 * A text item at least w by h pixels, to keep space.
 */
public class SpacerItem extends TextItem {

    private final int minWidth;

    private final int minHeight;

    public SpacerItem(String label, String text, int w, int h) {
        super(label, text, null);
        minWidth = w;
        minHeight = h;
    }

    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
        super.layoutContent(firstLineWidth, availWidth, availHeight);
        itemWidth = Math.max(itemWidth, minWidth);
        itemHeight = Math.max(itemHeight, minHeight);
    }
}
