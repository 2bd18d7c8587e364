package unnamed;

import java.io.IOException;

/**
 * A parse failure, with the position where it occurred and the exception that caused it, if any.
 */
public class BaseException extends IOException {
    public BaseException(String message, Exception cause, int line, int column) {
        super(message + " at line " + line + ", column " + column
                + (cause != null ? ": " + cause : ""));
    }
}
