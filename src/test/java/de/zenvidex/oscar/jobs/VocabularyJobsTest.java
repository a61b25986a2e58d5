/*
 * Tests keyword proofreading in the GUI and the literature and glossary import from CSV files,
 * checking results through database counts. TestGui opens the main frame, runs commands by name,
 * waits for dialogs by title and runs table access on the event thread. TestDatabase.count checks
 * what was stored. Names built from System.nanoTime keep each run's rows apart from older data.
 * Both import tests share the CSV helpers in the same order: csvFiles, import, assertImported,
 * secondGlossary, import again, assertCitesStored.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.ProgressDialog;
import de.zenvidex.oscar.ui.ProofTable;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

/** The keyword vocabulary, and literature and glossary imported from CSV files (GlossaryImport). */
public class VocabularyJobsTest {

    /**
     * Scans column 1 on the event thread and returns the index of the first row equal to word, or
     * -1 if none; the tests use -1 to show that a word has left the table.
     */
    static int row(JTable table, String word) throws Exception {
        return TestGui.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) if (word.equals(table.getValueAt(i, 1))) return i;
            return -1;
        });
    }

    /** A double click on the row of word, as the user opens its Change/Delete question. */
    static JDialog doubleClick(JTable table, String word) throws Exception {
        // The row index is read before the click is queued, and the queued code captures it.
        int row = row(table, word);
        // The click is queued, not run here, so the test thread is free to wait for the dialog
        // that the click opens.
        TestGui.later(() -> {
            table.setRowSelectionInterval(row, row);
            Rectangle r = table.getCellRect(row, 1, true);
            // The argument 2 is the click count, which makes this a double click; the point 2
            // pixels inside the cell rectangle lands in the word's column.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 2, false));
        });
        return TestGui.waitForDialog("Edit '" + word + "'");
    }

    @Test
    public void keywordsProofread() throws Exception {
        TestGui.mainFrame();
        InfoModuleDB db = TestDatabase.open();
        // The stamp makes all three keywords unique, so each count below sees only this test's
        // rows.
        String stamp = "kw" + System.nanoTime();
        String proofed = stamp + "a", deleted = stamp + "b", renamed = stamp + "c";
        db.putMainKeyword(proofed);
        db.putMainKeyword(deleted);
        db.putMainKeyword(renamed);
        // Only deleted and renamed get catchwords in this module, so the delete and rename checks
        // can show changes to module links; proofed has none.
        InfoModule im = LinkJobsTest.module("TH", "keyworded", "<p>k</p>");
        try (Connection c = TestDatabase.jdbc()) {
            for (String w : new String[] {deleted, renamed}) {
                // Copies id_infobit and date_creation from the module's infobit row, tying the
                // keyword to that module's current record.
                c.createStatement().execute("insert into catchwords (id_infobit, date_creation, mainKeyword)"
                    + " select id_infobit, date_creation, '" + w + "' from infobit where id_infobit="
                    + im.getInfobitPk().getIdInfobit());
            }
        }

        TestGui.command("proof");
        JDialog dialog = TestGui.waitForDialog("Keyword-Proof-Dialog");
        ProofTable table = TestGui.find(dialog, ProofTable.class, 0);

        // tick and submit
        int row = row(table, proofed);
        // Column 0 holds the tick box; the Submit click then stores the ticked words.
        TestGui.onEdt(() -> { table.setValueAt(Boolean.TRUE, row, 0); return null; });
        TestGui.click(TestGui.button(dialog, "Submit"));
        TestGui.sync();
        assertEquals(1, TestDatabase.count("select proofed from mainKeywords where keyword='" + proofed + "'"));
        // Once submitted, a proofed word is no longer listed.
        assertEquals(-1, row(table, proofed));

        // delete: gone from the vocabulary and from every module
        TestGui.click(TestGui.button(doubleClick(table, deleted), "Delete"));
        // The delete has to be confirmed in a second dialog before anything is removed.
        TestGui.click(TestGui.button(TestGui.waitForDialog("This command delete entries"), "Yes"));
        TestGui.sync();
        assertEquals(0, TestDatabase.count("select count(*) from mainKeywords where keyword='" + deleted + "'"));
        assertEquals(0, TestDatabase.count("select count(*) from catchwords where mainKeyword='" + deleted + "'"));
        assertEquals(-1, row(table, deleted));
        TestGui.sync();
        // After the removal the table's height must shrink to exactly rowCount times rowHeight;
        // sync first lets the layout finish.
        assertEquals(table.getRowCount() * table.getRowHeight(), (int) TestGui.onEdt(() -> table.getHeight()));

        // rename: in the vocabulary and in every module
        TestGui.click(TestGui.button(doubleClick(table, renamed), "Change"));
        JDialog input = TestGui.waitForDialog("Replace '" + renamed + "'");
        TestGui.onEdt(() -> { TestGui.find(input, JTextField.class).setText(stamp + "d"); return null; });
        TestGui.click(TestGui.button(input, "OK"));
        TestGui.sync();
        // Renaming adds the new word to the vocabulary, moves the module's single catchword to it
        // and leaves no catchword on the old word.
        assertEquals(1, TestDatabase.count("select count(*) from mainKeywords where keyword='" + stamp + "d'"));
        assertEquals(1, TestDatabase.count("select count(*) from catchwords where mainKeyword='" + stamp + "d'"));
        assertEquals(0, TestDatabase.count("select count(*) from catchwords where mainKeyword='" + renamed + "'"));
        assertEquals(true, row(table, stamp + "d") >= 0);

        TestGui.click(TestGui.button(dialog, "Close"));
        TestGui.sync();
    }

    /** Writes the two CSV files as a user makes them, into dir/config; returns the stamp in their names. */
    static String csvFiles(File dir) throws Exception {
        // Literature is written as UTF-8 and the glossary as ISO-8859-1, so the import must read
        // 'Maß' correctly from each encoding. The fields are separated by semicolons and quoted.
        String stamp = "L" + System.nanoTime();
        new File(dir, "config").mkdirs();
        Files.write(new File(dir, "config/literature.csv").toPath(),
            ("\"" + stamp + "\";\"Miller\";\"2001\";\"Ordnung\";\"Order\"\n").getBytes("UTF-8"));
        // Glossary fields: German term and definition, English term and definition, then author,
        // year and the literature name it cites, which matches the stamp.
        Files.write(new File(dir, "config/glossary.csv").toPath(),
            ("\"E" + stamp + "\";\"\";\"Maß der Unordnung\";\"e" + stamp + "\";\"\";\"measure of disorder\";"
             + "\"Miller\";\"2001\";\"" + stamp + "\"\n").getBytes("ISO-8859-1"));
        return stamp;
    }

    /** A second import: only a new glossary.csv, citing the literature that the first one stored. */
    static void secondGlossary(File dir, String stamp) throws Exception {
        // Without literature.csv the second import can only refer to literature stored by the
        // first import.
        new File(dir, "config/literature.csv").delete();
        Files.write(new File(dir, "config/glossary.csv").toPath(), ("\"F" + stamp + "\";\"\";\"wieder\";\"f" + stamp
            + "\";\"\";\"again\";\"Miller\";\"2001\";\"" + stamp + "\"\n").getBytes("ISO-8859-1"));
    }

    /** After the second import each entry cites the stored literature of its own language; none is added. */
    static void assertCitesStored(String stamp) throws Exception {
        // Still exactly two LI modules with this name, so the second import created no literature.
        assertEquals(2, TestDatabase.count("select count(*) from infobit i join infobit_type t"
            + " on t.id_infobit_type=i.id_infobit_type where t.name='LI' and i.name='" + stamp + "'"));
        // Each string closes the quote on i.name and adds a like clause, so the query checks that
        // the new German entry cites a DELI anchor and the English entry an ENLI anchor.
        for (String cites : new String[] {"F" + stamp + "' and c.value_longtext like '%<SOURCE><a id=\"DELI%",
                                          "f" + stamp + "' and c.value_longtext like '%<SOURCE><a id=\"ENLI%"})
            assertEquals(1, TestDatabase.count("select count(*) from infobit i join content c on c.id_infobit=i.id_infobit"
                + " where i.name='" + cites + "'"));
    }

    /** What the import stored for stamp: each literature and glossary module, their lingo packs and classes. */
    static void assertImported(String stamp) throws Exception {
        // Shared prefix for the queries below; infobit_attr is matched on both id_infobit and
        // date_creation.
        String ia = "select count(*) from infobit i join infobit_type t on t.id_infobit_type=i.id_infobit_type"
            + " join infobit_attr a on a.id_infobit=i.id_infobit and a.date_creation=i.date_creation where ";
        // One literature row in the CSV yields two LI modules, one per language.
        assertEquals(2, TestDatabase.count("select count(*) from infobit i join infobit_type t"
            + " on t.id_infobit_type=i.id_infobit_type where t.name='LI' and i.name='" + stamp + "'"));
        assertEquals(1, TestDatabase.count(ia + "t.name='LP' and i.name='" + stamp + "' and a.id_attr=12"));
        assertEquals(2, TestDatabase.count(ia + "t.name='TH' and i.name in ('E" + stamp + "','e" + stamp
            + "') and a.id_attr=11"));
        // The German glossary content must start with the TERM element and definition and end with
        // the SOURCE anchor naming the author.
        assertEquals(1, TestDatabase.count("select count(*) from infobit i join content c on c.id_infobit=i.id_infobit"
            + " where i.name='E" + stamp + "' and c.value_longtext like '<TERM id=\"E" + stamp
            + "\">E" + stamp + "</TERM>: Maß der Unordnung%<SOURCE><a id=%>Miller</a></SOURCE>'"));
    }

    @Test
    public void literatureAndGlossaryImported() throws Exception {
        TestGui.mainFrame();
        // The GUI import reads from config under the working directory, so the files are written
        // there and removed in finally, which keeps importWithoutCsvFilesAddsNothing from seeing
        // them.
        File home = new File(System.getProperty("user.dir"));
        try {
            String stamp = csvFiles(home);
            TestGui.command("litlinks");
            TestGui.sync();
            assertImported(stamp);
            secondGlossary(home, stamp);
            TestGui.command("litlinks");
            TestGui.sync();
            assertCitesStored(stamp);
        } finally {
            new File(home, "config/literature.csv").delete();
            new File(home, "config/glossary.csv").delete();
        }
    }

    @Test
    public void glossaryImportCommand() throws Exception {
        TestDatabase.open();
        File dir = Files.createTempDirectory("import").toFile();
        String stamp = csvFiles(dir);
        Properties cfg = new Properties();
        // Copies the project config but points DatabaseURL at the test database, so the child
        // process writes where the assertions read.
        try (InputStream in = new FileInputStream("config/oscar.cfg")) {
            cfg.load(in);
        }
        cfg.setProperty("DatabaseURL", TestDatabase.URL);
        try (OutputStream out = new FileOutputStream(new File(dir, "config/oscar.cfg"))) {
            cfg.store(out, null);
        }
        for (int run = 0; run < 2; run++) {
            // Runs GlossaryImport as a separate JVM with the same classpath and ISO-8859-1 as the
            // default encoding. Its working directory is the temp dir, so it reads the CSVs from
            // there; its output goes to out.txt.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
                System.getProperty("java.class.path"), "de.zenvidex.oscar.ui.GlossaryImport").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
            // waitFor returns true only if the process ended within 120 seconds.
            assertEquals(true, p.waitFor(120, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
            // After the first run, the stored data is checked and the files are replaced with the
            // second glossary.
            if (run == 0) { assertImported(stamp); secondGlossary(dir, stamp); }
        }
        assertCitesStored(stamp);
    }

    @Test
    public void importWithoutCsvFilesAddsNothing() throws Exception {
        TestGui.mainFrame();
        // Skips the test when either CSV file is in the working directory, since the import would
        // then add modules.
        Assume.assumeFalse(new File("config/literature.csv").exists() || new File("config/glossary.csv").exists());
        String modules = "select count(*) from infobit";
        int before = TestDatabase.count(modules);

        TestGui.command("litlinks");
        TestGui.sync();

        assertEquals(before, TestDatabase.count(modules));
        // No ProgressDialog may still be showing after an import that had nothing to do.
        for (Window w : Window.getWindows()) assertEquals(false, w instanceof ProgressDialog && w.isShowing());
    }
}
