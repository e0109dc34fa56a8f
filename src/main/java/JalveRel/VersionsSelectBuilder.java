/*
 * Builds the SQL text of a VERSIONS BETWEEN SCN query over range.tableName, returning each row
 * version's start SCN as "version", a 0/1 deleted flag derived from versions_operation, then the
 * given columns.
 */
package JalveRel;

/**
 * Builder for <code>VERSIONS BETWEEN</code> queries.
 *
 */
class VersionsSelectBuilder extends AbstractVersionsSelectBuilder {

    /**
     * The constructor.
     *
     * @param session the session.
     */
    public VersionsSelectBuilder(Session session) {
        super(session);

    }

    @Override
    protected String buildQuery(VersionRange range, Column[] columns) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT versions_startscn AS \"").append("version").append("\", ");
        builder.append("CASE versions_operation when 'D' THEN 1 ELSE 0 END AS \"").append("_cdatasync_deleted").append("\", ");

        // Names are double-quoted and comma-separated with no trailing comma, so columns a and b
        // give "a", "b".
        for (int i = 0; i < columns.length; i++) {
            builder.append("\"").append(columns[i].getName()).append("\"");
            if (i < columns.length - 1) {
                builder.append(", ");
            }
        }

        builder.append(" FROM ").append(range.tableName).append(" VERSIONS BETWEEN SCN ");
        builder.append(range.startScn).append(" AND ").append(range.endScn);
        // Keeps current live versions (no end SCN, has a transaction id, not a delete) plus every
        // delete version.
        builder.append(" where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
        builder.append(" (versions_operation = 'D')) ");
        // The strict > excludes versions starting exactly at startScn, so a range starting at 100
        // returns only later changes.
        builder.append(" AND versions_startscn > ").append(range.startScn);

        return builder.toString();
    }


}
