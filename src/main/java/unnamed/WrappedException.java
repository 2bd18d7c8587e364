package unnamed;

/**
 * WrappedException wraps an exception together with the parse position
 * at which it occurred.
 *
 */
class WrappedException extends BaseException {
    /**
     * Parse context associated with this exception.
     */
    private final ParseContext owner;

    /**
     * Creates a new wrapped exception.
     *
     * @param ctx the parse context where the exception occurred
     * @param message the exception message
     * @param cause the underlying exception that occurred
     */
    WrappedException(ParseContext ctx, String message, Exception cause) {
        // The line and column are copied from ctx when the exception is built, so later moves of
        // the context do not change them.
        super(message, cause, ctx.line, ctx.column);
        this.owner = ctx;
    }
}
