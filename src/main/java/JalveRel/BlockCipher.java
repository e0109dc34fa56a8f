/*
 * Wraps a subclass's one-block transform() in ECB or CBC chaining and PKCS#7 padding.
 * transformFinalBlock pads when encrypting, runs each block through buffer and transform(), XORing
 * with the previous ciphertext block in CBC, and strips the padding after decrypting. The chaining
 * block carries over between calls in chain unless canReuseTransform is set.
 */
package JalveRel;

import java.util.Arrays;

/**
 * Runs data through a block transform with chaining and padding. Transform modes: 1 = ECB
 * encrypt, 2 = CBC encrypt, 3 = ECB decrypt, 4 = CBC decrypt. Padding modes: 1 = none (the input
 * must be a whole number of blocks), 2 = PKCS#7. transform() works in place on one block, so the
 * output block has the input block's size.
 */
abstract class BlockCipher
{
    BlockCipher(byte iv[], int inputBlockSize, int outputBlockSize, int transformMode, int paddingMode, int feedbackSize)
    {
        this.iv = iv;
        chain = iv;
        buffer = new byte[inputBlockSize];
        this.transformMode = transformMode;
        this.paddingMode = paddingMode;
        this.feedbackSize = feedbackSize;
    }

    protected abstract void transform()
        throws Exception;

    public byte[] transformFinalBlock(byte data[], int offset, int count)
        throws Exception
    {
        int n = buffer.length;
        boolean decrypt = transformMode > 2, cbc = transformMode % 2 == 0;
        // PKCS#7 always adds 1 to n bytes: with n = 8, 13 bytes get 3 and 16 bytes get a full
        // block of 8.
        int pad = !decrypt && paddingMode == 2 ? n - count % n : 0;
        if ((count + pad) % n != 0)
            throw new CryptoException("Input length is not a whole number of blocks.");
        byte in[] = Arrays.copyOfRange(data, offset, offset + count + pad);
        Arrays.fill(in, count, in.length, (byte)pad);
        byte out[] = new byte[in.length];
        // With canReuseTransform every call starts again from the IV.
        byte prev[] = canReuseTransform ? iv : chain;
        for (int i = 0; i < in.length; i += n)
        {
            System.arraycopy(in, i, buffer, 0, n);
            // CBC encryption XORs the plaintext with the previous ciphertext before transform(),
            // while decryption XORs after it.
            for (int j = 0; cbc && !decrypt && j < n; j++)
                buffer[j] ^= prev[j];
            transform();
            for (int j = 0; cbc && decrypt && j < n; j++)
                buffer[j] ^= prev[j];
            System.arraycopy(buffer, 0, out, i, n);
            // The next chaining block is always the ciphertext block: the input when decrypting,
            // the output when encrypting.
            prev = Arrays.copyOfRange(decrypt ? in : out, i, i + n);
        }
        chain = prev;
        if (decrypt && paddingMode == 2)
        {
            // With n = 8, an output ending 03 03 03 loses 3 bytes; a last byte of 0 or above 8, or
            // padding bytes that differ, throws.
            int p = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
            boolean ok = p >= 1 && p <= n;
            for (int j = 1; ok && j <= p; j++)
                ok = (out[out.length - j] & 0xFF) == p;
            if (!ok)
                throw new CryptoException("Invalid PKCS#7 padding.");
            out = Arrays.copyOf(out, out.length - p);
        }
        return out;
    }

    protected byte buffer[];
    protected int transformMode;
    protected boolean canTransformMultipleBlocks;
    protected boolean canReuseTransform;
    private byte iv[];
    private byte chain[];
    private int paddingMode;
    private int feedbackSize;
}
