/*
 * Shared stateless converter: asString maps null to a fallback, and convert turns a DateTime into
 * a Timestamp at the same instant.
 */
package JalveRel;

import java.sql.Timestamp;

/**
 * Converts values between the engine's types and JDBC's.
 */
public class Converter
{
    private static final Converter DEFAULT = new Converter();

    public static Converter getDefault()
    {
        return DEFAULT;
    }

    public static String asString(Object value, String fallback)
    {
        return value == null ? fallback : value.toString();
    }

    public Timestamp convert(DateTime value)
    {
        return new Timestamp(value.calendar.getTimeInMillis());
    }
}
