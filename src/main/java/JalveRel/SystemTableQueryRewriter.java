package JalveRel;

/**
 * Subclasses supply the SQL that stands in for each fixed system table query listed below.
 */
abstract class SystemTableQueryRewriter implements QueryRewriter {

    private static final String[] systemTableQueries = {
            "SELECT * FROM ASYS_TABLES"
            , "SELECT * FROM ASYS_VIEWS"
            , "SELECT * FROM ASYS_TABLECOLUMNS"
            , "SELECT * FROM ASYS_VIEWCOLUMNS"
            , "SELECT * FROM ASYS_PROCEDURES"
            , "SELECT * FROM ASYS_FUNCTIONS"
            , "SELECT * FROM ASYS_PROCEDUREPARAMETERS"
            , "SELECT * FROM ASYS_FUNCTIONPARAMETERS"
            , "SELECT * FROM ASYS_CONSTRAINTS"
            , "SELECT * FROM ASYS_CHECKCONSTRAINTS"
            , "SELECT * FROM ASYS_CONSTRAINTCOLUMNS"
            , "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS"
            , "SELECT * FROM ASYS_FOREIGNKEYS"
            , "SELECT * FROM ASYS_VIEWCONSTRAINTS"
            , "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS"
            , "SELECT * FROM ASYS_VIEWFOREIGNKEYS"
    };

    protected DbConnection connection;

    /**
     * The constructor.
     *
     * @param connection a database connection.
     */
    public SystemTableQueryRewriter(DbConnection connection) {
        super();

        this.connection = connection;
    }

    /**
     * Replaces every system table query found in the given query with its replacement.
     *
     * @param query a query.
     * @return a modified query.
     */
    @Override
    public String rewriteQuery(String query) {
        // Each entry is tested against the query as rewritten so far, so replacement text that
        // contains a later entry is rewritten again.
        for (int i = 0; i < systemTableQueries.length; i++) {
            if (StringUtil.containsIgnoreCase(query, systemTableQueries[i], true)) {
                // The whole matched query text is passed, e.g. "SELECT * FROM ASYS_TABLES", not a
                // bare table name.
                String replacement = buildTableReplacement(systemTableQueries[i]);
                query = StringUtil.replace(query, systemTableQueries[i], replacement);
            }
        }

        return query;
    }

    /**
     * Creates the replacement for a specific system table query.
     *
     * @param systemTableQuery the system table query to replace.
     * @return a select statement.
     */
    protected abstract String buildTableReplacement(String systemTableQuery);

    /**
     * Builds a string with all values that are quoted and separated by <code>', '</code>.
     *
     * @param values an array of values.
     * @return a string of all values, or null if there are none.
     */
    protected static String quoteAndJoin(String[] values) {
        // A null or empty array gives null rather than an empty string, so callers must handle
        // null.
        if (values != null && values.length != 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                // Every value adds at least two quote characters, so the builder is non-empty
                // after the first value, even for "". For {"a", "b"} the result is 'a', 'b'.
                if (result.length() > 0) {
                    result.append(", ");
                }

                result.append("'").append(values[i]).append("'");
            }

            return result.toString();
        }

        return null;
    }
}
