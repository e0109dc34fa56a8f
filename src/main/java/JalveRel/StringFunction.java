/*
 * Subclasses implement evaluate over text and signal bad input by throwing FunctionException.
 */
package JalveRel;

/**
 * Base of the SQL functions that work on the text of one value, with their other arguments as
 * text.
 */
public abstract class StringFunction
{
    public abstract String evaluate(String object, String params[])
        throws FunctionException;
}
