/*
 * Immutable holder of the connection's Logger, which functions reach through
 * EvalContext.getConnection().
 */
package JalveRel;

/**
 * What a function may reach of the connection it runs on.
 */
public class ConnectionContext
{
    public ConnectionContext(Logger logger)
    {
        this.logger = logger;
    }

    public Logger getLogger()
    {
        return logger;
    }

    private final Logger logger;
}
