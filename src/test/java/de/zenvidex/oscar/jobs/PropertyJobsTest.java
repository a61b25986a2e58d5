/*
 * Drives the Properties dialog tab by tab, plus the Help command and the About dialog. It checks
 * the effects in Main's static settings, in the config file and in the database. keep() and
 * restore() bracket every test: they save the config file's bytes and Main's two viewer
 * application fields beforehand and write them back afterwards. The database-change test runs the
 * dialog in a second JVM with its own working folder and config, because confirming that change
 * ends the program. Helpers open the dialog, pick a tab by title and read properties files.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.ui.dialogs.PropertyDialog;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Options › Properties; the Help menu. Writes to config/oscar.cfg are undone after each test. */
public class PropertyJobsTest {

    /**
     * The relative path resolves against the working directory the tests run in.
     */
    private static final File CFG = new File("config/oscar.cfg");
    /**
     * A second connection URL that is typed into the database field; the tests check whether it
     * reaches the settings.
     */
    private static final String OTHER_DB = "jdbc:mariadb://127.0.0.1:3306/oscar_other";
    private byte[] cfg;
    private String textApp, previewApp;

    /**
     * Copies the config file's bytes and both application fields before each test, so restore()
     * can put them back.
     */
    @Before
    public void keep() throws Exception {
        TestGui.mainFrame();
        cfg = Files.readAllBytes(CFG.toPath());
        textApp = Main.textApp;
        previewApp = Main.previewApp;
    }

    @After
    public void restore() throws Exception {
        // The whole file is written back byte for byte, so its keys, order and comments return
        // exactly as they were.
        Files.write(CFG.toPath(), cfg);
        Main.textApp = textApp;
        Main.previewApp = previewApp;
    }

    @Test
    public void savePaths() throws Exception {
        JDialog d = properties();
        // The first text field of the Paths tab holds the text application; OK must update both
        // Main.textApp and the textApp key in the config file.
        TestGui.onEdt(() -> { TestGui.find(tab(d, "Paths"), JTextField.class, 0).setText("mousepad"); return null; });
        TestGui.click(TestGui.button(d, "OK"));
        PictureJobsTest.waitClosed(d);

        assertEquals("mousepad", Main.textApp);
        assertEquals("mousepad", load(CFG).getProperty("textApp"));
    }

    @Test
    public void newClassValue() throws Exception {
        JDialog d = properties();
        Component classes = tab(d, "Classes");
        // System.nanoTime makes the class name unique per run, so the count of exactly one below
        // is not disturbed by earlier runs.
        String word = "class " + System.nanoTime();
        TestGui.onEdt(() -> { TestGui.find(classes, JTextField.class).setText(word); return null; });
        TestGui.click(TestGui.button(d, "newword"));
        TestGui.sync();
        boolean listed = TestGui.onEdt(() -> {
            ListModel m = TestGui.find(classes, JList.class).getModel();
            for (int i = 0; i < m.getSize(); i++) if (word.equals(((RecordAttribute) m.getElementAt(i)).getName())) return true;
            return false;
        });
        // Cancel does not undo the new class, because the row was already inserted when "newword"
        // was pressed, as the count below shows.
        TestGui.click(TestGui.button(d, "Cancel"));
        PictureJobsTest.waitClosed(d);

        assertEquals(1, TestDatabase.count("select count(*) from attribute where name = '" + word + "'"));
        assertTrue(listed);
    }

    @Test
    public void newScriptSubtype() throws Exception {
        JDialog d = properties();
        Component subtypes = tab(d, "Subtypes");
        subtype(subtypes, "Workshop", "ws");
        TestGui.click(TestGui.button(d, "newsubtype"));
        TestGui.sync();
        int listed = TestGui.onEdt(() -> TestGui.find(subtypes, JList.class).getModel().getSize());
        TestGui.click(TestGui.button(d, "Cancel"));
        PictureJobsTest.waitClosed(d);

        // The shortcut typed as "ws" is stored upper-cased as "WS".
        assertEquals(1, TestDatabase.count("select count(*) from behave where name = 'Workshop' and description = 'WS' and id_parent_behave = 3"));
        // The list must show exactly as many subtypes as the database holds under the same parent.
        assertEquals(TestDatabase.count("select count(*) from behave where id_parent_behave = 3"), listed);
    }

