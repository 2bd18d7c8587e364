package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import standin.StandInServer;

/** NewsFeedParser's rules and FeedLoader's branches against the stand-in server. */
public class FeedPartsTest {

    static Vector parse(String xml) throws IOException {
        return new NewsFeedParser().parseNewsItems(new ByteArrayInputStream(xml.getBytes()));
    }

    /** The "Loading...." gauge that loadMoreArticles appends. */
    static Animator loading() {
        Animator a = new Animator(null, false, -1, 2, null);
        a.setText("Loading....");
        return a;
    }

    @Test
    public void parserReadsItemFieldsSkipsUnknownElementsAndStopsAtThePackageEnd() throws Exception {
        // In one document: a newsitem nested in an unknown element is skipped, an unknown child is
        // ignored, alternative element names fill the same fields, and a second package after the
        // first one's end is not read.
        Vector items = parse("<newspackage><promo><newsitem><headline>no</headline></newsitem></promo>"
                + "<newsitem><headline>H</headline><publicationdate>D</publicationdate><category>C</category>"
                + "<thumbnailURL>T</thumbnailURL><articlelink>L</articlelink><synopsis>S</synopsis>"
                + "<story>&lt;p&gt;B</story><extra>x</extra></newsitem>"
                + "<newsitem><storyThumbImage>T2</storyThumbImage><uri>U2</uri><body>B2</body></newsitem>"
                + "</newspackage><newspackage>");
        assertEquals(2, items.size());
        FeedEntry e = (FeedEntry) items.elementAt(0);
        // The escaped story text comes back unescaped as "<p>B".
        assertEquals("H D C T L S <p>B", e.getTitle() + " " + e.getDate() + " " + Emu.field(e, "category") + " "
                + e.getImageUrl() + " " + e.getLink() + " " + Emu.field(e, "synopsis") + " " + e.getBody());
        e = (FeedEntry) items.elementAt(1);
        assertEquals("T2 U2 B2", e.getImageUrl() + " " + e.getLink() + " " + e.getBody());
        assertEquals(0, parse("<newspackage/>").size());
        try {
            parse("<newspackage><newsitem><headline>H</headline></newsitem>");
            fail("a package without its end is read past the end of the document");
        } catch (IOException expected) {
        }
    }

    @Test
    public void feedLoaderEmptyPageAndFailedFetchRestoreTheTab() throws Exception {
        Emu.start(true);
        final PointerCanvas women = (PointerCanvas) Emu.field(Emu.midlet, "womenMenu");
        Emu.display().setCurrent(women);
        Vector vector = Emu.vectors("womenVectors")[4];
        String url = SectionTables.womenUrls[4];
        // empty page: the page count steps back, "Loading...." goes, the notice shows for 3 s
        women.clearItems(4);
        women.setItem(4, new TextItem("", "", null));
        women.setItem(4, loading());
        SectionTables.womenPageCounts[4] = 9;
        new FeedLoader(Emu.midlet, 4, women, url + "9", vector).run();
        assertEquals(8, SectionTables.womenPageCounts[4]);
        assertEquals(1, women.getItemCount(4));
        assertTrue(Emu.current() instanceof TimedAlert);
        // Three seconds is the alert timeout for an empty page.
        assertEquals(3000, Emu.field(Emu.current(), "timeout"));
        // The alert is replaced by hand so each failure case below starts on the canvas.
        Emu.display().setCurrent(women);
        // failed open (404, or no connection at all): the count steps back; a failed read (an
        // image, not XML) keeps it
        String[] urls = {"http://feeds.acme-daily.example/rss/none/4?page=9",
            "http://feeds.acme-daily.example/thumbs/women1.png", "nosuchscheme://feeds.acme-daily.example/rss/women/4"};
        for (int i = 0; i < urls.length; i++) {
            women.setItem(4, loading());
            SectionTables.womenPageCounts[4] = 9;
            new FeedLoader(Emu.midlet, 4, women, urls[i], vector).run();
            // Entry 1 opens but does not parse, so only it keeps page 9; entries 0 and 2 step back
            // to 8.
            assertEquals(urls[i], i == 1 ? 9 : 8, SectionTables.womenPageCounts[4]);
            assertEquals(1, women.getItemCount(4));
            // No failure adds anything to the tab's feed vector.
            assertTrue(vector.isEmpty());
            assertSame(women, Emu.current());
        }
        // without the midlet, a failure shows the error in the tab's place
        new FeedLoader(4, women, urls[0], vector).run();
        // The message matches the one RefreshTask shows for a failed gallery load.
        assertEquals("Problem Fetching News!\nPlease Try again Later.", ((TextItem) women.getItem(4, 0)).getText());
    }

    @Test
    public void feedLoaderListsAnEntryWhoseImageDoesNotDecode() throws Exception {
        Emu.start(true);
        File feeds = new File("target/test-data/feeds");
        feeds.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(feeds, "women.xml"));
        out.write(("<newspackage><newsitem><headline>H</headline><publicationdate>D</publicationdate>"
                + "<thumbnailURL>http://m.acme-daily.example/page.html</thumbnailURL></newsitem></newspackage>")
                .getBytes());
        out.close();
        // The server is restarted so that it picks up the standin.data property and serves the
        // feed file written above.
        StandInServer.stop();
        System.setProperty("standin.data", "target/test-data");
        StandInServer.start(Emu.port);
        try {
            PointerCanvas women = (PointerCanvas) Emu.field(Emu.midlet, "womenMenu");
            // A fresh vector leaves the midlet's own women vector untouched.
            new FeedLoader(4, women, SectionTables.womenUrls[4] + "1", new Vector()).run();
            FeedList list = (FeedList) women.getItem(4, 0);
            assertEquals("H", list.getString(0));
            // The thumbnail URL returns a page, not an image, so decoding fails and the entry is
            // still listed with a null image.
            assertNull(list.getImage(0));
        } finally {
            // The finally block brings back the default server even when an assertion fails, so
            // later tests in this JVM see the usual feeds.
            StandInServer.stop();
            System.clearProperty("standin.data");
            StandInServer.start(Emu.port);
        }
    }
}
