/*
 * Command-line JDBC client that connects with the URL, user and password from the arguments or
 * built-in defaults, prints the ASYS_TABLES listing, then runs and prints an optional
 * fourth-argument query, each as tab-separated text.
 */
import java.sql.*;

/**
 * Usage: java -cp CLASSPATH example/Example.java [url [user [password [query]]]]
 */
public class Example {

    public static void main(String[] args) throws SQLException {
        String url = args.length > 0 ? args[0] : "jdbc:greenplum://localhost:5432/postgres";
        String user = args.length > 1 ? args[1] : "postgres";
        String password = args.length > 2 ? args[2] : "";
        // Try-with-resources closes the statement and then the connection, even when a query
        // throws.
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement()) {
            print(statement.executeQuery("SELECT * FROM ASYS_TABLES"));
            if (args.length > 3) print(statement.executeQuery(args[3]));
        }
    }

    private static void print(ResultSet rows) throws SQLException {
        int columns = rows.getMetaData().getColumnCount();
        StringBuilder line = new StringBuilder();
        // JDBC columns count from 1, and a tab goes before every name except the first.
        for (int i = 1; i <= columns; i++) line.append(i > 1 ? "\t" : "").append(rows.getMetaData().getColumnName(i));
        System.out.println(line);
        while (rows.next()) {
            line.setLength(0);
            for (int i = 1; i <= columns; i++) line.append(i > 1 ? "\t" : "").append(rows.getString(i));
            System.out.println(line);
        }
        rows.close();
    }
}
