/*
 * GUI tests that drive the running main frame through TestGui commands, dialogs and buttons, then
 * check the results in the database and in the program's singletons. The database checks use
 * infobit counts, compound_relation parts and stored content. The singletons checked are
 * ModuleClipboard, PreSelModuleList, ScriptList, ModuleList and LastScripts. Helpers build the
 * fixtures: temp files, a tiny JPEG, modules and scripts stored directly, and selections on the
 * preselection. Each test first gets the main frame, changes Swing state inside TestGui.onEdt and
 * calls TestGui.sync before asserting. The database and singletons persist between tests, so tests
 * compare counts before and after a job instead of absolute totals.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.infobit.managers.InfobitManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.dialogs.SelectAnimation;
import de.zenvidex.oscar.ui.dialogs.SelectPicBundle;
import de.zenvidex.oscar.ui.dialogs.SelectPicture;
import de.zenvidex.oscar.ui.dialogs.SelectText;
import de.zenvidex.oscar.ui.dialogs.SelectVideo;
import de.zenvidex.oscar.ui.LastScripts;
import de.zenvidex.oscar.ui.ModuleList;
import de.zenvidex.oscar.ui.PreviewPanel;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Creating, importing, copying and deleting modules; the preselection, loading and preview. */
public class ModuleJobsTest {


    /**
     * Counts infobit rows whose joined infobit_type has this name, such as "TH" or "IJ"; tests
     * read it before and after a job and expect a difference of 0, 1, 2 or 4.
     */
    private static int countType(String type) throws Exception {
        return TestDatabase.count("select count(*) from infobit i join infobit_type t on t.id_infobit_type=i.id_infobit_type where t.name='" + type + "'");
    }

    /** Opens InfoModule › New and shows its tab name; returns the tab's panel. */
    private static Container tab(String name) throws Exception {
        // The "Create InfoModule" dialog is found by waitForDialog, and the tab is selected on the
        // EDT by its title; the returned panel is the root in which later lookups find that tab's
        // fields and buttons.
        TestGui.command("newInfoModule");
        JDialog d = TestGui.waitForDialog("Create InfoModule");
        return TestGui.onEdt(() -> {
            JTabbedPane tp = TestGui.find(d, JTabbedPane.class);
            tp.setSelectedIndex(tp.indexOfTab(name));
            return (Container) tp.getSelectedComponent();
        });
    }

    /** Clicks Create on a tab of InfoModule › New; returns the dialog. */
    private static JDialog create(Container tab) {
        // The window ancestor of the tab panel is the creation dialog itself, so callers can wait
        // for it to close on success or check that it stays open after a validation error.
        TestGui.click(TestGui.button(tab, "Create"));
        return (JDialog) javax.swing.SwingUtilities.getWindowAncestor(tab);
    }

    /**
     * Waits until the dialog is hidden, for at most 20 seconds.
     */
    private static void gone(JDialog d) throws Exception {
        // Polls every 100 ms up to this deadline; sync then lets pending EDT events finish, and a
        // dialog still showing at the deadline fails the assertion instead of hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (d.isShowing() && System.currentTimeMillis() < end) Thread.sleep(100);
        TestGui.sync();
        assertTrue(!d.isShowing());
    }

    /**
     * The file gets the prefix "job" and the given extension; tests pick the extension to steer
     * how an import treats the file, and deleteOnExit removes it when the JVM ends.
     */
    private static File file(String ext, byte[] data) throws Exception {
        File f = File.createTempFile("job", "." + ext);
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Encodes a 4×3 RGB image, all pixels zero, as JPEG bytes in memory, giving real picture data
     * for picture modules and imports.
     */
    private static byte[] jpeg() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", out);
        return out.toByteArray();
    }

    /**
     * Sets the n-th JTextField found under p; callers run it inside onEdt because it changes Swing
     * components.
     */
    private static void text(Container p, int n, String value) {
        TestGui.find(p, JTextField.class, n).setText(value);
    }

    /** The current module after a job, as the preselection list and the clipboard show it. */
    private static InfoModule current() {
        // Returns null after a reset, as d5 asserts.
        return ModuleClipboard.getInstance().getModule();
    }

    /** The content stored for im, read back as the program reads it. */
    private static String stored(InfoModule im) {
        // A fresh InfoModule built only from the key string forces the content to come from the
        // database rather than from the in-memory object the job used.
        InfoModule back = new InfoModule(new ModuleKey(im.getKey().getKeyString()));
        back.getOnlyContentFromDB();
        return back.getContentAsString();
    }

