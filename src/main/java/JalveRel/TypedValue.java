/*
 * Immutable pairing of a DataType with a value; the constructor stores both without checking that
 * they agree.
 */
package JalveRel;

/**
 * A value with its type.
 */
public class TypedValue
{
    public TypedValue(DataType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    public DataType getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    private final DataType type;
    private final Object value;
}
