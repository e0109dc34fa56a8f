/*
 * Gives a non-null display message for any throwable, falling back to its class name.
 */
package JalveRel;

final class ErrorUtil
{
    private ErrorUtil()
    {
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    static String getMessage(Throwable error)
    {
        return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
    }
}
