/*
 * Exercises the section canvases: the tab bar, an ad put in front of a tab's list, delayed tab
 * loading, reading an article, Load More paging, and the Previous and More News commands. canvas()
 * calls Emu.start(true) and then reads the named canvas field from the midlet. lists() reduces a
 * tab to its FeedLists, so ads and placeholders are ignored. sportTab opens Sport on one tab and
 * waits until it holds exactly one list. Several checks depend on timing: the two-second tab delay
 * and the time the alert stays up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sections and articles, through the main form, the section canvases and their keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SectionsTest {

    static PointerCanvas canvas(String name) throws Exception {
        Emu.start(true);
        return (PointerCanvas) Emu.field(Emu.midlet, name);
    }

    /** The lists on a tab, in order. */
    static Vector lists(BaseCanvas c, int tab) {
        // Each FeedList on the tab is collected in index order; MenuItems and other items are
        // skipped.
        Vector v = new Vector();
        for (int i = 0; i < c.getItemCount(tab); i++) {
            if (c.getItem(tab, i) instanceof FeedList) {
                v.addElement(c.getItem(tab, i));
            }
        }
        return v;
    }

    /** Opens Sport (main form entry 2) on the tab and waits for the tab's list. */
    static FeedList sportTab(final int tab) throws Exception {
        final PointerCanvas sport = canvas("sportMenu");
        Emu.openMenu(2);
        sport.setPointer(tab);
        // Exactly one list is required, so a duplicated list after an ad arrives would keep this
        // waiting.
        assertTrue(Emu.waitFor(() -> lists(sport, tab).size() == 1));
        return (FeedList) lists(sport, tab).elementAt(0);
    }

    /** The texts of the article form and its images ("img"), without its ads. */
    static String texts(PhotoMenuItem form) {
        String text = "";
        for (int i = 0; i < form.size(); i++) {
            Item item = form.getItem(i);
            // Non-menu IconItems count as images, giving "img|" with an icon and "none|" without
            // one. A title and a picture give "Title|img|".
            if (item instanceof IconItem && !(item instanceof MenuItem)) {
                text += ((IconItem) item).getIcon() != null ? "img|" : "none|";
            } else if (item instanceof TextItem && !(item instanceof IconItem)) {
                text += ((TextItem) item).getText() + "|";
            }
        }
        return text;
    }

    static void loadMore(FeedList list) {
        // The last entry of a paged list is "Load More".
        list.setSelectedIndex(list.size() - 1);
        Emu.key(Emu.FIRE);
    }

    @Test
    public void a_openSectionShowsTabsAndFirstHeadlinesOnce() throws Exception {
        final PointerCanvas sport = canvas("sportMenu");
        // Waits for the first list before opening Sport.
        assertTrue(Emu.waitFor(() -> sport.getItem(0, 0) instanceof FeedList));
        Emu.openMenu(2);
        assertSame(sport, Emu.current());
        Container bar = (Container) Emu.field(sport, "tabBar");
        assertEquals(9, bar.itemCount());
        assertEquals("Soccer", ((TextItem) bar.getItem(1)).getText());
        // the ad arrives in front and the list stays, once
        assertTrue(Emu.waitFor(() -> sport.getItem(0, 0) instanceof MenuItem));
        assertEquals(1, lists(sport, 0).size());
        FeedList list = (FeedList) lists(sport, 0).elementAt(0);
        // Three headlines plus the Load More entry.
        assertEquals(4, list.size());
        assertEquals("Cricket squad named for the summer tour", list.getString(2));
        assertTrue(list.getImage(2) != null);
        assertEquals("Load More", list.getString(3));
        // Load More pages on with the ad in front of the list
        loadMore(list);
        // The next page replaces the list rather than adding a second one, as the count of one
        // below shows.
        assertTrue(Emu.waitFor(() -> ((FeedList) lists(sport, 0).lastElement()).getString(0).startsWith("Local boxer")));
        assertEquals(1, lists(sport, 0).size());
        Emu.key(Emu.RIGHT_SOFT);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
        // each entry opens its own section; Finance's list has no Load More and stays beside the ad
        final PointerCanvas finance = canvas("financeMenu");
        assertTrue(Emu.waitFor(() -> finance.getItem(0, 0) instanceof FeedList));
        // Three entries and no Load More on Finance's first page.
        assertEquals(3, ((FeedList) finance.getItem(0, 0)).size());
        int[] entries = {3, 4, 6, 5};
        for (int i = 0; i < entries.length; i++) {
            if (i == 3) {
                // lets the other sections' ad fetches end before Finance's starts
                Thread.sleep(1500);
            }
            Emu.openMenu(entries[i]);
            // Each entry's primary text is compared with successive letters of "OWCF".
            assertEquals("OWCF".charAt(i) + "", ((AbstractScreen) Emu.current()).getPrimaryText().trim());
        }
        assertTrue(Emu.waitFor(() -> finance.getItem(0, 0) instanceof MenuItem));
        // Even without a Load More entry, Finance keeps one list next to its ad.
        assertEquals(1, lists(finance, 0).size());
    }

    @Test
    public void b_switchTabsLoadsTheTabStoppedOnAfterTwoSeconds() throws Exception {
        final PointerCanvas sport = canvas("sportMenu");
        Emu.openMenu(2);
        sport.setPointer(0);
        long start = System.currentTimeMillis();
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        assertEquals(2, sport.getPointer());
        // The tab the test passed through and the one it stopped on show an empty TextItem until
        // loading starts.
        assertEquals("", ((TextItem) sport.getItem(2, 0)).getText());
        assertTrue(Emu.waitFor(() -> sport.getItem(2, 0) instanceof FeedList));
        // The tab loads no earlier than about two seconds after the moves began (1900 ms allows
        // for timer slack).
        assertTrue(System.currentTimeMillis() - start >= 1900);
        // Tab 1 was only passed through, so its feed vector is never filled.
        assertTrue(Emu.vectors("sportVectors")[1].isEmpty());
        Emu.key(Emu.LEFT);
        assertEquals(1, sport.getPointer());
        // the news gallery tab, which has no feed vector, is reached like any other
        PointerCanvas news = canvas("mainMenu");
        Emu.openMenu(0);
        news.setPointer(8);
        Emu.key(Emu.RIGHT);
        assertEquals(9, news.getPointer());
    }

    @Test
    public void c_readArticleThenBackToTheSameTab() throws Exception {
        FeedList list = sportTab(4);
        list.setSelectedIndex(1);
        Emu.key(Emu.FIRE);
        final PhotoMenuItem article = (PhotoMenuItem) Emu.current();
        String expected = "Marathon record falls on a cool morning|12/11/2026 10:10AM:|img|\nThe course record lasted ten "
                + "years. The new time is 2:08:41.\nThe winner said the crowd \"carried\" her.|";
        // the ads arrive at the top meanwhile
        Emu.waitFor(() -> texts(article).equals(expected));
        assertEquals(expected, texts(article));
        Emu.key(Emu.RIGHT_SOFT);
        assertSame(canvas("sportMenu"), Emu.current());
        // Back returns to Sport with tab 4 still selected.
        assertEquals(4, canvas("sportMenu").getPointer());
    }

    @Test
    public void d_loadMoreShowsNextPagesThenNoMoreNews() throws Exception {
        final PointerCanvas sport = canvas("sportMenu");
        FeedList list = sportTab(5);
        // The press and the check of the "Loading...." label on item 1 of tab 5 run inside a block
        // synchronized on the midlet.
        synchronized (Emu.midlet) {
            loadMore(list);
            assertEquals("Loading....", sport.getItem(5, 1).getLabel());
        }
        assertTrue(Emu.waitFor(() -> ((FeedList) sport.getItem(5, 0)).getString(0).startsWith("Local boxer")));
        loadMore((FeedList) sport.getItem(5, 0));
        // The third page has two entries.
        assertTrue(Emu.waitFor(() -> ((FeedList) sport.getItem(5, 0)).size() == 2));
        loadMore((FeedList) sport.getItem(5, 0));
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof TimedAlert));
        assertEquals("No More news for this section! ", ((TextItem) Emu.field(Emu.current(), "textItem")).getText());
        long shown = System.currentTimeMillis();
        assertTrue(Emu.waitFor(() -> Emu.current() == sport));
        // The alert stays at least 2.5 seconds before Sport returns.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        // After "No More news", tab 5 is back to one list showing its first page, and three pages
        // were counted.
        assertEquals(1, sport.getItemCount(5));
        assertEquals("Cycling tour route unveiled", ((FeedList) sport.getItem(5, 0)).getString(0));
        assertEquals(3, SectionTables.sportPageCounts[5]);
    }

    @Test
    public void e_previousAndMoreNewsFromTheOptionsMenu() throws Exception {
        String[] names = {"mainMenu", "financeMenu", "sportMenu", "otherMenu", "womenMenu", "motoringMenu"};
        for (int i = 0; i < names.length; i++) {
            // Each section canvas's command list must contain both the Previous and the More News
            // command.
            CommandList commands = (CommandList) Emu.field(canvas(names[i]), "commandList");
            assertTrue(commands.contains(Emu.midlet.previousCommand) && commands.contains(Emu.midlet.moreNewsCommand));
        }
        PointerCanvas sport = canvas("sportMenu");
        FeedList list = sportTab(6);
        loadMore(list);
        assertTrue(Emu.waitFor(() -> ((FeedList) sport.getItem(6, 0)).getString(0).startsWith("Local boxer")));
        // options menu: Read, Previous, More News
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        FeedList first = (FeedList) lists(sport, 6).lastElement();
        assertEquals(3, first.size());
        assertEquals("Home side wins derby in extra time", first.getString(0));
        // Options, then DOWN twice and Select, chooses More News, which pages forward again.
        Emu.key(Emu.LEFT_SOFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.LEFT_SOFT);
        assertEquals("Local boxer earns title shot", ((FeedList) lists(sport, 6).lastElement()).getString(0));
        assertEquals(1, lists(sport, 6).size());
        // From the second page, two Previous commands end on the main form.
        Emu.midlet.onCommand(Emu.midlet.previousCommand, sport);
        Emu.midlet.onCommand(Emu.midlet.previousCommand, sport);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
    }
}