    @Test
    public void b1CreatesAModuleOnEachTab() throws Exception {
        TestGui.mainFrame();
        String txt = file("txt", "<p>from file</p>".getBytes()).getPath();
        String jpg = file("jpg", jpeg()).getPath();
        // Each row is a tab title and the infobit type name that tab is expected to create.
        String[][] tabs = {{"Textmodule", "TH"}, {"Table", "TB"}, {"Literature", "LI"}, {"Script", "SC"},
                           {"Picture", "IJ"}, {"Animation", "AN"}, {"Video", "VI"}};
        for (String[] tab : tabs) {
            // Counting before the tab opens lets the assertion below demand exactly one new row of
            // this type.
            int before = countType(tab[1]);
            Container p = tab(tab[0]);
            TestGui.onEdt(() -> {
                // For "TH" the checkbox is clicked before the first field gets the text file's
                // path; the check below expects the file's text as the stored content.
                if (tab[1].equals("TH")) {
                    TestGui.find(p, javax.swing.JCheckBox.class).doClick();
                    text(p, 0, txt);
                }
                if (tab[1].equals("SC")) text(p, 0, "HA_job");
                if (tab[1].equals("IJ") || tab[1].equals("VI")) text(p, 0, jpg);
                // The first two fields get the numbers 40 and 30 and the third gets the picture
                // path; b1ChecksNameFileAndDimensions shows that a non-numeric value here is
                // refused.
                if (tab[1].equals("AN")) { text(p, 0, "40"); text(p, 1, "30"); text(p, 2, jpg); }
                return null;
            });
            gone(create(p));
            assertEquals(tab[0], before + 1, countType(tab[1]));
            // The new module must become current, with its key's type equal to the tab's type
            // name.
            assertEquals(tab[0], tab[1], current().getKey().getType().getName());
            assertTrue(tab[0], PreSelModuleList.getInstance().getModules().contains(current()));
            if (tab[1].equals("TH")) assertEquals("<p>from file</p>", stored(current()));
            if (tab[1].equals("IJ")) {
                // A created picture is expected in Main.archivPath as the short key plus ".jpeg";
                // delete returns true only if that file existed, and deleting it keeps later runs
                // from finding leftovers.
                File archived = new File(Main.archivPath, current().getKey().getShortKeyString() + ".jpeg");
                assertTrue(archived.delete());
            }
        }
    }

    /** A module of type stored directly, as a part to pick. */
    private static InfoModule stored(String type, byte[] content) throws Exception {
        // Delegates to EditJobsTest.stored, so both test classes build such parts the same way.
        return EditJobsTest.stored(type, content);
    }

    /** The parts stored for the current container, in their order. */
    private static java.util.List<Integer> parts() throws Exception {
        // Reads the compound_relation rows whose id_infobit_from is the current module, sorted by
        // order_number, and returns the target ids; the try-with-resources closes the connection
        // and result set.
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        try (Connection c = TestDatabase.jdbc(); ResultSet rs = c.createStatement().executeQuery(
                "select id_infobit_to from compound_relation where id_infobit_from="
                + current().getInfobitPk().getIdInfobit() + " order by order_number")) {
            while (rs.next()) ids.add(rs.getInt(1));
        }
        return ids;
    }

    private static int id(InfoModule im) {
        return im.getInfobitPk().getIdInfobit();
    }

    @Test
    public void b2CreatesContainersFromPartsInTheDatabase() throws Exception {
        TestGui.mainFrame();
        InfoModule pic = stored("IJ", jpeg()), text = stored("TH", "<p>de</p>".getBytes());
        InfoModule ani = stored("AN", new byte[]{1}), video = stored("VI", new byte[]{2});
        // Each row is the tab title, the button that opens the picker, the picker dialog's class,
        // and the part to pick there.
        Object[][] tabs = {{"Imagebundle", "mediumPic", SelectPicture.class, pic},
                           {"Picturepack", "firstBundle", SelectPicBundle.class, null},
                           {"Lingopack", "textModules", SelectText.class, text},
                           {"Animationbundle", "animation", SelectAnimation.class, ani},
                           {"Videobundle", "video", SelectVideo.class, video}};
        InfoModule bundle = null;
        for (Object[] tab : tabs) {
            // Iteration 1 takes pic from the row; iteration 2 finds null and takes the Imagebundle
            // saved after iteration 1.
            InfoModule part = tab[3] == null ? bundle : (InfoModule) tab[3];
            Container panel = tab((String) tab[0]);
            TestGui.click(TestGui.button(panel, (String) tab[1]));
            PictureJobsTest.select((Class<?>) tab[2], part);
            TestGui.sync();
            gone(create(panel));
            // The created container must list the picked part's id among its compound_relation
            // targets.
            assertTrue((String) tab[0], parts().contains(id(part)));
            // Only the first container is remembered, since bundle is no longer null afterwards.
            if (bundle == null) bundle = current();
        }
    }

