/*
 * Integration tests that need a running server, whose URL can be overridden with the greenplum.url
 * system property. Each test opens a new connection and statement through DriverManager and closes
 * the connection afterwards. The tests cover ordinary SQL, queries on the ASYS_ system tables, and
 * the clean-up done by PendingCall.
 */
package JalveRel;

import cdata.jdbc.greenplum.GreenplumStatement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.*;

import static org.junit.Assert.*;

public class DriverTest {

    private static final String URL = System.getProperty("greenplum.url", "jdbc:greenplum://localhost:5432/postgres");
    private static final String[] SYSTEM_TABLES = {"TABLES", "VIEWS", "TABLECOLUMNS", "VIEWCOLUMNS", "PROCEDURES", "FUNCTIONS",
            "PROCEDUREPARAMETERS", "FUNCTIONPARAMETERS", "CONSTRAINTS", "CHECKCONSTRAINTS", "CONSTRAINTCOLUMNS",
            "FOREIGNKEYCONSTRAINTS", "FOREIGNKEYS", "VIEWCONSTRAINTS", "VIEWCONSTRAINTCOLUMNS", "VIEWFOREIGNKEYS"};

    private Connection connection;
    private Statement statement;

    @Before
    public void open() throws SQLException {
        connection = DriverManager.getConnection(URL, "postgres", "");
        statement = connection.createStatement();
    }

    @After
    public void close() throws SQLException {
        connection.close();
    }

    @Test
    public void roundTripAndSystemTable() throws SQLException {
        // The statement made by the wrapped connection must be a GreenplumStatement.
        assertTrue(statement instanceof GreenplumStatement);
        statement.execute("CREATE TABLE driver_test_round_trip (id int, name varchar(20))");
        try {
            assertEquals(1, statement.executeUpdate("INSERT INTO driver_test_round_trip VALUES (1, 'one')"));
            ResultSet rows = statement.executeQuery("SELECT name FROM driver_test_round_trip WHERE id = 1");
            assertTrue(rows.next());
            assertEquals("one", rows.getString(1));
            // The system table must list the newly created table with table_type BASE TABLE.
            rows = statement.executeQuery("SELECT * FROM ASYS_TABLES WHERE table_name = 'driver_test_round_trip'");
            assertTrue(rows.next());
            assertEquals("BASE TABLE", rows.getString("table_type"));
        } finally {
            // Dropping the table in finally lets the CREATE succeed on the next run even after a
            // failed assertion.
            statement.execute("DROP TABLE driver_test_round_trip");
        }
    }

    @Test
    public void everySystemTableQueryRuns() throws SQLException {
        for (String name : SYSTEM_TABLES)
            statement.executeQuery("SELECT * FROM ASYS_" + name + " ORDER BY 1").close();
    }

    @Test
    public void pendingCall() throws SQLException {
        DbStatement dbStatement = (DbStatement) statement;
        ResultSet rows = dbStatement.executeQuery("SELECT 1");
        Statement resource = connection.createStatement();
        PendingCall call = new PendingCall(dbStatement, resource);
        // After schedule(0) the call must be pending until execute runs. After that, the result
        // set opened on the statement and the resource must both be closed.
        call.schedule(0);
        assertFalse(call.isIdle());
        call.execute();
        assertTrue(call.isIdle());
        assertTrue(rows.isClosed());
        assertTrue(resource.isClosed());

        Statement idleResource = connection.createStatement();
        // A call that was never scheduled must still close its resource when executed.
        new PendingCall(dbStatement, idleResource).execute();
        assertTrue(idleResource.isClosed());
    }
}
