package JalveRel;

/**
 * The session that queries are built for.
 */
public class Session
{
}
