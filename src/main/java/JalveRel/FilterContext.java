/*
 * Mutable holder shared by filters; result stays null until a filter assigns it.
 */
package JalveRel;

/**
 * The input columns that a filter reads from its source, and the result columns it sets.
 */
class FilterContext
{
    FilterContext(Object source, Column columns[])
    {
        this.source = source;
        this.columns = columns;
    }

    Object source;
    Column columns[];
    Column result[];
}
