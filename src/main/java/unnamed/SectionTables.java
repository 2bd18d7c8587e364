/*
 * Builds the per-section lookup tables once, at class load, from a single base string: each URL
 * array has one entry per tab, and the page and loaded counters start every tab at 1. Static
 * initialisers run in source order, so the URL arrays exist before the static block replaces news
 * entry 9. The counter arrays are public and not final, so any caller can read and change a tab's
 * count in place.
 */
package unnamed;

/**
 * Tab names, feed URLs and paging counters of the six sections (news, finance, sport, other,
 * women, motoring). A feed URL ends in "?page=" so that the page number can be appended. News tab
 * 9 is the user gallery, whose entities are read from newsUrls[9]. Page and loaded counts start at
 * page 1.
 */
public class SectionTables
{
    private static final String FEEDS = "http://feeds.acme-daily.example/";

    public static final String[] newsSections = {"Top Stories", "Local", "World", "Politics", "Business",
        "Technology", "Science", "Most Read", "Opinion", "User Gallery"};
    public static final String[] financeSections = {"Markets", "Economy", "Companies", "Currencies",
        "Commodities"};
    public static final String[] sportSections = {"Headlines", "Soccer", "Rugby", "Cricket", "Tennis",
        "Golf", "Motorsport", "Athletics", "Cycling"};
    public static final String[] otherSections = {"Headlines", "Movies", "Music", "TV", "Celebrity",
        "Books"};
    public static final String[] womenSections = {"Fashion", "Beauty", "Health", "Relationships",
        "Food"};
    public static final String[] motoringSections = {"News", "New Cars", "Reviews", "Used Cars",
        "Bikes", "Trucks", "Classics", "Racing", "Tips"};

    /**
     * Each count matches the length of the section-name array above it, so one tab index selects
     * both the name and the URL.
     */
    public static final String[] newsUrls = urls("news", 10);
    public static final String[] financeUrls = urls("finance", 5);
    public static final String[] sportUrls = urls("sport", 9);
    public static final String[] otherUrls = urls("other", 6);
    public static final String[] womenUrls = urls("women", 5);
    public static final String[] motoringUrls = urls("motoring", 9);

    static {
        // urls gave this entry the "?page=" suffix; the replacement has none, and RefreshTask's
        // gallery constructor fetches it as it stands.
        newsUrls[9] = FEEDS + "gallery/entities";
    }

    public static int[] newsPageCounts = ones(10);
    public static int[] financePageCounts = ones(5);
    public static int[] sportPageCounts = ones(9);
    public static int[] otherPageCounts = ones(6);
    public static int[] womenPageCounts = ones(5);
    public static int[] motoringPageCounts = ones(9);

    public static int[] newsLoadedCounts = ones(10);
    public static int[] financeLoadedCounts = ones(5);
    public static int[] sportLoadedCounts = ones(9);
    public static int[] otherLoadedCounts = ones(6);
    public static int[] womenLoadedCounts = ones(5);
    public static int[] motoringLoadedCounts = ones(9);

    private static String[] urls(String section, int count)
    {
        String[] urls = new String[count];
        for (int i = 0; i < count; i++) {
            // For example, urls("sport", 9) sets entry 2 to the base plus "rss/sport/2?page=", and
            // a caller appends the page number.
            urls[i] = FEEDS + "rss/" + section + "/" + i + "?page=";
        }
        return urls;
    }

    private static int[] ones(int count)
    {
        int[] counts = new int[count];
        for (int i = 0; i < count; i++) {
            counts[i] = 1;
        }
        return counts;
    }
}
