/*
 * Prints each log line whose level is at or below the verbosity to one stream, written as the
 * code, a colon, then the formatted text.
 */
package JalveRel;

import java.io.PrintStream;

/**
 * Writes a connection's log lines whose level is within its verbosity.
 */
public class Logger
{
    public Logger(PrintStream out, int verbosity)
    {
        this.out = out;
        this.verbosity = verbosity;
    }

    public void log(int level, String code, String format, Object... args)
    {
        // With verbosity 3, levels 3 and below are printed and level 4 is dropped.
        if (level <= verbosity)
            out.println(code + ": " + Errors.format(format, args));
    }

    private final PrintStream out;
    private final int verbosity;
}
