/*
 * Builds a FunctionResult from an Expression; implementations may throw any exception.
 */
package JalveRel;

interface ExpressionBuilder
{
    public abstract FunctionResult build(Expression expression)
        throws Exception;
}
