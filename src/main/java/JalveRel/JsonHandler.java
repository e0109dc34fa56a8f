package JalveRel;

/**
 * Marks the functions and extractors that the JSON layer may hand values to.
 */
public interface JsonHandler
{
}
