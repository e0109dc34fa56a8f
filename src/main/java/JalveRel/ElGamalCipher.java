/*
 * Implements ElGamal public-key encryption over a prime modulus using BigInteger arithmetic. Keys
 * are either loaded by setKeyParameters (p, g, y and an optional x) or generated lazily by
 * getKeyParameters when no generator is set, and encryptBlock and decryptBlock throw while the
 * generator is unset. Encryption pads the message in PKCS#1 v1.5 type 2 style to the modulus byte
 * length and returns the pair (g^k, m*y^k) mod p. Decryption reverses this with the private value
 * and strips the padding.
 */
package JalveRel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamalCipher extends AsymmetricCipher
{

    public ElGamalCipher()
    {
        this(false);
    }

    /**
     * Legal moduli span 512 to 4096 bits in steps of 64, with 1024 as the default; strong only
     * turns on the size check in setKeyParameters.
     */
    public ElGamalCipher(boolean strong)
    {
        modulus = null;
        generator = null;
        publicValue = null;
        privateValue = null;
        strongPrimes = strong;
        legalKeySizes = (new KeySizes[] {
            new KeySizes(512, 4096, 64)
        });
        keySize = 1024;
    }

    @Override
    public byte[] decrypt(byte rgData[][])
        throws CryptoException
    {
        return decryptBlock(rgData);
    }

    @Override
    public byte[][] encrypt(byte rgData[])
        throws CryptoException
    {
        return encryptBlock(rgData);
    }

    /**
     * When no generator is set, keys are generated on the first call. It then exports p, g and y,
     * and x only on request, as byte arrays.
     */
    public KeyParams getKeyParameters(boolean includePrivateParameters)
        throws CryptoException
    {
        if (generator == null)
            generateKeys(true);
        KeyParams kp = new KeyParams();
        kp.p = ByteUtil.toBytes(modulus);
        kp.g = ByteUtil.toBytes(generator);
        kp.y = ByteUtil.toBytes(publicValue);
        if (includePrivateParameters)
            kp.x = ByteUtil.toBytes(privateValue);
        return kp;
    }

    @Override
    public void setKeyParameters(KeyParams kp)
        throws CryptoException
    {
        BigInteger newModulus = null;
        // Rejects a missing p, g or y, and any modulus whose low 32 bits, as read by intValue, are
        // zero.
        if (kp.p == null || (newModulus = new BigInteger(1, kp.p)).intValue() == 0 || kp.g == null || kp.y == null)
            throw new CryptoException("Specified ElGamal parameters are invalid.");
        if (strongPrimes && !ByteUtil.isLegalSize(legalKeySizes, newModulus.bitLength()))
        {
            ByteUtil.rejectKeySize(legalKeySizes);
        }
        keySize = newModulus.bitLength();
        modulus = newModulus;
        generator = new BigInteger(1, kp.g);
        if (kp.y != null)
            publicValue = new BigInteger(1, kp.y);
        // When kp.x is absent, privateValue keeps whatever it held before.
        if (kp.x != null)
            privateValue = new BigInteger(1, kp.x);
    }

    private byte[] decryptBlock(byte rgData[][])
        throws CryptoException
    {
        if (rgData == null)
            throw new NullArgumentException("rgb");
        if (rgData.length != 2)
            throw new CryptoException("Invlid ElGamal data.");
        if (generator == null)
            throw new CryptoException("ElGamal parameters not set.");
        if (privateValue == null)
            throw new CryptoException("Cannot decrypt without a private key.");
        int modulusBytes = (modulus.bitLength() + 7) / 8;
        BigInteger b1 = new BigInteger(1, rgData[0]);
        BigInteger b2 = new BigInteger(1, rgData[1]);
        // Because b1^(p-1) is 1 mod a prime p, raising b1 to p-1-x gives the inverse of b1^x, so
        // multiplying by b2 recovers the padded message m.
        byte rgbOut[] = b1.modPow(modulus.subtract(BigInteger.ONE).subtract(privateValue), modulus).multiply(b2).mod(modulus).toByteArray();
        if (rgbOut.length > modulusBytes)
            throw new CryptoException("Invalid cipher text length.");
        // toByteArray drops the padded block's leading zero byte, so the type byte 2 sits at index
        // 0.
        if (rgbOut[0] != 2)
            throw new CryptoException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
        int at = 1;
        for (; at < rgbOut.length && rgbOut[at] != 0; at++);
        // At least eight padding bytes must come before the delimiter: 02, then eight nonzero
        // bytes, then 00 puts the delimiter at index 9, the smallest value accepted.
        if (at < 9)
            throw new CryptoException("Inadequate amount of padding in encrypted message.");
        if (at == rgbOut.length)
            throw new CryptoException("No delimiter between padding and encrypted data found.");
        byte rgbMsg[] = new byte[(rgbOut.length - at) - 1];
        System.arraycopy(rgbOut, at + 1, rgbMsg, 0, rgbMsg.length);
        return rgbMsg;
    }

    public byte[][] encryptBlock(byte rgData[])
        throws CryptoException
    {
        if (rgData == null)
            throw new NullArgumentException("rgb");
        if (generator == null)
            throw new CryptoException("ElGamal parameters not set.");
        int modulusBytes = (modulus.bitLength() + 7) / 8;
        // Eleven bytes are reserved for the 00 02 header, at least eight padding bytes and the
        // zero delimiter; a 1024-bit modulus gives 128 bytes, so at most 117 message bytes.
        if (rgData.length > modulusBytes - 11)
            throw new CryptoException("Message too long.");
        // Index 0 stays zero, which keeps m below 2^(8*(modulusBytes-1)) and so below the modulus,
        // whose bit length is larger than that.
        byte rgbPad[] = new byte[modulusBytes];
        rgbPad[1] = 2;
        ByteUtil.fillRandom(rgbPad, 2, (modulusBytes - rgData.length) - 3);
        // Padding bytes from index 2 to modulusBytes - length - 2 are made nonzero. The first zero
        // the decryptor finds is therefore the delimiter at modulusBytes - length - 1, which is
        // still zero from allocation.
        for (int x = 2; x < modulusBytes - rgData.length - 1; x++)
            if (rgbPad[x] == 0)
                rgbPad[x] = 1;

        System.arraycopy(rgData, 0, rgbPad, modulusBytes - rgData.length, rgData.length);
        BigInteger m = new BigInteger(1, rgbPad);
        BigInteger k = new BigInteger(1, ByteUtil.randomBytes(keySize - 1));
        if (k.compareTo(modulus.subtract(BigInteger.ONE)) > 0)
            k = new BigInteger(1, ByteUtil.randomBytes(keySize - 1));
        // decryptBlock expects the two arrays in this order: g^k mod p first, then m*y^k mod p.
        byte rgbOut[][] = new byte[2][];
        rgbOut[0] = generator.modPow(k, modulus).toByteArray();
        rgbOut[1] = m.multiply(publicValue.modPow(k, modulus)).mod(modulus).toByteArray();
        return rgbOut;
    }

    private void generateKeys(boolean fastAndDirty)
        throws CryptoException
    {
        Random random = new SecureRandom();
        int lengthPrivateKey = keySize - 1;
        // getKeyParameters, the only caller, passes true, which keeps this length at keySize - 1
        // bits; false takes it from getPrimeLength.
        if (!fastAndDirty)
            lengthPrivateKey = getPrimeLength(keySize);
        // Both numbers are probable primes at certainty 100, so the chance of a composite is below
        // 2^-100.
        BigInteger orderGroup = new BigInteger(lengthPrivateKey, 100, random);
        modulus = new BigInteger(keySize, 100, random);
        // Draws keySize/2-bit generators until neither g raised to a random exponent from 0 to 3
        // nor g raised to orderGroup has an intValue of 1.
        do
        {
            generator = new BigInteger(keySize / 2, random);
            BigInteger g2 = generator.modPow(new BigInteger(2, random), modulus);
            BigInteger g3 = generator.modPow(orderGroup, modulus);
            if (g2.intValue() != 1 && g3.intValue() != 1)
                break;
        } while (true);
        do
            privateValue = new BigInteger(keySize, random);
        while (privateValue.compareTo(modulus.subtract(BigInteger.ONE)) >= 0);
        publicValue = generator.modPow(privateValue, modulus);
    }

    /**
     * Maps a modulus size in bits to a prime length in bits through a step table. For example,
     * 1000 falls in the up-to-1024 step and gives 165. Past 5120 bits the result is size/8 + 200,
     * so 6144 gives 968.
     */
    private int getPrimeLength(int modulusSize)
    {
        if (modulusSize <= 512)
            return 119;
        if (modulusSize <= 768)
            return 145;
        if (modulusSize <= 1024)
            return 165;
        if (modulusSize <= 1280)
            return 183;
        if (modulusSize <= 1536)
            return 198;
        if (modulusSize <= 1792)
            return 212;
        if (modulusSize <= 2048)
            return 225;
        if (modulusSize <= 2304)
            return 237;
        if (modulusSize <= 2560)
            return 249;
        if (modulusSize <= 2816)
            return 249;
        if (modulusSize <= 3072)
            return 259;
        if (modulusSize <= 3328)
            return 269;
        if (modulusSize <= 3584)
            return 279;
        if (modulusSize <= 3840)
            return 288;
        if (modulusSize <= 4096)
            return 296;
        if (modulusSize <= 4352)
            return 305;
        if (modulusSize <= 4608)
            return 313;
        if (modulusSize <= 4864)
            return 320;
        if (modulusSize <= 5120)
            return 328;
        return modulusSize <= 2560 ? 335 : modulusSize / 8 + 200;
    }

    /**
     * These hold p, g, y and x of the key; a null generator marks the key as not yet set.
     */
    private BigInteger modulus;
    private BigInteger generator;
    private BigInteger publicValue;
    private BigInteger privateValue;
    private boolean strongPrimes;
}
