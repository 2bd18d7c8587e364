package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Toolkit parts: tab bar, backgrounds, border, CustomItem. */
public class ToolkitPartsTest {

    @Test
    public void tabBarIsARowThatKeepsTheShownTabInView() throws Exception {
        Emu.start(true);
        Emu.openMenu(0);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof PointerCanvas));
        PointerCanvas news = (PointerCanvas) Emu.current();
        final Container bar = (Container) Emu.field(news, "tabBar");
        final ScrollableList row = (ScrollableList) bar.view;
        // Eight presses right, then eight left: the shown tab is i up to 8, then 16 - i, e.g. 7 at
        // i = 9 and 0 at i = 16, so the bar needs at least nine tabs.
        for (int i = 1; i <= 16; i++) {
            Emu.key(i <= 8 ? Emu.RIGHT : Emu.LEFT);
            final Item shown = bar.getItem(i <= 8 ? i : 16 - i);
            // Scrolling is animated: wait until the view offset has caught up with its target and
            // the shown tab lies wholly inside the view.
            assertTrue(Emu.waitFor(() -> row.viewOffset == row.scrollOffset && shown.posX + row.viewOffset >= 0
                    && shown.posX + shown.width + row.viewOffset <= row.viewWidth));
            assertEquals(0, shown.posY);
            assertTrue(i != 8 || row.viewOffset < 0);
        }
        assertEquals(0, row.viewOffset);
        // a drag on the names scrolls the row; a later one from a press below the row leaves it
        bar.pointerPressed(5, 2);
        bar.pointerDragged(-20, 2);
        bar.pointerReleased(-20, 2);
        final int dragged = row.viewOffset;
        bar.pointerPressed(5, bar.height + 10); // the screen hands each press to the bar first
        // This press starts below the row, so the drag that follows must not scroll it.
        bar.pointerDragged(60, bar.height + 30);
        // From x 5 to x -20 is a move of -25, starting from offset 0.
        assertEquals(-25, dragged);
        assertEquals(dragged, row.viewOffset);
    }

    @Test
    public void screenPlacesItsItemsAfterItsLeftPadding() throws Exception {
        Emu.start(true);
        final ListEntry form = new ListEntry("Title", AppContext.formStyle);
        form.append(new TextItem(null, "Line", AppContext.bodyStyle));
        Emu.display().setCurrent(form);
        // Layout happens after setCurrent returns, so wait for it before changing sizes.
        assertTrue(Emu.waitFor(() -> form.laidOut));
        form.applySizes(new AttributeSet("leftPadded", 0, null, 0).set(-2, new DimensionSource(10)), false);
        form.setPrimaryText("Title"); // laid out again: 10 on the left, none on the right
        assertEquals("10 10", form.mainItem.posX + " " + form.itemList.posX);
    }

    @Test
    public void stylesBackgroundsAndBorderPaintByTheirRules() throws Exception {
        Emu.start(true);
        // splash: white to red, a colour a row over the whole height
        assertEquals("ffffff e48897 c8102e",
                rgbs(paint(AppContext.splashStyle.background, 0, 0, 8, 3), 3, 0, 3, 1, 3, 2));
        // main form: on white the 96x32 logo centred at the bottom, 4 pixels up
        assertEquals("d0d0d0 d0d0d0 ffffff ffffff",
                rgbs(paint(AppContext.mainFormStyle.background, 0, 0, 120, 100), 12, 64, 107, 95, 11, 95, 12, 96));
        // alert: its gradient at alpha 0xD0 over white where the first layer has the key colour;
        // nothing where it has another (here: the grey logo is the key, not the white around it)
        assertEquals("5e89b6", rgbs(paint(AppContext.alertStyle.background, 0, 0, 8, 10), 3, 0));
        assertEquals("ff7f7f ffffff", rgbs(paint(new TranslucentOverlay(new ImageItem(0xFFFFFF, "/app_logo.png",
                20, 0, 0), 0xD0D0D0, new ImageItem(0xFF0000, null, 0, 0, 0), 0x80), 0, 0, 120, 100), 1, 5, 100, 5));
        // an image or gradient background made with no arguments: black, no image
        assertEquals("0 0", rgbs(paint(new ImageItem(), 0, 0, 8, 3), 3, 1) + " "
                + rgbs(paint(new GradientItem(), 0, 0, 8, 3), 3, 1));
        // alert border: 4 shades outside each side, light to dark outwards, the corner rounded
        assertEquals("3a6ea5 b1a2e b1a2e ffffff ffffff",
                rgbs(paint(AppContext.alertStyle.border, 10, 10, 40, 30), 9, 25, 6, 25, 25, 6, 6, 6, 25, 25));
        // an arc wider than high paints too, its side as with the square arc
        assertEquals("3a6ea5", rgbs(paint(new RoundedCorners(0xFF3A6EA5, 0xFF0B1A2E, 4, 4, 8, 4), 10, 10, 40, 30), 9, 25));
    }

    @Test
    public void customItemMeasuresPaintsClippedAndTakesKeysAndPointer() throws Exception {
        Emu.start(true);
        final Box box = new Box();
        Emu.display().setCurrent(new ListEntry("", new Item[] {box}, AppContext.formStyle));
        // clip is set on the first paint, which happens after setCurrent returns.
        assertTrue(Emu.waitFor(() -> box.clip != null));
        // 1000 wanted, clamped to the form's width; the height measured for that width
        assertTrue(box.itemWidth < 1000);
        assertEquals(box.itemWidth + " " + box.itemWidth / 10, box.sized);
        // painted translated, clipped to its own size, from black
        assertEquals("0 0 " + box.sized + " 0", box.clip);
        // a hook that repaints takes the event; one that does nothing leaves it to the item
        Emu.key('1');
        assertEquals('1', box.key);
        // Called directly: '1' counts as handled because its hook repaints, while '2' does not.
        assertTrue(box.handleKey('1', 0) && !box.handleKey('2', 0));
        // These are screen coordinates; the hook gets them relative to where the item is painted.
        Emu.display().pointerPressed(box.paintX + 5, box.paintY + 3);
        assertEquals("5 3", box.pointer);
    }

    @Test
    public void iconItemPaintsItsTextBelowAnIconCentredAboveIt() throws Exception {
        Emu.start(true);
        int[] red = new int[20 * 20];
        java.util.Arrays.fill(red, 0xFFFF0000);
        IconItem item = new IconItem("Text", Image.createRGBImage(red, 20, 20, false),
                new AttributeSet("iconCentred", 0, null, 0).set(7, new Integer(4)));
        item.layout(100, 100, 100);
        Image img = Image.createImage(120, 100);
        item.paint(0, 0, 0, item.width, img.getGraphics());
        // the icon in rows 0 to 19, the black text only below them
        int[] rgb = new int[120 * 100];
        img.getRGB(rgb, 0, 120, 0, 0, 120, 100);
        // top stays 100 if no pixel is black. Scanning backwards, each black pixel overwrites it,
        // so it ends as the row of the first one, e.g. index 2410 is row 20.
        int top = 100;
        for (int i = rgb.length - 1; i >= 0; i--) {
            top = (rgb[i] & 0xFFFFFF) == 0 ? i / 120 : top;
        }
        // The 20-pixel icon fills rows 0 to 19, so the text must start at row 20 or below.
        assertTrue(top >= 20 && top < 100);
        assertEquals("ff0000", rgbs(img, item.width / 2, 19));
    }

    /** A CustomItem that wants 1000 pixels, a tenth as high, and fills far beyond its bounds. */
    static class Box extends CustomItem {
        String sized, clip, pointer;
        int key;

        Box() {
            focusRank = 1;
        }

        protected int computeWidth(int height) { return 1000; }

        protected int computeHeight(int width) { return width / 10; }

        protected void onSizeChanged(int w, int h) { sized = w + " " + h; }

        protected void paintContent(Graphics g, int w, int h) {
            // Read before drawing, so getColor gives the colour the item is handed.
            clip = g.getClipX() + " " + g.getClipY() + " " + g.getClipWidth() + " " + g.getClipHeight() + " "
                    + g.getColor();
            g.setColor(0xFF0000);
            g.fillRect(-100, -100, 2000, 2000);
        }

        protected void onKeyPressed(int keyCode) {
            key = keyCode;
            if (keyCode == '1') {
                requestRepaint();
            }
        }

        protected void onPointerPressed(int x, int y) {
            pointer = x + " " + y;
            requestRepaint();
        }
    }

    private static Image paint(Background b, int x, int y, int w, int h) {
        Image img = Image.createImage(120, 100);
        // A new mutable image is all white in MIDP, so pixels a background leaves alone read
        // ffffff.
        b.paint(x, y, w, h, img.getGraphics());
        return img;
    }

    /** The RGB colours, in hex, of the pixels at the x, y pairs. */
    private static String rgbs(Image img, int... xy) {
        StringBuffer s = new StringBuffer();
        int[] p = new int[1];
        for (int i = 0; i < xy.length; i += 2) {
            img.getRGB(p, 0, 1, xy[i], xy[i + 1], 1, 1);
            // The alpha byte is masked off and the hex is not padded: black reads 0, 0x0B1A2E
            // reads b1a2e.
            s.append(i == 0 ? "" : " ").append(Integer.toHexString(p[0] & 0xFFFFFF));
        }
        return s.toString();
    }
}
