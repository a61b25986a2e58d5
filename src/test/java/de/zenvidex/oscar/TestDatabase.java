package de.zenvidex.oscar;

import de.zenvidex.oscar.database.InfoModuleDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Test helper: a fresh database oscartest, loaded from the shipped schema once a
 * test run, and the program's settings from home/config/oscar.cfg pointed at it
 * (written to a temporary file, which Main then reads). Tests run in home/
 * (surefire's working folder), as the program does.
 */
public class TestDatabase {

    /**
     * Another database name can be given with -Doscar.testdb.
     */
    public static final String NAME = System.getProperty("oscar.testdb", "oscartest");
    public static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + NAME;
    /**
     * The database is dropped and reloaded at most once per JVM. The method is synchronized so
     * that two first callers cannot both load it.
     */
    private static boolean loaded = false;

    public static synchronized InfoModuleDB open() throws Exception {
        if (!loaded) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream("config/oscar.cfg")) {
                p.load(in);
            }
            // Only the URL changes; all other settings, the database user and password among them,
            // come from the shipped file.
            p.setProperty("DatabaseURL", URL);
            File cfg = File.createTempFile("oscar", ".cfg");
            cfg.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(cfg)) {
                p.store(out, "tests");
            }
            // Main has to read the settings before the connection below, which takes its user and
            // password from them.
            new Main(cfg.getAbsolutePath());
            // This URL names no database, since the test database is about to be dropped and
            // created.
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/",
                    Main.databaseUser, Main.databasePassword);
                 Statement s = c.createStatement()) {
                s.execute("DROP DATABASE IF EXISTS " + NAME);
                s.execute("CREATE DATABASE " + NAME + " CHARACTER SET utf8mb4");
                s.execute("USE " + NAME);
                InputStream in = TestDatabase.class.getResourceAsStream("/sql/oscar.sql");
                // Only whole lines that start with -- are removed, before the split. A ; at the
                // end of such a line therefore cannot cut a statement in two.
                String sql = new String(in.readAllBytes(), "UTF-8").replaceAll("(?m)^--.*$", "");
                // A statement ends at a ; followed by a line break, so a ; inside a line stays
                // part of its statement.
                for (String statement : sql.split(";\\s*\\n")) {
                    if (statement.trim().length() > 0) s.execute(statement);
                }
            }
            // This is a fallback for when Main has set no user.
            if (Main.user == null) Main.user = new User("oscar", "OSCAR Editor", 0, "", "DE", false);
            loaded = true;
        }
        return InfoModuleDB.getConnection();
    }

    /** The number that a count query gives, for checking what a job stored. */
    public static int count(String sql) throws Exception {
        try (Connection c = jdbc(); java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A plain JDBC connection to oscartest, for checking what a job stored. */
    public static Connection jdbc() throws Exception {
        // open makes sure the schema and Main's credentials exist before connecting.
        open();
        return DriverManager.getConnection(URL, Main.databaseUser, Main.databasePassword);
    }
}
