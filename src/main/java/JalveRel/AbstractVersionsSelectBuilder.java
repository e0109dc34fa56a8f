/*
 * Base for builders that turn a version range and a column array into query text, keeping the
 * session for subclasses to use.
 */
package JalveRel;

/**
 * Builds the query that reads the versions of a table's rows in a range.
 */
abstract class AbstractVersionsSelectBuilder
{
    protected AbstractVersionsSelectBuilder(Session session)
    {
        this.session = session;
    }

    protected abstract String buildQuery(VersionRange range, Column columns[]);

    protected final Session session;
}
