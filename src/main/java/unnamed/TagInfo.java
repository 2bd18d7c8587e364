package unnamed;

/**
 * The element a tag token opens or closes.
 */
public class TagInfo {
    /**
     * Returned by Token.getName for a start tag.
     */
    final String name;

    public TagInfo(String name) {
        this.name = name;
    }
}
