/*
 * Base for extractors that reduce an array of parameters to one string, failing with
 * FunctionException.
 */
package JalveRel;

/**
 * Extracts a value from a source and a path given as parameters.
 */
public abstract class AbstractExtractor
{
    public abstract String extract(String parameters[])
        throws FunctionException;
}
