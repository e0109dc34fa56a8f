/*
 * CryptoException subtype for a null argument; its message quotes the argument name it was given.
 */
package JalveRel;

/**
 * Raised when a required argument is null. The message names the argument.
 */
public class NullArgumentException extends CryptoException
{
    public NullArgumentException(String argumentName)
    {
        super("Argument '" + argumentName + "' is null.");
    }
}
