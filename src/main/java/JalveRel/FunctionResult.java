package JalveRel;

/**
 * What an expression builds to.
 */
interface FunctionResult
{
}
