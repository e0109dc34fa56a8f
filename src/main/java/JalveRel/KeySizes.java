/*
 * Immutable description of the allowed bit lengths; the three values are stored exactly as given,
 * with no validation.
 */
package JalveRel;

/**
 * A range of legal key sizes in bits: min to max in steps of skip.
 */
public class KeySizes
{
    public KeySizes(int min, int max, int skip)
    {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }

    public final int min;
    public final int max;
    public final int skip;
}
