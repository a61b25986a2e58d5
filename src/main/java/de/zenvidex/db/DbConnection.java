/*
 * Collects database connection settings through setters; getFactory passes the URL, driver name,
 * user and password to a new JdbcFactory.
 */
package de.zenvidex.db;

/** The settings of the database connection; getFactory builds the JdbcFactory from them. */
public class DbConnection {

    private int curDb;
    private String jdbcUrl;
    private String jdbcDrvName;
    private String errorDir;
    private String user;
    private String password;

    public DbConnection() {
    }

    public void setCurDb(int curDb) {
        this.curDb = curDb;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public void setJdbcDrvName(String jdbcDrvName) {
        this.jdbcDrvName = jdbcDrvName;
    }

    public void setErrorDir(String errorDir) {
        this.errorDir = errorDir;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Builds a new factory on each call, so the setters must run first; unset values reach
     * JdbcFactory as null, and a null or blank driver name makes it skip loading a driver class.
     */
    public JdbcFactory getFactory() {
        return new JdbcFactory(jdbcUrl, jdbcDrvName, user, password);
    }
}
