package JalveRel;

/**
 * What the engine hands to a function when it creates it.
 */
public class FunctionContext
{
}
