/*
 * Holds one article's link, title, date, thumbnail and story text, all fixed in the constructor
 * and only read back through the getters.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded article of a section: its link, title, publication date, thumbnail and story text.
 */
public class NewsEntry
{
    private final String url;
    private final String title;
    private final String date;
    private final Image image;
    private final String description;

    /**
     * Stores each value as given, with no checks, so any field, the image included, may be null.
     */
    public NewsEntry(String url, String title, String date, Image image, String description)
    {
        this.url = url;
        this.title = title;
        this.date = date;
        this.image = image;
        this.description = description;
    }

    public String getUrl() { return url; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public Image getImage() { return image; }
    public String getDescription() { return description; }
}
