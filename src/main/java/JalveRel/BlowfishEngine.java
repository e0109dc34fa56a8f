/*
 * Holds Blowfish's initial tables and runs the key schedule and block cipher over tables the
 * caller owns and passes in. expandKey XORs the key into the P-array, copies the S-boxes out of
 * PI, then repeatedly encrypts one running block with the partly rebuilt tables, so later entries
 * depend on earlier ones.
 */
package JalveRel;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Blowfish key schedule and block functions on caller-supplied P-array and S-boxes. Blocks are
 * 8 bytes, transformed in place as two big-endian words.
 */
final class BlowfishEngine
{
    /**
     * The initial P-array and S-boxes: 18 + 1024 words of pi's hexadecimal fraction, computed with
     * Machin's formula pi = 16 atan(1/5) - 4 atan(1/239) in fixed point with 64 guard bits.
     */
    private static final int PI[] = new int[18 + 1024];

    static
    {
        int bits = PI.length * 32 + 64;
        BigInteger pi = BigInteger.ZERO;
        for (int x : new int[] { 5, 239 })
        {
            // term starts as 2^bits / x, the first term of atan(1/x); each pass divides it by x²
            // and by 2k+1 and alternates the sign, starting with minus.
            BigInteger term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
            BigInteger sum = term, xx = BigInteger.valueOf(x * x);
            for (int k = 1; term.signum() != 0; k++)
            {
                term = term.divide(xx);
                BigInteger t = term.divide(BigInteger.valueOf(2 * k + 1));
                sum = k % 2 == 0 ? sum.add(t) : sum.subtract(t);
            }
            // x = 5 sets pi to 16 atan(1/5), and x = 239 then subtracts 4 atan(1/239).
            pi = x == 5 ? sum.shiftLeft(4) : pi.subtract(sum.shiftLeft(2));
        }
        // Removing the integer part 3 leaves the fraction, and dropping the guard bits leaves
        // exactly PI.length 32-bit words.
        pi = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
        for (int i = PI.length - 1; i >= 0; i--, pi = pi.shiftRight(32))
            PI[i] = pi.intValue();
    }

    private BlowfishEngine()
    {
    }

    static void expandKey(byte key[], int P[], int S1[], int S2[], int S3[], int S4[])
    {
        for (int i = 0, j = 0; i < 18; i++)
        {
            int w = 0;
            for (int b = 0; b < 4; b++)
                w = w << 8 | key[j++ % key.length] & 0xFF;
            P[i] = PI[i] ^ w;
        }
        System.arraycopy(PI, 18, S1, 0, 256);
        System.arraycopy(PI, 274, S2, 0, 256);
        System.arraycopy(PI, 530, S3, 0, 256);
        System.arraycopy(PI, 786, S4, 0, 256);
        ByteBuffer block = ByteBuffer.allocate(8);
        // Starting from an all-zero block, each encryption fills the next pair of entries, 9 pairs
        // for P and 128 per S-box, and the changed tables feed every following encryption.
        for (int a[] : new int[][] { P, S1, S2, S3, S4 })
            for (int i = 0; i < a.length; i += 2)
            {
                encryptBlock(block.array(), P, S1, S2, S3, S4);
                a[i] = block.getInt(0);
                a[i + 1] = block.getInt(4);
            }
    }

    static void encryptBlock(byte block[], int P[], int S1[], int S2[], int S3[], int S4[])
    {
        crypt(block, P, S1, S2, S3, S4, false);
    }

    static void decryptBlock(byte block[], int P[], int S1[], int S2[], int S3[], int S4[])
    {
        crypt(block, P, S1, S2, S3, S4, true);
    }

    /**
     * Sixteen Feistel rounds. Decryption is the same network with the P-array reversed.
     */
    private static void crypt(byte block[], int P[], int S1[], int S2[], int S3[], int S4[], boolean decrypt)
    {
        ByteBuffer b = ByteBuffer.wrap(block);
        int l = b.getInt(0), r = b.getInt(4);
        for (int i = 0; i < 16; i++)
        {
            l ^= P[decrypt ? 17 - i : i];
            r ^= ((S1[l >>> 24] + S2[l >>> 16 & 0xFF]) ^ S3[l >>> 8 & 0xFF]) + S4[l & 0xFF];
            int t = l;
            l = r;
            r = t;
        }
        // Writing r to the first word undoes the last round's swap.
        b.putInt(0, r ^ P[decrypt ? 0 : 17]).putInt(4, l ^ P[decrypt ? 1 : 16]);
    }
}
