/*
 * JDBC driver that registers itself when the class loads. For URLs with its prefix, it opens a
 * PostgreSQL driver connection to the same address and wraps it in DbConnection.
 */
package cdata.jdbc.greenplum;

import JalveRel.DbConnection;

import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts jdbc:greenplum://host:port/database and connects to the same address through the
 * PostgreSQL driver.
 */
public class GreenplumDriver implements Driver {

    private static final String PREFIX = "jdbc:greenplum:";

    static {
        // Registering on class load lets DriverManager find this driver; a failure aborts class
        // initialisation.
        try {
            DriverManager.registerDriver(new GreenplumDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) { return url.startsWith(PREFIX); }

    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for other URLs lets DriverManager try its other drivers.
        if (!acceptsURL(url)) return null;
        return new DbConnection(new org.postgresql.Driver().connect("jdbc:postgresql:" + url.substring(PREFIX.length()), info));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
