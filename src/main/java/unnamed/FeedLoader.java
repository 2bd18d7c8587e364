/*
 * Downloads a news feed with HTTP GET, parses it with NewsFeedParser, fetches each entry's image
 * and builds both a FeedList of rows and a NewsEntry per entry in the caller's Vector. run is the
 * entry point as a Runnable; open and fetchImage share the connection, inputStream and url fields,
 * so they must run one after another. Without a midlet the list replaces the section's first item;
 * with one it replaces the last page slot and updates the midlet's loaded and page counts. On
 * failure an error text is placed, or "Loading...." items are removed.
 */
package unnamed;

import WellaZo.RSSBaseMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

public class FeedLoader
    implements Runnable
{

    /**
     * Reused for the feed and then for every image fetch; each call overwrites them.
     */
    private HttpConnection connection;
    private InputStream inputStream;
    /**
     * Bytes of the last fetched image, or null when that fetch failed.
     */
    private byte[] imageData;
    /**
     * Holds the feed URL at first; run overwrites it with each entry's image URL.
     */
    private String url;
    PointerCanvas section;
    /**
     * Supplied by the caller; run appends one NewsEntry per parsed item.
     */
    Vector items;
    int sectionIndex;
    /**
     * Null for a first load; non-null switches run to paging mode.
     */
    RSSBaseMidlet midlet;

    public FeedLoader(int sectionIndex, PointerCanvas section, String url, Vector items)
    {
        connection = null;
        inputStream = null;
        this.section = section;
        this.sectionIndex = sectionIndex;
        this.url = url;
        this.items = items;
        midlet = null;
    }

    public FeedLoader(RSSBaseMidlet midlet, int sectionIndex, PointerCanvas section, String url, Vector items)
    {
        connection = null;
        inputStream = null;
        this.section = section;
        this.sectionIndex = sectionIndex;
        this.url = url;
        this.items = items;
        this.midlet = midlet;
    }

    public void run()
    {
        try {
        Vector vector;
        FeedList feedlist;
        feedlist = new FeedList("", Choice.EXCLUSIVE, AppContext.feedAttributes);
        open();
        // open leaves inputStream null on any failure; the "InitialNull" message lets the catch
        // block tell this case apart and, in paging mode, decrement the page count.
        if(inputStream == null)
        {
            if(connection != null) connection.close();
            throw new Exception("InitialNull");
        }
        vector = new NewsFeedParser().parseNewsItems(inputStream);
        inputStream.close();
        connection.close();
        // An empty feed goes to the branch that shows the "No More news" alert.
        if(vector.size() != 0) {
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
        {
            FeedEntry feedentry = (FeedEntry)enumeration.nextElement();
            // The url field is reused so fetchImage downloads this entry's image.
            url = feedentry.getImageUrl();
            fetchImage();
            Image image = null;
            // An entry whose image cannot be fetched or decoded keeps a null image and is still listed.
            if(imageData != null) {
                connection.close();
                try {
                    image = Image.createImage(imageData, 0, imageData.length);
                }
                catch(IllegalArgumentException ex) {
                }
            }
            String title = null;
            try {
                // Tags are stripped and the text re-decoded as UTF-8 from its default-encoding
                // bytes; any failure leaves the title null.
                title = new String(stripTags(feedentry.getTitle()).getBytes(), "utf-8");
            }
            catch(Exception ex) {
            }
            addItem(feedlist, title, image);
            items.addElement(new NewsEntry(feedentry.getLink(), title, feedentry.getDate(), image, feedentry.getBody()));
        }

        // First-load mode removes the item at position 1 of the section; an exception when there
        // is none is ignored.
        try
        {if(midlet == null) section.removeItem(sectionIndex, 1);}
        catch(Exception exception) { }
        if(midlet == null)
        {
        // "Load More" is added except for section "F", and for section "N" at index 7.
        if(!section.getPrimaryText().trim().equalsIgnoreCase("F") && (!section.getPrimaryText().trim().equalsIgnoreCase("N") || sectionIndex != 7))
                addMoreLink(feedlist, "Load More", null);
            section.setItem(sectionIndex, 0, feedlist);
            feedlist.scrollToIndex(feedlist.size() - 1, true);
            feedlist.setScrollOffset(0);
            // Focus moves to the new list only when the section's pointer is at this index.
            if(section.getPointer() == sectionIndex)
                section.setFocusIndex(0);

        } else
        if(midlet.getLoadedCount(section, sectionIndex) + 1 == midlet.getPageCount(section, sectionIndex)) {
        if(!section.getPrimaryText().trim().equalsIgnoreCase("N") || sectionIndex != 7)
              addMoreLink(feedlist, "Load More", null);
            // With three items the list replaces position 1 and position 2 is dropped; with two,
            // position 0 is replaced and position 1 dropped.
            if(section.getItemCount(sectionIndex) == 3)
            {
                section.setItem(sectionIndex, 1, feedlist);
                section.removeItem(sectionIndex, 2);
            } else
            if(section.getItemCount(sectionIndex) == 2)
            {
                section.setItem(sectionIndex, 0, feedlist);
                section.removeItem(sectionIndex, 1);
            }
            feedlist.scrollToIndex(feedlist.size() - 1, true);
            feedlist.setScrollOffset(0);
            midlet.incrementLoadedCount(section, sectionIndex);
        }
        } else
        {
            // No entries: the page count is lowered, the trailing item removed and a 3-second
            // alert shown.
            midlet.decrementPageCount(section, sectionIndex);
            TimedAlert timedalert = new TimedAlert("", "No More news for this section! ", null, AlertType.INFO, AppContext.alertAttributes);
            timedalert.setTimeout(3000);
            if(section.getItemCount(sectionIndex) == 3) section.removeItem(sectionIndex, 2); else
            if(section.getItemCount(sectionIndex) == 2) section.removeItem(sectionIndex, 1);
            midlet.getDisplayController().setCurrent(timedalert);
        }

        }catch(Exception exception1) {
        // Either may be null or already closed at this point, so errors here are ignored.
        try
        {inputStream.close(); connection.close();}
        catch(Exception exception2) { }
        TextItem textitem = new TextItem("", "Problem Fetching News!\nPlease Try again Later.", AppContext.errorAttributes);
        if(midlet == null) {

        // First-load mode shows the error text in place of the section's first item.
        section.setItem(sectionIndex, 0, textitem);
        } else
        {
            if("InitialNull".equalsIgnoreCase(exception1.getMessage()))
                midlet.decrementPageCount(section, sectionIndex);
            // Removes a position 0 or 1 item labelled "Loading...."; a missing item or null label
            // throws and is ignored.
            try
            {if(section.getItem(sectionIndex, 0).getLabel().equalsIgnoreCase("Loading....")) section.removeItem(sectionIndex, 0);}
            catch(Exception exception3) { }
            try
            {if(section.getItem(sectionIndex, 1).getLabel().equalsIgnoreCase("Loading....")) section.removeItem(sectionIndex, 1);}
            catch(Exception exception4) { }
        }

        }

        return;}
    /**
     * Callers detect failure through inputStream: any exception or a status other than 200 leaves
     * it null and closes the connection.
     */
    public void open()
    {
        try {
        connection = (HttpConnection)Connector.open(url);
        connection.setRequestMethod("GET");
        if(connection.getResponseCode() != 200) {
           throw new Exception();
        }
        inputStream = connection.openInputStream();
        }catch(Exception exception) {
            try {
            inputStream = null;if(connection != null) connection.close();
            }catch(IOException ioexception) {
            }
        }
        return;
    }

    /**
     * Reads the body in 1024-byte chunks; when a Content-Length is declared, a different byte
     * count counts as failure, e.g. declared 5000 but 4096 read gives null imageData. On success
     * the connection is left open and run closes it.
     */
    public void fetchImage()
    {
        try
        {
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod("GET");
            inputStream = connection.openInputStream();
            if(connection.getResponseCode() != 200)
                throw new Exception();
            long declaredLength = connection.getLength();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i;
            while((i = inputStream.read(buffer, 0, buffer.length)) != -1)
                received.write(buffer, 0, i);
            if(declaredLength >= 0 && received.size() != declaredLength)
                throw new Exception();
            imageData = received.toByteArray();

            inputStream.close();
            inputStream = null;
        }
        catch(Exception exception) {
            try {
                imageData = null; connection.close(); inputStream.close(); inputStream = null;
            }
            catch(Exception ex) {
                inputStream = null;
            }
        }
        return;}

    /**
     * Picks the row style from the section's primary-text letter, case-insensitively; any other
     * letter appends nothing.
     */
    public void addItem(FeedList entrylist, String s, Image image)
    {
        if(section.getPrimaryText().trim().equalsIgnoreCase("N"))
            entrylist.append(s, image, AppContext.newsStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("F"))
            entrylist.append(s, image, AppContext.financeStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("S"))
            entrylist.append(s, image, AppContext.sportStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("O"))
            entrylist.append(s, image, AppContext.otherStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("W"))
            entrylist.append(s, image, AppContext.womenStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("C"))
            entrylist.append(s, image, AppContext.motoringStyle);
    }

    /**
     * Same letter mapping as addItem, using the "Load More" styles.
     */
    public void addMoreLink(FeedList entrylist, String s, Image image)
    {
        if(section.getPrimaryText().trim().equalsIgnoreCase("N"))
            entrylist.append(s, image, AppContext.newsLoadMoreStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("F"))
            entrylist.append(s, image, AppContext.financeLoadMoreStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("S"))
            entrylist.append(s, image, AppContext.sportLoadMoreStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("O"))
            entrylist.append(s, image, AppContext.otherLoadMoreStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("W"))
            entrylist.append(s, image, AppContext.womenLoadMoreStyle);
        else
        if(section.getPrimaryText().trim().equalsIgnoreCase("C"))
            entrylist.append(s, image, AppContext.motoringLoadMoreStyle);
    }

    // Replaces each markup tag with a line break and "&nbsp;" with a space
    public String stripTags(String s)
    {
        // A null input yields an empty string.
        if(s == null)
            return new String("");
        int i = s.length();
        StringBuffer stringbuffer = new StringBuffer("");
        for(int j = 0; j < i; j++)
        {
            char c;
            // Everything from '<' through '>' becomes one newline, e.g. "a<b>c" gives "a\nc".
            if((c = s.charAt(j)) == '<')
            {
                for(; s.charAt(j) != '>'; j++);
                stringbuffer.append('\n');
            } else
            if(s.charAt(j) == '&' && s.charAt(j + 1) == 'n' && s.charAt(j + 2) == 'b' && s.charAt(j + 3) == 's' && s.charAt(j + 4) == 'p' && s.charAt(j + 5) == ';')
            {
                // Together with the loop increment this skips all six characters of "&nbsp;", e.g.
                // "x&nbsp;y" gives "x y".
                j += 5;
                stringbuffer.append(' ');
            } else
            {
                stringbuffer.append(c);
            }
        }

        return stringbuffer.toString();
    }
}
