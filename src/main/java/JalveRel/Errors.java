/*
 * Builds FunctionExceptions from a source name and a pattern filled in by format, which
 * substitutes numbered placeholders by plain text replacement.
 */
package JalveRel;

/**
 * Builds the exceptions and messages that the engine raises.
 */
final class Errors
{
    private Errors()
    {
    }

    static FunctionException create(String source, String message, Object args[])
    {
        return new FunctionException(source, format(message, args));
    }

    /**
     * Puts args[i] in place of every {i}; nothing else in the text changes, quotes included.
     */
    static String format(String pattern, Object args[])
    {
        for (int x = 0; x < args.length; x++)
            pattern = pattern.replace("{" + x + "}", String.valueOf(args[x]));
        return pattern;
    }

    static String message(String text)
    {
        return text;
    }
}
