package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pull parser over a Reader that returns Tokens: start tags, end tags and text (whitespace-only
 * text is skipped). The lexing is handed on to kXML 2.
 */
public class ParseContext {
    private final Reader reader;
    private final KXmlParser parser = new KXmlParser();
    /** Position of the last token read. */
    int line;
    int column;

    public ParseContext(Reader reader) {
        this.reader = reader;
    }

    /** Starts parsing; reads nothing yet. */
    public void begin() throws IOException {
        try {
            // The input is only attached here; nothing is read until nextToken.
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new WrappedException(this, "cannot read input", e);
        }
    }

    /**
     * Reads the next token, which must have the given type and name, and the namespace unless ns
     * is null.
     */
    public Token expect(int type, String ns, String name) throws IOException {
        Token token = nextToken();
        // A null ns accepts any namespace. The name must match exactly and must not be null.
        if (token.getType() != type || !name.equals(token.getName())
                || (ns != null && !ns.equals(parser.getNamespace()))) {
            // Line and column are those of the token just read.
            throw new BaseException("expected <" + name + ">", null, line, column);
        }
        return token;
    }

    /** Returns the next token; the end of the document throws. */
    public Token nextToken() throws IOException {
        try {
            int type;
            // Whitespace-only text events are dropped, so a token is never blank text.
            while ((type = parser.next()) == XmlPullParser.TEXT && parser.isWhitespace()) {
            }
            line = parser.getLineNumber();
            column = parser.getColumnNumber();
            if (type == XmlPullParser.START_TAG) {
                // Only the local name is kept; the namespace is read only by expect, from the
                // parser.
                return new Token(line, null, new TagInfo(parser.getName()));
            } else if (type == XmlPullParser.END_TAG) {
                return new EndTagToken(line, new TagInfo(parser.getName()),
                        null, parser.getName());
            } else if (type == XmlPullParser.TEXT) {
                return new Token(line, parser.getText());
            }
        } catch (XmlPullParserException e) {
            throw new WrappedException(this, "malformed XML", e);
        }
        // next() returns no other event type except END_DOCUMENT, so only the end of input reaches
        // this.
        throw new BaseException("unexpected end of document", null, line, column);
    }
}
