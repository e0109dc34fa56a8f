package JalveRel;

/**
 * A parsed expression.
 */
interface Expression
{
}