    /** The error that a job shows: read, then closed with OK as the user does. */
    private static void error(String text) throws Exception {
        // The dialog is looked up by the given text and closed with OK; gone then confirms it is
        // hidden before the job continues.
        JDialog e = TestGui.waitForDialog(text);
        TestGui.click(TestGui.button(e, "OK"));
        gone(e);
    }

    @Test
    public void b1ChecksNameFileAndDimensions() throws Exception {
        TestGui.mainFrame();
        // Each row is a tab, its type, and the error text its invalid input produces: an empty
        // Script name, a Picture without a file, or an Animation height of "x".
        String[][] checks = {{"Script", "SC", "no valid name"}, {"Picture", "IJ", "no valid file"},
                             {"Animation", "AN", "no valid dimension-values"}};
        for (String[] check : checks) {
            int before = countType(check[1]);
            Container p = tab(check[0]);
            if (check[1].equals("AN")) TestGui.onEdt(() -> { text(p, 0, "40"); text(p, 1, "x"); return null; });
            JDialog d = create(p);
            error(check[2]);
            // After the error the creation dialog must still be open so the user can correct the
            // input; the test disposes it itself on the EDT.
            assertTrue(check[0], d.isShowing());
            TestGui.onEdt(() -> { d.dispose(); return null; });
            // A refused creation must leave the count of that type unchanged.
            assertEquals(check[0], before, countType(check[1]));
        }
    }

