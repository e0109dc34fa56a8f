/*
 * Mutable date-time wrapping a default-zone Calendar; it is built from now, from fields, or from
 * strictly parsed text, and supports month arithmetic.
 */
package JalveRel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date and time in the local time zone, with months counted from 1.
 */
public class DateTime
{
    /**
     * Now.
     */
    public DateTime()
    {
        calendar = Calendar.getInstance();
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and the other fields left over from now, so equal
        // arguments give equal instants.
        calendar.clear();
        // Calendar months start at 0, so month 3 becomes Calendar.MARCH, the value 2.
        calendar.set(year, month - 1, day, hour, minute, second);
    }

    /**
     * Parses the text strictly with a SimpleDateFormat pattern.
     */
    public static DateTime parse(String text, String format)
        throws ParseException
    {
        SimpleDateFormat parser = new SimpleDateFormat(format);
        // Non-lenient parsing rejects out-of-range fields such as day 30 of February instead of
        // rolling them into March.
        parser.setLenient(false);
        DateTime result = new DateTime();
        result.calendar.setTime(parser.parse(text));
        return result;
    }

    /**
     * A day past the end of the new month becomes its last day, as Calendar.add does.
     */
    public void addMonths(int months)
    {
        calendar.add(Calendar.MONTH, months);
    }

    public int getMonth()
    {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    final Calendar calendar;
}
