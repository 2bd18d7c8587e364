package unnamed;

/**
 * One "newsitem" of a feed as NewsFeedParser reads it: headline, date, category, thumbnail URL,
 * article link, synopsis and story body.
 */
public class FeedEntry
{
    /**
     * Every field stays null until its setter runs. setHeadline sets what getTitle returns, and
     * setThumbnail what getImageUrl returns.
     */
    private String title;
    private String date;
    private String category;
    private String imageUrl;
    private String link;
    private String synopsis;
    private String body;

    public void setHeadline(String s) { title = s; }
    public void setDate(String s) { date = s; }
    public void setCategory(String s) { category = s; }
    public void setThumbnail(String s) { imageUrl = s; }
    public void setLink(String s) { link = s; }
    public void setSynopsis(String s) { synopsis = s; }
    public void setBody(String s) { body = s; }

    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getImageUrl() { return imageUrl; }
    public String getLink() { return link; }
    public String getBody() { return body; }
}
