/*
 * Tests the services list, the news ad, the image-tag ad, and the parser's ad and attribute rules,
 * against one MIDlet started once for the class. The tests run in name order and share screen
 * state: b_ leaves the news canvas on tab 1, and c_ starts from there. z_ ends the MIDlet, so it
 * must come last. Click-throughs are checked by polling Emu.requests() for the expected URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The services list, the news ad and the image-tag ad; the last test ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesAdsTest {

    /**
     * The click-through URLs the news ad and the image-tag ad are expected to carry and request.
     */
    static final String DART_CLICK = "http://m.acme-daily.example/ads/click?k=YOUR_AD_UNIT_ID";
    static final String TAG_CLICK = "http://m.acme-daily.example/ads/click?apid=YOUR_APP_ID&from=mm";

    @BeforeClass
    public static void start() throws Exception {
        Emu.start(true);
        Emu.requests();
    }

    static boolean adAt(final PointerCanvas c, final int tab) throws Exception {
        // An ad shows up as a MenuItem at index 0 of the tab.
        return Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.getItem(tab, 0) instanceof MenuItem;
            }
        });
    }

    static boolean requested(final String url) throws Exception {
        return Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Emu.requests().contains(url);
            }
        });
    }

    @Test
    public void a_servicesListGamesAndSendPhotos() throws Exception {
        Emu.openMenu(7);
        PhotoMenuItem services = (PhotoMenuItem) Emu.field(Emu.midlet, "servicesForm");
        assertSame(services, Emu.current());
        assertEquals("Services", ((TextItem) services.getItem(0)).getText());
        FeedList list = (FeedList) services.getFocusedItem();
        // Eleven entries, each with an icon.
        assertEquals(11, list.size());
        for (int i = 0; i < 11; i++) {
            assertTrue(list.getImage(i) != null);
        }
        assertEquals("Weather", list.getString(0));
        assertEquals("Acme Daily on Twitter", list.getString(10));
        assertEquals(0, list.getSelectedIndex());
        list.setSelectedIndex(6);
        Emu.key(Emu.FIRE);
        // Entry 6 leaves the services list current.
        assertSame(services, Emu.current());
        list.setSelectedIndex(7);
        Emu.key(Emu.FIRE);
        assertSame(Emu.field(Emu.midlet, "photoForm"), Emu.current());
        assertEquals("po", ((PhotoMenuItem) Emu.current()).getPrimaryText().trim());
    }

    @Test
    public void b_sectionAndTabGetTheAdWhichOpensItsLink() throws Exception {
        Emu.openMenu(0);
        final PointerCanvas news = (PointerCanvas) Emu.current();
        assertTrue(adAt(news, 0));
        MenuItem ad = (MenuItem) news.getItem(0, 0);
        assertEquals(DART_CLICK, Emu.field(ad, "link"));
        assertEquals("Ad YOUR_AD_UNIT_ID", ad.getText());
        // The ad icon must be 120 pixels wide.
        assertEquals(120, ad.getIcon().getWidth());
        news.setFocusIndex(0);
        Emu.key(Emu.FIRE);
        assertTrue(requested(DART_CLICK));
        // Following the news ad's link keeps this MIDlet running, unlike the service entry in z_.
        assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
        // a tab gets the ad when it is opened with its articles loaded
        Emu.key(Emu.RIGHT);
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getItem(1, 0) instanceof FeedList;
            }
        }));
        // Leaving tab 1 and coming back, now that its articles are loaded, is what puts the ad in
        // front.
        Emu.key(Emu.LEFT);
        Emu.key(Emu.RIGHT);
        assertTrue(adAt(news, 1));
    }

    @Test
    public void c_articleGetsTheNewsAdAndTheImageTagAd() throws Exception {
        // LEFT returns to tab 0, DOWN moves past the ad to the list, and FIRE opens an article.
        Emu.key(Emu.LEFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        final PhotoMenuItem article = (PhotoMenuItem) Emu.field(Emu.midlet, "articleForm");
        assertSame(article, Emu.current());
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return article.getItem(0) instanceof MenuItem && article.getItem(1) instanceof MenuItem;
            }
        }));
        // The two ads can arrive in either order, so the tag ad's index is found from its link.
        int tag = TAG_CLICK.equals(Emu.field(article.getItem(0), "link")) ? 0 : 1;
        MenuItem tagAd = (MenuItem) article.getItem(tag);
        assertEquals(DART_CLICK, Emu.field(article.getItem(1 - tag), "link"));
        assertEquals("Sponsored by YOUR_APP_ID: see more?", tagAd.getText());
        assertTrue(tagAd.getIcon() != null);
        article.setFocusIndex(tag);
        Emu.key(Emu.FIRE);
        assertTrue(requested(TAG_CLICK));
    }

    @Test
    public void d_parseAdCreativeRules() throws Exception {
        NewsFeedParser parser = new NewsFeedParser();
        AdFetcher ad = new AdFetcher();
        // the first byte is dropped; fields outside MobileCreative and after its end are not read
        parser.parseAdCreative(new ByteArrayInputStream(("x<r><AltText>outside</AltText><MobileCreative>"
                + "<Text>t</Text><Url>u</Url><ClickThroughUrl>c</ClickThroughUrl>"
                + "</MobileCreative><Text>after</Text></r>").getBytes()), ad);
        assertEquals("c", Emu.field(ad, "clickThroughUrl"));
        assertEquals("u", Emu.field(ad, "imageUrl"));
        // AltText outside MobileCreative stays unset, while Text inside it is kept and the later
        // Text is ignored.
        assertNull(Emu.field(ad, "altText"));
        assertEquals("t", Emu.field(ad, "text"));
        // malformed XML keeps what was read before it, and throws nothing
        ad = new AdFetcher();
        parser.parseAdCreative(new ByteArrayInputStream(
                "\n<MobileCreative><Url>u</Url><Text>t</Oops>".getBytes()), ad);
        assertEquals("u", Emu.field(ad, "imageUrl"));
        assertNull(Emu.field(ad, "clickThroughUrl"));
        ad = new AdFetcher();
        // Because the first byte is dropped, this input loses its leading '<'. The opening tag is
        // then broken and no Url is read.
        parser.parseAdCreative(new ByteArrayInputStream("<MobileCreative><Url>u</Url></MobileCreative>"
                .getBytes()), ad);
        assertNull(Emu.field(ad, "imageUrl"));
    }

    @Test
    public void e_parseImageTagAndExtractAttributeRules() throws Exception {
        NewsFeedParser parser = new NewsFeedParser();
        ImageTag tag = new ImageTag("http://x/?a=1", parser);
        parser.parseImageTag("<a href=\"http://l/?a=1&amp;b=2\"><img src=\"http://s/i.png?x=1&amp;y=2\""
                + " alt=\"Why+not%3F+Now%3F\"/></a>", tag);
        // "&amp;" is decoded to "&" in both the link and the source.
        assertEquals("http://l/?a=1&b=2", Emu.field(tag, "link"));
        assertEquals("http://s/i.png?x=1&y=2", Emu.field(tag, "source"));
        // The alt text is URL-decoded: "+" becomes a space and "%3F" becomes "?".
        assertEquals("Why not? Now?", Emu.field(tag, "alt"));
        // The first "src=" found is the one inside "datasrc=", so "d" is returned.
        assertEquals("d", parser.extractAttribute("<img datasrc=\"d\" src=\"s\"/>", "src"));
        // An unclosed quote gives null, as do a missing attribute and null input.
        assertNull(parser.extractAttribute("<img src=\"open/>", "src"));
        assertNull(parser.extractAttribute("<img src=\"s\"/>", "href"));
        assertNull(parser.extractAttribute(null, "src"));
        // Every occurrence is replaced, not only the first.
        assertEquals("a-b-", parser.replaceAll("aXbX", "X", "-"));
    }

    @Test
    public void z_serviceEntryOpensItsUrlAndEndsTheMidlet() throws Exception {
        Emu.openMenu(7);
        FeedList list = (FeedList) ((PhotoMenuItem) Emu.current()).getFocusedItem();
        // Entry 9 opens its URL in the browser and the MIDlet then ends.
        list.setSelectedIndex(9);
        Emu.key(Emu.FIRE);
        assertTrue(requested("http://www.facebook.com/pages/AcmeDaily/1000000000"));
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != Emu.midlet;
            }
        }));
        // endSession is the last Analytics call.
        assertEquals("endSession", Analytics.calls.lastElement());
    }
}
