package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A user gallery entity: its blurb (the title), caption (the description), image URL and id,
 * and the image once fetched.
 */
public class Article
{
    /**
     * The getters use the gallery terms: getTitle returns blurb and getDescription returns
     * caption. id has a setter only.
     */
    private String blurb;
    private String caption;
    private String url;
    private String id;
    private Image image;

    public void setBlurb(String s) { blurb = s; }
    public void setCaption(String s) { caption = s; }
    public void setUrl(String s) { url = s; }
    public void setId(String s) { id = s; }
    public void setImage(Image img) { image = img; }

    public String getTitle() { return blurb; }
    public String getDescription() { return caption; }
    public String getUrl() { return url; }
    public Image getImage() { return image; }
}