    @Test
    public void subtypeShortcutChecks() throws Exception {
        // The total row count is compared at the end, so neither rejected entry may add a row.
        int before = TestDatabase.count("select count(*) from behave");
        JDialog d = properties();
        Component subtypes = tab(d, "Subtypes");
        // "abc" breaks the two-character rule; "ha" then passes that rule but collides with an
        // existing entry, which the message shows upper-cased as 'HA'.
        subtype(subtypes, "Too long", "abc");
        TestGui.click(TestGui.button(d, "newsubtype"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("The Shurtcut is not 2 characters long !"), "OK"));
        subtype(subtypes, "Twice", "ha");
        TestGui.click(TestGui.button(d, "newsubtype"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("There is already a item with 'HA' !"), "OK"));
        TestGui.click(TestGui.button(d, "Cancel"));
        PictureJobsTest.waitClosed(d);

        assertEquals(before, TestDatabase.count("select count(*) from behave"));
    }

    @Test
    public void languageDefaultsLast() throws Exception {
        JDialog d = properties();
        Component language = tab(d, "Language");
        // Clicking the checkbox turns language asking on; the asserts below expect ask_language to
        // be true.
        TestGui.click(TestGui.find(language, JCheckBox.class));
        TestGui.onEdt(() -> {
            JComboBox box = TestGui.find(language, JComboBox.class);
            for (int i = 0; i < box.getItemCount(); i++) {
                if ("EN".equals(((RecordLanguage) box.getItemAt(i)).getName())) box.setSelectedIndex(i);
            }
            return null;
        });
        TestGui.click(TestGui.button(d, "OK"));
        PictureJobsTest.waitClosed(d);
        try (Connection c = TestDatabase.jdbc(); ResultSet rs = c.createStatement().executeQuery(
                "select ask_language, default_language from users where log_name = 'oscar'")) {
            rs.next();
            assertTrue(rs.getBoolean(1));
            assertEquals("EN", rs.getString(2));
            assertTrue(Main.user.getAskLanguage());
        } finally {
            // The user object and the users row are reset to no asking and DE, whether or not the
            // asserts passed.
            Main.user.setAskLanguage(false);
            Main.user.setDefaultLanguage("DE");
            TestDatabase.open().setLanguageSetting("oscar", false, "DE");
        }
    }

    /** The change is saved, then the program ends for the restart: in a second JVM, in a working folder of its own. */
    @Test
    public void databaseChangeRestarts() throws Exception {
        // A fresh home folder gets its own config/oscar.cfg, copied from the current config with
        // DatabaseURL set to the test database. The child starts against that database, and its
        // save leaves the real config file alone.
        File home = Files.createTempDirectory("oscarhome").toFile();
        File config = new File(home, "config/oscar.cfg");
        config.getParentFile().mkdirs();
        Properties p = load(CFG);
        p.setProperty("DatabaseURL", TestDatabase.URL);
        try (OutputStream out = new FileOutputStream(config)) {
            p.store(out, null);
        }
        File log = new File(home, "out.txt");
        // The child runs Restart with the same java binary and classpath, with home as its working
        // folder and its output and errors written to out.txt for the assert messages.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Restart.class.getName(), config.getPath())
                .directory(home).redirectErrorStream(true).redirectOutput(log).start();
        // Waits up to 60 seconds, then forcibly ends the child if it is still running.
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        child.destroyForcibly();

        String output = new String(Files.readAllBytes(log.toPath()));
        assertTrue(output, ended);
        // Exit code 0 shows the program ended itself; Restart's own fallback exits with 2.
        assertEquals(output, 0, child.exitValue());
        assertEquals(OTHER_DB, load(config).getProperty("DatabaseURL"));
    }

