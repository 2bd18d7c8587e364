package unnamed;

import WellaZo.RSSBaseMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * An ad: an image (its alternative text when there is none) with a click-through link that FIRE
 * or a tap opens through the midlet.
 */
public class MenuItem extends IconItem {

    private String link;

    private RSSBaseMidlet midlet;

    /**
     * Made like a MIDP ImageItem; the layout and appearance are not used.
     */
    public MenuItem(String label, Image image, int layout, String altText, int appearance,
            AttributeSet attributes) {
        super(label, altText, image, attributes);
        // The alternative text is shown only when there is no image.
        textVisible = image == null;
        // The item takes no focus when it has neither image nor text.
        focusRank = image != null || altText != null ? 1 : 0;
    }

    public void setLink(String url) {
        link = url;
    }

    public void setMidlet(RSSBaseMidlet midlet) {
        this.midlet = midlet;
    }

    protected boolean handleKey(int keyCode, int action) {
        return action == Canvas.FIRE && open();
    }

    protected boolean pointerReleased(int x, int y) {
        // A release anywhere on the item opens the link.
        return open();
    }

    private boolean open() {
        // Without a link or midlet, the event is left unused and can go to other handlers.
        if (link == null || midlet == null) {
            return false;
        }
        try {
            // A failing request is ignored, and the event still counts as used.
            midlet.platformRequest(link);
        } catch (Exception e) {
        }
        return true;
    }
}
