package de.zenvidex.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import de.zenvidex.oscar.Log;

/** Source of the connections to the database and of the ids of its sequences. */
public class JdbcFactory {

    private String url;
    private String user;
    private String password;
    private Connection connection;

    public JdbcFactory(String url, String driverName, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
        if (driverName != null && driverName.trim().length() > 0) {
            try {
                Class.forName(driverName.trim());
            } catch (ClassNotFoundException e) {
                Log.notice("JDBC driver " + driverName + " not found, using the registered drivers");
            }
        }
    }

    /** The shared autocommit connection, opened again when it was closed or broke. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed() || !connection.isValid(5)) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // it is replaced anyway
                }
            }
            connection = getNewConnection();
        }
        return connection;
    }

    /** A connection of its own; whoever takes it closes it. */
    public Connection getNewConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    /** The next value of the sequence name (IDINFOBIT_SEQ, NEWID_SEQ), 0 on error. */
    public int getNewSeqId(String name) {
        try {
            Statement st = getConnection().createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT NEXTVAL(" + name + ")");
                rs.next();
                return rs.getInt(1);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            Log.error("JdbcFactory.getNewSeqId(" + name + ")", e);
            return 0;
        }
    }
}
