package JalveRel;

/**
 * Centers the input within the width given by the first parameter, padding both sides with the
 * first character of the optional second parameter, or with a space.
 */
public class PadFunction extends StringFunction
    implements JsonHandler
{

    public PadFunction()
    {
    }

    @Override
    public String evaluate(String object, String params[])
        throws FunctionException
    {
        if (params.length < 1)
            throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
        char filler = ' ';
        if (params.length > 1)
            filler = params[1].charAt(0);
        long len = StringUtil.toInt(params[0], 0);
        // Text at or over the width comes back unchanged.
        if (object.length() < len)
        {
            String out = "";
            long gap = len - object.length();
            // Each side gets gap/2 fillers, and an odd gap adds one more on the left: "ab" at
            // width 7 has a gap of 5, so with filler * it becomes "***ab**".
            for (int x = 0; x < gap / 2L; x++)
                out = out + filler;

            return out + (gap - gap / 2L == gap / 2L ? "" : "" + filler) + object + out;
        } else
        {
            return object;
        }
    }
}
