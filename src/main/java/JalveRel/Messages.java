/*
 * Holds constants only; the private constructor stops any instance being made.
 */
package JalveRel;

/**
 * The codes that log lines are written under.
 */
final class Messages
{
    static final String FUNCTION_ERROR = "FUNCTION_ERROR";

    private Messages()
    {
    }
}
