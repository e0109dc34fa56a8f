/*
 * Parses the input as a double, with 0.0 passed as the fallback, and returns its absolute value
 * formatted back as text.
 */
package JalveRel;

public class AbsFunction extends StringFunction
    implements JsonHandler
{

    public AbsFunction()
    {
    }

    @Override
    public String evaluate(String object, String strParams[])
        throws FunctionException
    {
        return StringUtil.formatDouble(Math.abs(StringUtil.toDouble(object, 0.0D)));
    }
}
