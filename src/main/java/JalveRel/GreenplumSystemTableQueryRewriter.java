/*
 * Maps each ASYS_ system table name to an information_schema query and rewrites a system table
 * query into a derived table over that query. The static block builds the map once at class load
 * through put, which formats one copy of a template per name; buildTableReplacement then looks up
 * the name and wraps the SQL in SELECT * FROM (...) AS name.
 */
package JalveRel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the system table queries from information_schema, which Greenplum 6 (PostgreSQL 9.4)
 * and later PostgreSQL versions share.
 */
class GreenplumSystemTableQueryRewriter extends SystemTableQueryRewriter {

    private static final Map<String, String> SQL = new HashMap<>();

    static {
        // Selects rows of tables or of views: %s is 'BASE TABLE' or 'VIEW'.
        String tables = " join information_schema.tables using (table_catalog, table_schema, table_name)";
        // Templates go through String.format, so no template may contain a % sign other than this
        // %s.
        String kind = " where table_type = '%s'";
        put("select table_catalog, table_schema, table_name, table_type from information_schema.tables" + kind,
                "TABLES", "BASE TABLE", "VIEWS", "VIEW");
        // Joining on catalog, schema and table name lets the table_type filter pick the columns of
        // base tables or of views.
        put("select table_catalog, table_schema, table_name, column_name, ordinal_position, data_type, is_nullable, column_default,"
                + " character_maximum_length, numeric_precision, numeric_scale from information_schema.columns" + tables + kind,
                "TABLECOLUMNS", "BASE TABLE", "VIEWCOLUMNS", "VIEW");
        put("select specific_catalog, specific_schema, specific_name, routine_catalog, routine_schema, routine_name, routine_type, data_type"
                + " from information_schema.routines where routine_type = '%s'",
                "PROCEDURES", "PROCEDURE", "FUNCTIONS", "FUNCTION");
        // Parameters join routines on the specific name to get routine_type; p.data_type is
        // qualified because routines also has a data_type column.
        put("select specific_catalog, specific_schema, specific_name, routine_name, ordinal_position, parameter_mode, parameter_name, p.data_type"
                + " from information_schema.parameters p join information_schema.routines using (specific_catalog, specific_schema, specific_name)"
                + " where routine_type = '%s'",
                "PROCEDUREPARAMETERS", "PROCEDURE", "FUNCTIONPARAMETERS", "FUNCTION");
        put("select constraint_catalog, constraint_schema, constraint_name, table_catalog, table_schema, table_name, constraint_type,"
                + " is_deferrable, initially_deferred from information_schema.table_constraints" + tables + kind,
                "CONSTRAINTS", "BASE TABLE", "VIEWCONSTRAINTS", "VIEW");
        put("select constraint_catalog, constraint_schema, constraint_name, table_catalog, table_schema, table_name, column_name, ordinal_position"
                + " from information_schema.key_column_usage" + tables + kind,
                "CONSTRAINTCOLUMNS", "BASE TABLE", "VIEWCONSTRAINTCOLUMNS", "VIEW");
        // k is the referencing column and r leads to the referenced unique constraint. u's columns
        // pair with k's by position, so column 2 of a two-column key matches column 2 of the
        // referenced key.
        put("select k.constraint_catalog, k.constraint_schema, k.constraint_name, k.table_catalog, k.table_schema, k.table_name, k.column_name,"
                + " k.ordinal_position, u.table_schema as referenced_table_schema, u.table_name as referenced_table_name,"
                + " u.column_name as referenced_column_name from information_schema.key_column_usage k" + tables
                + " join information_schema.referential_constraints r using (constraint_catalog, constraint_schema, constraint_name)"
                + " join information_schema.key_column_usage u on u.constraint_catalog = r.unique_constraint_catalog"
                + " and u.constraint_schema = r.unique_constraint_schema and u.constraint_name = r.unique_constraint_name"
                + " and u.ordinal_position = k.position_in_unique_constraint" + kind,
                "FOREIGNKEYS", "BASE TABLE", "VIEWFOREIGNKEYS", "VIEW");
        // check_constraints and referential_constraints have no table columns, so
        // table_constraints supplies table_catalog, table_schema and table_name.
        String byConstraint = " join information_schema.table_constraints using (constraint_catalog, constraint_schema, constraint_name)";
        // This SQL has no %s, so the value that follows the name leaves it unchanged.
        put("select constraint_catalog, constraint_schema, constraint_name, table_catalog, table_schema, table_name, check_clause"
                + " from information_schema.check_constraints" + byConstraint, "CHECKCONSTRAINTS", "");
        put("select constraint_catalog, constraint_schema, constraint_name, table_catalog, table_schema, table_name, unique_constraint_catalog,"
                + " unique_constraint_schema, unique_constraint_name, match_option, update_rule, delete_rule"
                + " from information_schema.referential_constraints" + byConstraint, "FOREIGNKEYCONSTRAINTS", "");
    }

    /** Files the SQL under each ASYS_ name, with %s filled by the value that follows the name. */
    private static void put(String sql, String... namesAndValues) {
        // namesAndValues must come in name, value pairs, and each name gets its own formatted copy
        // of the SQL.
        for (int i = 0; i < namesAndValues.length; i += 2)
            SQL.put("ASYS_" + namesAndValues[i], String.format(sql, namesAndValues[i + 1]));
    }

    GreenplumSystemTableQueryRewriter(DbConnection connection) {
        super(connection);
    }

    @Override
    protected String buildTableReplacement(String systemTableQuery) {
        // The name runs from the first ASYS_ to the end of the query, so the query must contain
        // ASYS_ and end with a mapped name. For example, SELECT * FROM ASYS_VIEWS gives the name
        // ASYS_VIEWS and the query filtered on table_type = 'VIEW'.
        String name = systemTableQuery.substring(systemTableQuery.indexOf("ASYS_"));
        return "SELECT * FROM (" + SQL.get(name) + ") AS " + name;
    }
}
