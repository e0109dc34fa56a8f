/*
 * Adapts Blowfish to the BlockCipher base. The constructor expands the key once into the P-array
 * and four S-boxes, and each transform call uses those tables to encrypt or decrypt the base
 * class's 8-byte buffer in place.
 */
package JalveRel;

class BlowfishCipher extends BlockCipher
{

    BlowfishCipher(byte rgKey[], byte rgIV[], int transformMode, int paddingMode, int feedbackSize)
    {
        super(rgIV, 8, 8, transformMode, paddingMode, feedbackSize);
        pArray = new int[18];
        sBox1 = new int[256];
        sBox2 = new int[256];
        sBox3 = new int[256];
        sBox4 = new int[256];
        BlowfishEngine.expandKey(rgKey, pArray, sBox1, sBox2, sBox3, sBox4);
        canTransformMultipleBlocks = true;
        canReuseTransform = true;
    }

    @Override
    protected void transform()
        throws Exception
    {
        // Modes 3 and 4 select decryption; every other mode encrypts.
        if (transformMode == 4 || transformMode == 3)
            BlowfishEngine.decryptBlock(buffer, pArray, sBox1, sBox2, sBox3, sBox4);
        else
            BlowfishEngine.encryptBlock(buffer, pArray, sBox1, sBox2, sBox3, sBox4);
    }

    private int pArray[];
    private int sBox1[];
    private int sBox2[];
    private int sBox3[];
    private int sBox4[];
}
