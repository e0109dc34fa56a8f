/*
 * Parses the first argument's text with the format given in the second through DateTime.parse. A
 * null first argument, or any parse failure, returns null instead of raising an error.
 */
package JalveRel;

import java.sql.Types;

public class StrToDateFunction extends Function
{

    public StrToDateFunction()
    {
        super("STRTODATE", Types.TIMESTAMP, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext ec, Object params[])
        throws Exception
    {
        checkArguments(params);
        if (isNull(params[0]))
            return null;
        String dateSource = Converter.asString(params[0], "");
        String formatSource = Converter.asString(params[1], "");
        try
        {
            return DateTime.parse(dateSource, formatSource);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
