/*
 * Base for named date ranges: subclasses supply a name plus typed start and end values, and share
 * the function context they were created with.
 */
package JalveRel;

/**
 * A named range of dates, such as THIS_QUARTER: from its start to its end.
 */
abstract class DateRangeFunction
{
    protected DateRangeFunction(FunctionContext context)
    {
        this.context = context;
    }

    public abstract String getName();

    public abstract TypedValue getStart();

    public abstract TypedValue getEnd();

    protected final FunctionContext context;
}
