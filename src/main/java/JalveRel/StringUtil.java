/*
 * Static text helpers with no shared state: number formatting, lenient parsing that falls back
 * instead of throwing, literal splitting, case-insensitive search and replace, and JSON escape
 * resolution. Each method works only on its arguments, so calls can be made in any order.
 */
package JalveRel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers shared by the SQL functions, the JSON readers and the query rewriters.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Whole numbers are written without a fraction, so 5.0 gives "5" and 2.5 gives "2.5".
     */
    public static String formatDouble(double value)
    {
        // The bound keeps the long cast exact. 1e20 is whole but gives "1.0E20", -0.0 gives "0",
        // NaN fails the equality, and Infinity fails the bound, so both print through
        // Double.toString.
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long)value);
        return Double.toString(value);
    }

    public static double toDouble(String text, double fallback)
    {
        try
        {
            // The text is trimmed, so " 3.5 " parses. Any exception, a null text included, returns
            // the fallback.
            return Double.parseDouble(text.trim());
        }
        catch (Exception ex)
        {
            return fallback;
        }
    }

    public static int toInt(String text, int fallback)
    {
        try
        {
            // Fractions are not accepted, so "12.5" gives the fallback.
            return parseInt(text);
        }
        catch (Exception ex)
        {
            return fallback;
        }
    }

    /**
     * Throws NumberFormatException when the text is not a whole number.
     */
    public static int parseInt(String text)
    {
        return Integer.parseInt(text.trim());
    }

    public static boolean isNumeric(String text)
    {
        return text != null && text.matches("[-+]?\\d+(\\.\\d+)?");
    }

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static String getClassName(Object value)
    {
        return value.getClass().getSimpleName();
    }

    public static byte[] toBinary(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Splits at every occurrence of the delimiter, taken literally. Empty pieces are dropped when
     * removeEmpty is set.
     */
    public static String[] split(String text, boolean removeEmpty, String delimiter)
    {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        // Each search resumes just past the previous delimiter. For "a,,b" with "," the pieces are
        // "a", "" and "b", and for "a," they are "a" and "".
        for (int at = text.indexOf(delimiter); at >= 0; at = text.indexOf(delimiter, start))
        {
            parts.add(text.substring(start, at));
            start = at + delimiter.length();
        }
        // The text after the last delimiter is always added, so text without the delimiter comes
        // back as one piece.
        parts.add(text.substring(start));
        if (removeEmpty)
            parts.removeIf(String::isEmpty);
        return parts.toArray(new String[0]);
    }

    public static boolean containsIgnoreCase(String text, String find, boolean ignoreCase)
    {
        if (ignoreCase)
            return text.toLowerCase().contains(find.toLowerCase());
        return text.contains(find);
    }

    /**
     * Replaces every occurrence of oldText, found ignoring case, with newText.
     */
    public static String replace(String text, String oldText, String newText)
    {
        // Matches are found in the lowercase copy but pieces are copied from the original text, so
        // unmatched text keeps its case. For example, replace("Select FROM from", "from", "X")
        // gives "Select X X".
        String lower = text.toLowerCase();
        String find = oldText.toLowerCase();
        StringBuilder result = new StringBuilder();
        int start = 0;
        for (int at = lower.indexOf(find); at >= 0; at = lower.indexOf(find, start))
        {
            result.append(text, start, at).append(newText);
            start = at + find.length();
        }
        return result.append(text.substring(start)).toString();
    }

    /**
     * Resolves the JSON escapes: \" \\ \/ \b \f \n \r \t and \\uXXXX.
     */
    public static String unescape(String text)
    {
        // When there is no backslash, the same instance is returned.
        if (text.indexOf('\\') < 0)
            return text;
        StringBuilder result = new StringBuilder();
        for (int x = 0; x < text.length(); x++)
        {
            char c = text.charAt(x);
            // A lone backslash at the very end is kept as it is.
            if (c != '\\' || x + 1 == text.length())
            {
                result.append(c);
                continue;
            }
            c = text.charAt(++x);
            switch (c)
            {
                case 'b': result.append('\b'); break;
                case 'f': result.append('\f'); break;
                case 'n': result.append('\n'); break;
                case 'r': result.append('\r'); break;
                case 't': result.append('\t'); break;
                case 'u':
                    // The four hex digits after u become one char. Adding 4 here, plus the loop's
                    // increment, moves past them.
                    result.append((char)Integer.parseInt(text.substring(x + 1, x + 5), 16));
                    x += 4;
                    break;
                // This branch covers \", \\ and \/, and also drops the backslash before any other
                // character.
                default: result.append(c);
            }
        }
        return result.toString();
    }
}
