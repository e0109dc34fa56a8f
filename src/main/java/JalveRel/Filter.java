/*
 * One processing step applied to a FilterContext; it may throw any exception.
 */
package JalveRel;

/**
 * A step that reads a context's columns and may set its result columns.
 */
interface Filter
{
    public abstract void apply(FilterContext ctx)
        throws Exception;
}
