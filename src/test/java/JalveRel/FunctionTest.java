/*
 * Unit tests for several SQL functions, checking normal results, null handling, and the
 * FunctionException thrown for missing or extra arguments.
 */
package JalveRel;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.time.LocalDate;
import org.junit.Test;

public class FunctionTest
{
    @Test
    public void absOfText()
        throws Exception
    {
        assertEquals("2.5", new AbsFunction().evaluate("-2.5", new String[0]));
        // Text that is not a number gives "0" rather than an error.
        assertEquals("0", new AbsFunction().evaluate("abc", new String[0]));
    }

    @Test
    public void padCentresText()
        throws Exception
    {
        // Width 5 leaves 3 pad characters around "ab", 2 on the left and 1 on the right. Without a
        // pad character, spaces are used.
        assertEquals("**ab*", new PadFunction().evaluate("ab", new String[] {"5", "*"}));
        assertEquals("  ab ", new PadFunction().evaluate("ab", new String[] {"5"}));
        try
        {
            // Without a width the call must throw, with a message naming PadFunction.
            new PadFunction().evaluate("ab", new String[0]);
            fail();
        }
        catch (FunctionException ex)
        {
            assertTrue(ex.getMessage().contains("PadFunction"));
        }
    }

    @Test
    public void octetLengthCountsUtf8Bytes()
        throws Exception
    {
        OctetLengthFunction f = new OctetLengthFunction();
        // é takes two UTF-8 bytes, so five characters count as 6 bytes.
        assertEquals(6, f.evaluate(null, new Object[] {"h\u00e9llo"}));
        assertNull(f.evaluate(null, new Object[] {null}));
        try
        {
            f.evaluate(null, new Object[] {"a", "b"});
            fail();
        }
        catch (FunctionException expected)
        {
        }
    }

    @Test
    public void strToDateParsesByFormat()
        throws Exception
    {
        StrToDateFunction f = new StrToDateFunction();
        DateTime day = (DateTime)f.evaluate(null, new Object[] {"2024-03-05", "yyyy-MM-dd"});
        // A date read with a matching format converts to a Timestamp at midnight, while a format
        // that does not match gives null.
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), Converter.getDefault().convert(day));
        assertNull(f.evaluate(null, new Object[] {"05/03/2024", "yyyy-MM-dd"}));
    }

    @Test
    public void thisQuarterRange()
    {
        LocalDate today = LocalDate.now();
        // This is the first month of the current quarter; for May, (5 - 1) / 3 * 3 + 1 = 4, which
        // is April. The end is the first day of the next quarter.
        LocalDate start = LocalDate.of(today.getYear(), (today.getMonthValue() - 1) / 3 * 3 + 1, 1);
        QuarterDateFunction f = new QuarterDateFunction(new FunctionContext());
        assertEquals(DataType.DATETIME, f.getStart().getType());
        assertEquals(Timestamp.valueOf(start.atStartOfDay()), f.getStart().getValue());
        assertEquals(Timestamp.valueOf(start.plusMonths(3).atStartOfDay()), f.getEnd().getValue());
    }
}
