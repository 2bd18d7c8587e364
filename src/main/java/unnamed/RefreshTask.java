package unnamed;

import WellaZo.RSSBaseMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

/**
 * A delayed load of one tab of a section canvas. With a section feed, it starts a FeedLoader for
 * the tab on a new thread, as RSSBaseMidlet.startFeedThread does. With only a canvas, it loads the
 * user gallery (news tab 9): the entities at SectionTables.newsUrls[9] and their images; it hands
 * the articles to the midlet and lists their titles and images on the tab.
 */
public class RefreshTask extends TimerTask
{
    /**
     * Index of the user gallery tab among the news tabs; its URL is read from
     * SectionTables.newsUrls at this index.
     */
    private static final int GALLERY = 9;
    private final int pointer;
    private final PointerCanvas canvas;
    private final String url;
    private final Vector vector;
    private final RSSBaseMidlet midlet;

    public RefreshTask(int pointer, PointerCanvas canvas, String url, Vector vector, RSSBaseMidlet midlet)
    {
        this.pointer = pointer;
        this.canvas = canvas;
        this.url = url;
        this.vector = vector;
        this.midlet = midlet;
    }

    public RefreshTask(PointerCanvas canvas, RSSBaseMidlet midlet)
    {
        // No vector is passed, so run takes the gallery branch instead of starting a FeedLoader.
        this(GALLERY, canvas, SectionTables.newsUrls[GALLERY], null, midlet);
    }

    public void run()
    {
        // A vector marks a section feed. The loader gets its own thread, so the timer thread
        // returns at once instead of waiting on the fetch.
        if (vector != null) {
            Thread feedThread = new Thread(new FeedLoader(pointer, canvas, url, vector));
            feedThread.setPriority(Thread.MAX_PRIORITY);
            feedThread.start();
            return;
        }
        try {
            Vector articles = new NewsFeedParser().parseEntities(new ByteArrayInputStream(fetch(url)), midlet);
            // An empty entity list goes down the error path like a failed fetch, so the tab shows
            // the error text, not an empty list.
            if (articles.isEmpty()) {
                throw new IOException("no entities");
            }
            FeedList list = new FeedList("", Choice.EXCLUSIVE, AppContext.listStyle);
            for (int i = 0; i < articles.size(); i++) {
                Article article = (Article) articles.elementAt(i);
                // An article whose image cannot be fetched keeps a null image and is still listed.
                try {
                    byte[] data = fetch(article.getUrl());
                    article.setImage(Image.createImage(data, 0, data.length));
                } catch (Exception ignored) {
                }
                list.append(article.getTitle(), article.getImage(), AppContext.newsEntryStyle);
            }
            midlet.setArticles(articles);
            canvas.setItem(pointer, 0, list);
            // Focus moves only when the canvas still shows this tab, since the user may have
            // changed tabs during the fetch.
            if (canvas.getPointer() == pointer) {
                canvas.setFocusIndex(0);
            }
        } catch (Exception e) {
            // The articles stay unset, so moving onto the tab again retries.
            canvas.setItem(pointer, 0, new TextItem("", "Problem Fetching News!\nPlease Try again Later.", AppContext.errorAttributes));
        }
    }

    /** Returns the whole body of a GET of url; a status other than 200 throws. */
    static byte[] fetch(String url) throws IOException
    {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream inputStream = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            // The whole body is collected in memory in 1 KB reads until read returns -1.
            while ((read = inputStream.read(chunk, 0, chunk.length)) != -1) {
                body.write(chunk, 0, read);
            }
            inputStream.close();
            return body.toByteArray();
        } finally {
            // Runs on every path, including the throw for a status other than 200.
            connection.close();
        }
    }
}
