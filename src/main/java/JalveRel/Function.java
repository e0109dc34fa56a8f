/*
 * Base for SQL functions: subclasses implement evaluate and call checkArguments, which enforces
 * the argument-count range given at construction.
 */
package JalveRel;

/**
 * Base of the SQL functions that take a fixed range of arguments. sqlType is the java.sql.Types
 * code of the result.
 */
public abstract class Function
{
    protected Function(String name, int sqlType, int minArgs, int maxArgs)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /**
     * Refuses an argument count outside the function's range.
     */
    protected void checkArguments(Object args[])
        throws FunctionException
    {
        // A null array counts as zero arguments. With a range of 1 to 2 and three arguments, the
        // message is "NAME: It takes 1 to 2 arguments, not 3.", where NAME is the function's name.
        int count = args == null ? 0 : args.length;
        if (count < minArgs || count > maxArgs)
            throw new FunctionException(name, Errors.format("It takes {0} to {1} arguments, not {2}.",
                new Object[] {minArgs, maxArgs, count}));
    }

    protected boolean isNull(Object value)
    {
        return value == null;
    }

    public abstract Object evaluate(EvalContext context, Object args[])
        throws Exception;

    protected final String name;
    protected final int sqlType;
    private final int minArgs;
    private final int maxArgs;
}
