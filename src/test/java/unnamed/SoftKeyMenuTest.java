package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Soft keys and the options menu, scroll arrows. */
public class SoftKeyMenuTest {

    @Test
    public void softKeysAndOptionsMenuRunTheScreensCommands() throws Exception {
        Emu.start(true);
        PhotoMenuItem main = Emu.home();
        assertEquals("Take Photo / Exit", Emu.labels(main)); // one menu command: on the left soft key
        Emu.openMenu(0);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof PointerCanvas));
        PointerCanvas news = (PointerCanvas) Emu.current();
        assertEquals("Options / Back", Emu.labels(news)); // Read, Previous, More News in the menu
        Container menu = (Container) Emu.field(news, "menuList");
        Emu.key(Emu.LEFT_SOFT);
        // While the menu is open the soft keys read Select and Cancel.
        assertEquals("Select / Cancel", Emu.labels(news));
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.UP);
        // DOWN, DOWN, UP from entry 0 leaves entry 1 focused.
        assertEquals(1, menu.getFocusIndex());
        Emu.key(Emu.RIGHT_SOFT); // Cancel
        assertEquals("Options / Back", Emu.labels(news)); // closed
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.LEFT_SOFT); // Select on Read: the screen's listener, the midlet, opens the article
        assertSame(Emu.field(Emu.midlet, "articleForm"), Emu.current());
        Emu.key(Emu.RIGHT_SOFT); // Back, the right command
        assertSame(news, Emu.current());
    }

    @Test
    public void focusedItemsCommandsReplaceThePreviousItemsAndItKeepsTheFocus() throws Exception {
        Emu.start(true);
        AbstractScreen screen = new AbstractScreen("", AppContext.formStyle, false) {
            protected String getScreenName() { return "form"; }
        };
        Item first = new Item(), second = new Item();
        CommandList firstCommands = new CommandList(), secondCommands = new CommandList();
        firstCommands.add(new MenuCommand("Edit", 1, 0));
        secondCommands.add(new MenuCommand("Open", 1, 0));
        // Commands set for a second item replace the first item's and move the focus to it.
        screen.setItemCommands(firstCommands, first);
        screen.setItemCommands(secondCommands, second);
        assertSame(second, screen.getFocusedItem());
        // No right command is set, so the right label is null.
        assertEquals("Open / null", Emu.labels(screen));
    }

    @Test
    public void listScrollsWithTheFocusAndItsArrowsFollow() throws Exception {
        Emu.start(true);
        final Emu.Recorder form = new Emu.Recorder();
        for (int i = 0; i < 12; i++) {
            // focusRank 1 makes each line focusable.
            form.append(new TextItem(null, "Line " + i, AppContext.bodyStyle) {{ focusRank = 1; }});
        }
        Emu.display().setCurrent(form);
        // Twelve lines overflow the screen: arrows shown, the up one hidden at the top, the down
        // one shown.
        assertTrue(Emu.waitFor(() -> arrows(form).equals("true false true")));
        final Container list = form.itemList;
        // Stops at the first focused line whose bottom goes past maxScroll, the first one that
        // makes the list scroll.
        while (list.focusedItem.posY + list.focusedItem.height <= list.maxScroll) {
            Emu.key(Emu.DOWN);
        }
        // it scrolls to the focused line; the arrows, in the softkey bar outside the region the
        // scrolling repaints, are painted again at its end
        final int w = Emu.display().getWidth(), h = Emu.display().getHeight();
        // The expected scroll offset; for example maxScroll 300 with a line at posY 290 and height
        // 20 gives -10.
        final int to = list.maxScroll - list.focusedItem.posY - list.focusedItem.height;
        assertTrue(Emu.waitFor(() -> form.painted(0, 0, w, h, to) && arrows(form).equals("true true true")));
        while (list.getFocusIndex() < 11) {
            Emu.key(Emu.DOWN);
        }
        // At the last line the list is scrolled by its whole overflow, maxScroll minus its height.
        final int end = list.maxScroll - list.height;
        assertTrue(Emu.waitFor(() -> form.painted(0, 0, w, h, end) && arrows(form).equals("true true false")));
    }

    /** Whether the arrows show, the up one, the down one. */
    private static String arrows(AbstractScreen s) throws Exception {
        return Emu.field(s, "showScrollArrows") + " " + Emu.field(s, "arrowUp") + " " + Emu.field(s, "arrowDown");
    }
}
