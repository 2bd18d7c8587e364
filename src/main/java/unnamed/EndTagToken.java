package unnamed;

/**
 * EndTagToken represents an end tag.
 *
 */
public class EndTagToken extends Token {
    /**
     * Information about the tag encoded in this token.
     */
    TagInfo tagInfo;
    
    /**
     * Text for the end tag, or empty if none.
     */
    String text;

    /** name of the end tag's target (as used in the source
     * document) */
    String name;

    /**
     * Creates an end tag token for the given tag.
     *
     * @param line the line where the end tag appears
     * @param tagInfo the tag definition associated with this end tag
     * @param text the text of the end tag, or <CODE>null</CODE> if none
     * @param name the name of the element ending
     */
    public EndTagToken(int line, TagInfo tagInfo, String text, String name) {
        // End tags carry no value for the superclass, so null is passed.
        super(line, null);
        this.tagInfo = tagInfo;
        // A null text is stored as "", so getText never returns null.
        this.text = (text != null) ? text : "";
        this.name = name;
    }

    /** Returns the type of an end tag */
    public int getType() {
        return END_TAG;
    }

    /** Returns the end tag's target name */
    public String getName() {
        return name;
    }

    /**
     * Returns the text contents of this end tag node.
     *
     * @return the text contents of this end tag node
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the tag info for this end tag node.
     *
     * @return the tag info for this end tag node
     */
    public TagInfo getTagInfo() {
        return tagInfo;
    }

    /**
     * Returns a string representation of this end tag node.
     *
     * @return a string representation of this end tag node
     */
    public java.lang.String toString() {
        // The name is printed as given, so a null name appears as "null".
        return new StringBuffer().append("").append("EndTag").append(" ").append("</").append(name).append(">").toString();
    }
}