    /**
     * Runs in the child JVM. It constructs Main with the config path, sets a user and opens the
     * property dialog directly. It then enters OTHER_DB and confirms both prompts, after which the
     * program is expected to exit on its own.
     */
    public static class Restart {
        public static void main(String[] args) throws Exception {
            new Main(args[0]);
            Main.user = new User("oscar", "OSCAR Editor", 0, "", "DE", false);
            TestGui.later(PropertyDialog::new);
            JDialog d = TestGui.waitForDialog("Property-Dialog");
            TestGui.onEdt(() -> { TestGui.find(tab(d, "Database-Connection"), JTextField.class).setText(OTHER_DB); return null; });
            TestGui.click(TestGui.button(d, "OK"));
            TestGui.click(TestGui.button(TestGui.waitForDialog("change the database-connection"), "Yes"));
            TestGui.click(TestGui.button(TestGui.waitForDialog("You had to restart the application"), "OK"));
            // If the program is still running after 30 seconds, the child exits with 2 so the
            // parent sees a nonzero code.
            Thread.sleep(30000);
            System.exit(2);
        }
    }

    @Test
    public void databaseChangeAsksFirst() throws Exception {
        JDialog d = properties();
        TestGui.onEdt(() -> { TestGui.find(tab(d, "Database-Connection"), JTextField.class).setText(OTHER_DB); return null; });
        TestGui.click(TestGui.button(d, "OK"));
        // Answering No still closes the dialog, but both Main.databaseURL and the config file must
        // keep the test database.
        TestGui.click(TestGui.button(TestGui.waitForDialog("change the database-connection"), "No"));
        PictureJobsTest.waitClosed(d);

        assertEquals(TestDatabase.URL, Main.databaseURL);
        assertEquals(TestDatabase.URL, load(CFG).getProperty("DatabaseURL"));
    }

    @Test
    public void helpOpensTheDocs() throws Exception {
        // previewApp is set to a shell script that writes its first argument into the file opened,
        // so the test can see what Help launched.
        File opened = File.createTempFile("opened", ".txt");
        File viewer = File.createTempFile("viewer", ".sh");
        opened.deleteOnExit();
        viewer.deleteOnExit();
        Files.write(viewer.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
        viewer.setExecutable(true);
        Main.previewApp = viewer.getPath();
        TestGui.command("Help");
        // Polls for up to 10 seconds until the script has written something.
        long end = System.currentTimeMillis() + 10000;
        while (opened.length() == 0 && System.currentTimeMillis() < end) Thread.sleep(100);

        File index = new File(Main.docDir, "index.html");
        assertTrue(index.exists());
        // The argument must be the path of index.html in Main.docDir; trim removes the newline
        // that echo adds.
        assertEquals(index.getPath(), new String(Files.readAllBytes(opened.toPath())).trim());
    }

    @Test
    public void helpWithoutViewer() throws Exception {
        // A viewer path that cannot be started must produce the error dialog that is dismissed
        // below.
        Main.previewApp = "/nonexistent/viewer";
        TestGui.command("Help");
        TestGui.click(TestGui.button(TestGui.waitForDialog("application-start fails"), "OK"));
    }

    @Test
    public void about() throws Exception {
        TestGui.command("about");
        JDialog d = TestGui.waitForDialog("Version 1.0 2.06.02");
        TestGui.click(TestGui.button(d, "OK"));
        PictureJobsTest.waitClosed(d);
    }

    // ---------------------------------------------------------------------

    static JDialog properties() throws Exception {
        TestGui.command("Prop");
        return TestGui.waitForDialog("Property-Dialog");
    }

    /**
     * indexOfTab returns -1 for an unknown title, and getComponentAt then throws, so a misspelt
     * title fails the test at once.
     */
    static Component tab(JDialog d, String title) {
        JTabbedPane tabs = TestGui.find(d, JTabbedPane.class);
        return tabs.getComponentAt(tabs.indexOfTab(title));
    }

    /** Types a subtype's name and shortcut (the fields after "For Scripts"). */
    static void subtype(Component tab, String name, String shortcut) throws Exception {
        TestGui.onEdt(() -> {
            TestGui.find(tab, JTextField.class, 1).setText(name);
            TestGui.find(tab, JTextField.class, 2).setText(shortcut);
            return null;
        });
    }

    /**
     * Reads a properties file; try-with-resources closes the stream even when load fails.
     */
    static Properties load(File f) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }
}
