/*
 * Checked exception whose message is the source name, a colon and a space, then the text.
 */
package JalveRel;

/**
 * Raised by an SQL function; the message starts with the function's name.
 */
public class FunctionException extends Exception
{
    public FunctionException(String function, String message)
    {
        super(function + ": " + message);
    }
}
