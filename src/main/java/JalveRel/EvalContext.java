/*
 * Immutable holder of the ConnectionContext handed to Function.evaluate, through which a function
 * reaches the logger.
 */
package JalveRel;

/**
 * The context that a function is evaluated in.
 */
public class EvalContext
{
    public EvalContext(ConnectionContext connection)
    {
        this.connection = connection;
    }

    public ConnectionContext getConnection()
    {
        return connection;
    }

    private final ConnectionContext connection;
}
