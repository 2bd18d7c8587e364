package unnamed;

import WellaZo.RSSBaseMidlet;

/**
 * Fetches an image tag (a link around an image) and its image on its own thread, then places the
 * ad as a MenuItem the way AdFetcher does, either at the top of a PhotoMenuItem or into a
 * PointerCanvas page, depending on indicator.
 */
public class ImageTag implements Runnable {
    private final String tagUrl;
    private final NewsFeedParser parser;
    private RSSBaseMidlet midlet;
    private boolean indicator;
    private String link;
    private String source;
    private String alt;

    public ImageTag(String url, NewsFeedParser in) {
        tagUrl = url;
        parser = in;
        // True means the next displayed item is a PointerCanvas; false means a PhotoMenuItem.
        indicator = true;
    }

    public void setMidlet(RSSBaseMidlet midlet) {
        this.midlet = midlet;
    }

    public void setCreative(boolean indicator) {
        this.indicator = indicator;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    /**
     * The target item is read from the display controller before any network access. Any failure
     * places nothing.
     */
    public void run() {
        try {
            // The target item is taken before the network fetch. If the display's next item is not
            // of the type indicator names, the cast throws ClassCastException, caught below, and
            // nothing is placed.
            PhotoMenuItem currItem = null;
            PointerCanvas curr = null;
            int currentIndex = -1;
            if (!indicator) {
                currItem = (PhotoMenuItem) midlet.getDisplayController().nextItem();
            } else {
                curr = (PointerCanvas) midlet.getDisplayController().nextItem();
                // The index is the pointer at the start, not at placement time.
                currentIndex = curr.getPointer();
            }
            // The platform is appended to the tag URL as AdFetcher does.
            byte[] tag = RefreshTask.fetch(tagUrl + "&ua=" + System.getProperty("microedition.platform"));
            // Link, source and alt are read from this object once parsing returns; any left unset
            // stay null.
            parser.parseImageTag(new String(tag, "UTF-8"), this);
            AdFetcher ad = new AdFetcher();
            ad.setClickThroughUrl(link);
            ad.setImageUrl(source);
            ad.setAltText(alt);
            ad.setMidlet(midlet);
            ad.loadImage();
            if (!indicator) {
                ad.applyRow(currItem);
            } else {
                ad.applyItem(curr, currentIndex);
            }
        } catch (Exception ex) {
            // Any Exception, from the cast, the fetch, parsing or placing, ends the run with
            // nothing placed.
            ex.printStackTrace();
        }
    }
}