    /** In the file chooser that a job opened: chooses f, as the user does with Open. */
    private static void choose(File f) throws Exception {
        // Waits for any window that contains a JFileChooser, whatever its title.
        java.awt.Window w = TestGui.waitForWindow(x -> TestGui.find(x, JFileChooser.class) != null);
        // Both setSelectedFiles and setSelectedFile are set, so the job sees f whether it reads
        // one file or several; approveSelection acts like pressing Open.
        TestGui.later(() -> {
            JFileChooser fc = TestGui.find(w, JFileChooser.class);
            fc.setSelectedFiles(new File[]{f});
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    @Test
    public void b3ImportsAnHtmlFileAsModulesAndANewScript() throws Exception {
        TestGui.mainFrame();
        // The page has a heading and two paragraphs split by a cut tag; the asserts below expect
        // two new TH modules and a script of three parts.
        File html = file("html", "<html><body><h1>Chapter one</h1><p>first text</p><cut><p>second text</p></body></html>".getBytes());
        int th = countType("TH");
        TestGui.command("openAndPut");
        choose(html);
        JDialog d = TestGui.waitForDialog("Save new Script");
        // Saving first with no name must raise "no valid name" and leave the save dialog open for
        // a second try.
        TestGui.click(TestGui.button(d, "Save"));
        error("no valid name");
        TestGui.onEdt(() -> { TestGui.find(d, JTextField.class).setText("HA_import"); return null; });
        TestGui.click(TestGui.button(d, "Save"));
        gone(d);
        assertEquals(th + 2, countType("TH"));
        InfoModule script = current();
        assertEquals("HA_import", script.getNameOfModule());
        assertEquals(3, parts().size());
        assertTrue(PreSelModuleList.getInstance().getModules().contains(script));

        // a file without extension is read as text; a picture whose type has no key, or that has
        // no extension, is refused, and the texts around it are still imported
        Files.write(new File(Main.tempDir, "job.png").toPath(), jpeg());
        Files.write(new File(Main.tempDir, "job_picture").toPath(), jpeg());
        File page = new File(Main.tempDir, "job_page");
        Files.write(page.toPath(), "<html><body><p>above</p><img src=\"job.png\"/><img src=\"job_picture\"/><p>below</p></body></html>".getBytes());
        TestGui.command("openAndPut");
        choose(page);
        error("unable to create valid key from filename");
        error("unable to create valid key from filename");
        JDialog again = TestGui.waitForDialog("Save new Script");
        TestGui.onEdt(() -> { TestGui.find(again, JTextField.class).setText("HA_import_png"); return null; });
        TestGui.click(TestGui.button(again, "Save"));
        gone(again);
        // Only the two paragraphs around the refused images add TH rows, taking the total from th
        // + 2 to th + 4.
        assertEquals(th + 4, countType("TH"));
    }

    @Test
    public void b3ImportsAPictureFile() throws Exception {
        TestGui.mainFrame();
        File jpg = file("jpg", jpeg());
        int ij = countType("IJ");
        TestGui.command("openAndPut");
        choose(jpg);
        JDialog d = TestGui.waitForDialog("Picture-Dialog");
        TestGui.onEdt(() -> {
            TestGui.find(d, JTextField.class).setText("imported picture");
            // The language is taken from the database by the name "DE" so the combo box holds the
            // same object its model offers.
            TestGui.find(d, javax.swing.JComboBox.class).setSelectedItem(TestDatabase.open().getLanguageByName("DE"));
            return null;
        });
        TestGui.click(TestGui.button(d, "OK"));
        gone(d);
        assertEquals(ij + 1, countType("IJ"));
        // The caption is read back on the EDT from a module rebuilt from the key, so it comes from
        // the stored attributes.
        assertEquals("imported picture", TestGui.onEdt(() -> {
            InfoModule im = new InfoModule(new ModuleKey(current().getKey().getKeyString()));
            im.getExposeAtrFromDB();
            return im.getCaption();
        }));

        // a picture file that cannot be read makes no module
        TestGui.command("openAndPut");
        // System.nanoTime makes a file name that does not exist; the dialog still opens, and OK
        // must create no picture module.
        choose(new File(jpg.getParentFile(), "missing" + System.nanoTime() + ".jpg"));
        JDialog missing = TestGui.waitForDialog("Picture-Dialog");
        TestGui.onEdt(() -> {
            TestGui.find(missing, javax.swing.JComboBox.class).setSelectedItem(TestDatabase.open().getLanguageByName("DE"));
            return null;
        });
        TestGui.click(TestGui.button(missing, "OK"));
        gone(missing);
        assertEquals(ij + 1, countType("IJ"));
    }

    /** A script of parts stored as Splitter.takeNewScript stores one. */
    private static InfoModule script(String name, InfoModule... parts) throws Exception {
        // Each part is added by key with the second argument false, and the script is turned into
        // a module for language "DE" and named. The content is stored first, and then updateScript
        // writes the script through the database object.
        Script s = new Script();
        for (InfoModule part : parts) s.addItem(new ScriptItem(part.getKey()), false);
        InfoModule im = s.toInfoModule("DE");
        im.setModuleName(name);
        im.putContentIntoDB(false);
        TestDatabase.open().updateScript(s);
        return im;
    }

    private static PreSelModuleList preselection() {
        return PreSelModuleList.getInstance();
    }

    /** Puts modules onto the preselection (as the "P" buttons do) and selects them there. */
    private static void select(InfoModule... modules) throws Exception {
        // Runs on the EDT. Every module is added first; then the selection is cleared and rebuilt
        // from each module's index in the list, so exactly the given modules end up selected.
        // Adding one twice keeps a single entry, as d2 asserts.
        TestGui.onEdt(() -> {
            for (InfoModule im : modules) preselection().addItem(im);
            preselection().clearSelection();
            for (InfoModule im : modules) {
                int i = preselection().getModules().indexOf(im);
                preselection().addSelectionInterval(i, i);
            }
            return null;
        });
    }

    /** Clicks a button of the Preselection panel. */
    private static void press(String name) {
        // The button is looked up by its name anywhere in the preselection tabbed pane.
        TestGui.click(TestGui.button(PreSelectTabbedPane.getInstance(), name));
    }

    /** Selects im on the preselection and clicks "load". */
    private static void load(InfoModule im) throws Exception {
        select(im);
        press("load");
        TestGui.sync();
    }

    private static void answer(String question, String button) throws Exception {
        // Waits for the question dialog, presses the named button and requires the dialog to
        // close.
        JDialog d = TestGui.waitForDialog(question);
        TestGui.click(TestGui.button(d, button));
        gone(d);
    }

    @Test
    public void d1LoadsTheSelectedModule() throws Exception {
        TestGui.mainFrame();
        InfoModule part = stored("TH", "<p>part</p>".getBytes());
        InfoModule script = script("HA_load", part);
        load(script);
        assertEquals(script.getInfobitPk(), current().getInfobitPk());
        // The clipboard's script must hold the stored part as item 0, and the ScriptList must show
        // that single item.
        assertEquals(part.getInfobitPk(), ((ScriptItem) ModuleClipboard.getInstance().getScript().elementAt(0)).getKey().getInfobitPk());
        assertEquals(1, ScriptList.getInstance().getModel().getSize());
        assertTrue(TestGui.mainFrame().getTitle().contains("HA_load"));
        // A VB module with empty content must also load and become current.
        InfoModule bundle = stored("VB", new byte[0]);
        load(bundle);
        assertEquals(bundle.getInfobitPk(), current().getInfobitPk());
    }

    @Test
    public void b4ReplacesTheContentOfTheSelectedItemFromAFile() throws Exception {
        TestGui.mainFrame();
        InfoModule part = stored("TH", "<p>old</p>".getBytes());
        load(script("HA_content", part));
        // Item 0 is the only part of the loaded script; contentLoad acts on the selected item.
        TestGui.onEdt(() -> { ScriptList.getInstance().setSelectedIndex(0); return null; });
        TestGui.command("contentLoad");
        choose(file("txt", "<p>new</p>".getBytes()));
        // The question text is matched as the dialog spells it.
        answer("replace the the old content", "Yes");
        assertEquals("<p>new</p>", stored(part));
    }

    @Test
    public void b5CopiesTheSelectedModule() throws Exception {
        TestGui.mainFrame();
        InfoModule original = stored("TH", "<p>original</p>".getBytes());
        select(original);
        press("copy");
        TestGui.sync();
        // After copy, the selected preselection entry is the new copy, which has its own id but
        // the same content.
        InfoModule copy = (InfoModule) preselection().getSelectedValue();
        assertTrue(copy.getInfobitPk().getIdInfobit() != id(original));
        assertEquals("<p>original</p>", stored(copy));
        // The copy's description must start with "(Copy of " followed by the original's key string
        // and ")".
        assertEquals(1, TestDatabase.count("select count(*) from infobit where id_infobit=" + id(copy)
                              + " and description like '(Copy of " + original.getKey().getKeyString() + ")%'"));
    }

    @Test
    public void b6DeletesTheSelectedModulesFromTheDatabase() throws Exception {
        TestGui.mainFrame();
        InfoModule a = stored("TH", "a".getBytes()), b = stored("TH", "b".getBytes()), c = stored("TH", "c".getBytes());
        select(a, b, c);
        press("DB delete");
        // Answering No to "delete all ?" makes the job ask for each key in turn: Yes for a, No for
        // b and c.
        answer("delete all ?", "No");
        answer("delete key '" + a.getKey().getKeyString() + "'", "Yes");
        answer("delete key '" + b.getKey().getKeyString() + "'", "No");
        answer("delete key '" + c.getKey().getKeyString() + "'", "No");
        TestGui.sync();
        assertEquals(0, TestDatabase.count("select count(*) from infobit where id_infobit=" + id(a)));
        // Only a is gone; b and c both remain in the database.
        assertEquals(2, TestDatabase.count("select count(*) from infobit where id_infobit in (" + id(b) + "," + id(c) + ")"));
        select(b, c);
        press("DB delete");
        // Yes to "delete all ?" deletes the remaining selection without asking per key.
        answer("delete all ?", "Yes");
        TestGui.sync();
        assertEquals(0, TestDatabase.count("select count(*) from infobit where id_infobit in (" + id(b) + "," + id(c) + ")"));
        // Deleted modules must also leave the preselection.
        assertTrue(!preselection().getModules().contains(a) && !preselection().getModules().contains(c));
    }

    /** What the next start shows: the stored preselection of the user, as PreSelModuleList reads it. */
    private static java.util.List<Integer> afterRestart() throws Exception {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        // Reads the preselection stored for Main.user through InfobitManager and maps each
        // record's primary key to its infobit id, in the order the manager returns them.
        for (Object o : new InfobitManager(TestDatabase.open().getFactory()).getPreselections(Main.user.getIdUser())) {
            ids.add(((PkInfobit) ((RecordStringKeyInfobit) o).getPrimaryKey()).getIdInfobit());
        }
        return ids;
    }

    /** Closing the main window saves the preselection (MainFrame's window listener, before it exits). */
    private static void exit() throws Exception {
        // Calls savePreselection directly on the EDT instead of closing the window, so the test
        // process keeps running.
        TestGui.onEdt(() -> { preselection().savePreselection(); return null; });
    }

    @Test
    public void d2CollectsAndPrunesThePreselectionKeptAcrossARestart() throws Exception {
        TestGui.mainFrame();
        // Clearing first means the list holds only this test's modules, so whole-list equality can
        // be asserted.
        press("clear");
        TestGui.sync();
        InfoModule a = stored("TH", "a".getBytes()), b = stored("TB", "b".getBytes());
        // Selecting a, b and a again yields [a, b]: the duplicate is not added twice.
        select(a, b, a);
        assertEquals(java.util.Arrays.asList(a, b), preselection().getModules());
        select(b);
        // "delete" removes b from the preselection list, leaving [a].
        press("delete");
        TestGui.sync();
        assertEquals(java.util.Arrays.asList(a), preselection().getModules());
        exit();
        // After saving, the stored preselection holds only a's id.
        assertEquals(java.util.Arrays.asList(id(a)), afterRestart());
    }

    @Test
    public void d5ResetEmptiesTheWorkspaceAndTheStoredPreselection() throws Exception {
        TestGui.mainFrame();
        InfoModule r = stored("TH", "r".getBytes());
        select(r);
        exit();
        // r is stored before the reset, so the final empty result shows that the reset changed
        // what is saved.
        assertTrue(afterRestart().contains(id(r)));
        TestGui.command("reset");
        TestGui.sync();
        assertEquals(0, preselection().getModules().size());
        // After reset nothing is current, and the module list is empty.
        assertEquals(null, current());
        assertEquals(0, ModuleList.getInstance().getModel().getSize());
        exit();
        assertEquals(0, afterRestart().size());
    }

    @Test
    public void d3PreviewsTheModuleClickedInThePreselection() throws Exception {
        TestGui.mainFrame();
        InfoModule text = stored("TH", "<p>previewed text</p>".getBytes()), pic = stored("IJ", jpeg());
        // The button labelled "preview off" switches the preview on, and the "preview on" button
        // in finally switches it off again, so later tests run without the preview.
        press("preview off");
        Thread.sleep(1000); // turning the preview on loads the current module's page, in the background
        try {
            select(text);
            javax.swing.JEditorPane pane = TestGui.find(PreviewPanel.getInstance(), javax.swing.JEditorPane.class);
            // Selecting a text module shows its content in the preview's JEditorPane.
            assertTrue(TestGui.onEdt(pane::getText).contains("previewed text"));
            select(pic);
            // For a picture the preview writes an HTML page named by the short key into
            // Main.tempDir; the test requires it and then deletes it.
            File page = new File(Main.tempDir, pic.getKey().getShortKeyString() + ".html");
            assertTrue(page.exists());
            assertTrue(page.delete());
        } finally {
            press("preview on");
            TestGui.sync();
        }
    }

    @Test
    public void d4GoesToARecentScript() throws Exception {
        TestGui.mainFrame();
        InfoModule script = script("HA_recent", stored("TH", "x".getBytes()));
        load(script);
        // Loading a different, plain module makes the script no longer current, so "go to" has
        // something to change.
        load(stored("TH", "y".getBytes()));
        TestGui.onEdt(() -> {
            LastScripts box = LastScripts.getInstance();
            // The combo box entry is matched by primary key, not by object identity, since
            // LastScripts may hold other InfoModule objects for the same script.
            for (int i = 0; i < box.getItemCount(); i++) {
                if (((InfoModule) box.getItemAt(i)).getInfobitPk().equals(script.getInfobitPk())) box.setSelectedIndex(i);
            }
            return null;
        });
        TestGui.click(TestGui.button(TestGui.mainFrame(), "go to"));
        TestGui.sync();
        assertEquals(script.getInfobitPk(), current().getInfobitPk());
        // Going back must restore the script with its single part on the clipboard.
        assertEquals(1, ModuleClipboard.getInstance().getScript().size());
    }
}
