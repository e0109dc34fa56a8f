/*
 * Helpers for the ciphers: magnitude bytes of a BigInteger, key-size checks against KeySizes
 * ranges, and random bytes from a fresh SecureRandom on each call.
 */
package JalveRel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Byte, key size and random helpers for the ciphers.
 */
final class ByteUtil
{
    private ByteUtil()
    {
    }

    /**
     * Unsigned big-endian magnitude, without the sign byte toByteArray may add.
     */
    static byte[] toBytes(BigInteger value)
    {
        byte b[] = value.toByteArray();
        // For example, 255 comes out of toByteArray as 00 FF and leaves here as FF, while zero
        // stays a single 00 byte.
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    static boolean isLegalSize(KeySizes sizes[], int bits)
    {
        for (KeySizes s : sizes)
            if (bits >= s.min && bits <= s.max && (s.skip == 0 ? bits == s.min : (bits - s.min) % s.skip == 0))
                return true;
        return false;
    }

    static void rejectKeySize(KeySizes sizes[])
        throws CryptoException
    {
        // Always throws, with a message that lists every legal range.
        StringBuilder sb = new StringBuilder("Illegal key size. Legal sizes:");
        for (KeySizes s : sizes)
            sb.append(' ').append(s.min).append(" to ").append(s.max).append(" bits in steps of ").append(s.skip).append('.');
        throw new CryptoException(sb.toString());
    }

    static void fillRandom(byte buf[], int offset, int count)
    {
        byte r[] = new byte[count];
        new SecureRandom().nextBytes(r);
        System.arraycopy(r, 0, buf, offset, count);
    }

    /**
     * (bits + 7) / 8 random bytes, the top byte masked so that at most bits bits are set.
     */
    static byte[] randomBytes(int bits)
    {
        byte b[] = new byte[(bits + 7) / 8];
        fillRandom(b, 0, b.length);
        if (bits % 8 != 0)
            b[0] &= (1 << bits % 8) - 1;
        return b;
    }
}
