/*
 * Contract for public-key ciphers: setKeyParameters loads a key, encrypt turns bytes into an array
 * of byte arrays, and decrypt turns such an array back into bytes.
 */
package JalveRel;

/**
 * Base of the public-key ciphers: the legal key sizes and the current key size in bits.
 */
public abstract class AsymmetricCipher
{
    public abstract byte[][] encrypt(byte data[])
        throws CryptoException;

    public abstract byte[] decrypt(byte data[][])
        throws CryptoException;

    public abstract void setKeyParameters(KeyParams kp)
        throws CryptoException;

    protected KeySizes legalKeySizes[];
    protected int keySize;
}
