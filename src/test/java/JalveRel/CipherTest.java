/*
 * Unit tests for BlowfishCipher and ElGamalCipher. Blowfish output is compared byte for byte with
 * the JDK's Cipher for the same key and IV, then decrypted back. ElGamal keys made by one instance
 * are used for encryption by a second instance that holds only the public part. The error tests
 * check that bad input and bad keys throw CryptoException.
 */
package JalveRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/**
 * Blowfish against the JDK's own implementation, the ElGamal round trip and the error paths.
 */
public class CipherTest
{
    private static final byte KEY[] = bytes("0123456789abcdef");
    private static final byte IV[] = bytes("initvect");

    private static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Builds a fresh cipher on each call with the shared key and IV and processes the whole array
     * as one final block, so no state carries over between calls.
     */
    private static byte[] blowfish(int mode, int padding, byte data[]) throws Exception
    {
        return new BlowfishCipher(KEY, IV, mode, padding, 0).transformFinalBlock(data, 0, data.length);
    }

    @Test
    public void blowfishMatchesJdk() throws Exception
    {
        byte twoBlocks[] = bytes("two blocks here!");
        Cipher jdk = Cipher.getInstance("Blowfish/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
        // Mode 1 with padding 1 must equal the JDK's ECB with no padding; the 16-byte input is
        // exactly two 8-byte blocks, as unpadded ECB needs.
        byte ecb[] = blowfish(1, 1, twoBlocks);
        assertArrayEquals(jdk.doFinal(twoBlocks), ecb);
        // Mode 3 must turn that ECB output back into the input.
        assertArrayEquals(twoBlocks, blowfish(3, 1, ecb));

        byte message[] = bytes("thirteen byte");
        jdk = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"), new IvParameterSpec(IV));
        // Mode 2 with padding 2 must match CBC with PKCS5 padding. The 13-byte message pads to 16
        // bytes, which is two blocks, and mode 4 reverses it.
        byte cbc[] = blowfish(2, 2, message);
        assertArrayEquals(jdk.doFinal(message), cbc);
        assertArrayEquals(message, blowfish(4, 2, cbc));
    }

    @Test
    public void corruptedPaddingIsRejected() throws Exception
    {
        // In CBC, flipping bit 0 of byte 5 of the first cipher block flips the first of the three
        // padding bytes (3, 3, 3) of the second plain block, leaving the last byte valid.
        byte cbc[] = blowfish(2, 2, bytes("thirteen byte"));
        cbc[5] ^= 1;
        assertThrows(CryptoException.class, () -> blowfish(4, 2, cbc));
    }

    @Test
    public void elGamalRoundTrip() throws Exception
    {
        ElGamalCipher owner = new ElGamalCipher();
        // The owner's parameters are fetched with true, and only p, g and y are copied, so the
        // sender never holds x.
        KeyParams full = owner.getKeyParameters(true);
        KeyParams pub = new KeyParams();
        pub.p = full.p;
        pub.g = full.g;
        pub.y = full.y;
        ElGamalCipher sender = new ElGamalCipher();
        sender.setKeyParameters(pub);
        byte message[] = bytes("attack at dawn");
        // The owner, which holds x, must recover exactly the message the sender encrypted.
        assertArrayEquals(message, owner.decrypt(sender.encrypt(message)));
    }

    @Test
    public void elGamalErrors() throws Exception
    {
        // Each check fails before any arithmetic, so p need not be prime (only a zero low word is refused).
        KeyParams pub = new KeyParams();
        // 2^1023 + 1 has 1024 bits, so this is a 128-byte modulus with a nonzero low word.
        pub.p = ByteUtil.toBytes(BigInteger.ONE.shiftLeft(1023).setBit(0));
        pub.g = new byte[] { 2 };
        pub.y = new byte[] { 3 };
        ElGamalCipher sender = new ElGamalCipher();
        sender.setKeyParameters(pub);
        // The sender was given no x, and decrypt must throw.
        assertThrows(CryptoException.class, () -> sender.decrypt(new byte[][] { { 1 }, { 1 } }));
        // A 128-byte modulus carries at most 117 message bytes.
        assertThrows(CryptoException.class, () -> sender.encrypt(new byte[118]));

        KeyParams noP = new KeyParams();
        noP.g = pub.g;
        noP.y = pub.y;
        // A key without p must be refused when it is set, not later at first use.
        assertThrows(CryptoException.class, () -> new ElGamalCipher().setKeyParameters(noP));

        // 2^255 + 1 has only 256 bits, which is below the range the instance built with true
        // accepts.
        pub.p = ByteUtil.toBytes(BigInteger.ONE.shiftLeft(255).setBit(0));
        CryptoException e = assertThrows(CryptoException.class, () -> new ElGamalCipher(true).setKeyParameters(pub));
        assertTrue(e.getMessage(), e.getMessage().contains("512 to 4096 bits in steps of 64"));
    }
}
