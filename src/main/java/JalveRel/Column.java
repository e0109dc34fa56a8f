/*
 * Immutable holder of one column name, used in column arrays by filters and query builders.
 */
package JalveRel;

/**
 * A column by name.
 */
public class Column
{
    public Column(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    private final String name;
}
