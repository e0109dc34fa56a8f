/*
 * Checked exception carrying only a message, thrown by the cipher helpers.
 */
package JalveRel;

/**
 * Raised for invalid keys, parameters or data in the ciphers.
 */
public class CryptoException extends Exception
{
    public CryptoException(String message)
    {
        super(message);
    }
}
