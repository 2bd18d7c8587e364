package unnamed;

/**
 * A token of a ParseContext: a start tag (type 64) naming its TagInfo, or a piece of text (type
 * 4) carrying its value. End tags are EndTagTokens (type 16).
 */
public class Token {
    public static final int TEXT = 4;
    /**
     * getType here never returns this value. Only EndTagTokens carry it.
     */
    public static final int END_TAG = 16;
    public static final int START_TAG = 64;

    /** Line where the token appears. */
    final int line;
    /** Text of a text token, null for tags. */
    final String value;
    /** Tag of a start tag token. */
    final TagInfo tag;

    /** Creates a text token; a null value is used by end tags. */
    public Token(int line, String value) {
        // Without a tag, the token's type is TEXT.
        this(line, value, null);
    }

    /** Creates a start tag token when tag is not null. */
    Token(int line, String value, TagInfo tag) {
        this.line = line;
        this.value = value;
        this.tag = tag;
    }

    public int getType() {
        // The type is worked out from whether a tag is present, not stored.
        return tag != null ? START_TAG : TEXT;
    }

    /** Returns the tag name, or null for text. */
    public String getName() {
        return tag != null ? tag.name : null;
    }

    /** Returns the text of a text token, or null for a tag. */
    public String getValue() {
        return value;
    }
}
