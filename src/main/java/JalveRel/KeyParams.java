/*
 * Plain field holder; callers set and read the four arrays directly, with no checks.
 */
package JalveRel;

/**
 * ElGamal key values as unsigned big-endian bytes: modulus p, generator g, public y, private x.
 */
public class KeyParams
{
    public byte p[];
    public byte g[];
    public byte y[];
    public byte x[];
}
