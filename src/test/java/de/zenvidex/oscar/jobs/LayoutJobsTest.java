/*
 * Drives the layout, preview, publishing and slide commands of the running GUI against the test
 * database, then checks the template rows and the files those commands write. Most tests start
 * from book(). It stores a top script holding a caption, a text and a chapter script; the chapter
 * holds captions, texts and a picture bundle. book() then makes the top script current on the
 * clipboard and fires a module change. The shared stamp makes names and texts unique per call, so
 * file paths and content checks match only this run's output. Results are read back from
 * Main.tempDir, Main.webDir, Main.slidesDir or the template table.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.layout.Mask;
import de.zenvidex.oscar.layout.News;
import de.zenvidex.oscar.publishing.HTMLFactory;
import de.zenvidex.oscar.ui.dialogs.ScriptLayoutEditor;
import de.zenvidex.oscar.ui.dialogs.SlidesLayoutEditor;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.junit.Test;

/** Layouts, preview, the web book, the editors' version, slides and template rendering. */
public class LayoutJobsTest {

    /**
     * Set anew by each book() call and appended to script names and texts; tests that build paths
     * or expected text from it rely on book() having run first in the same test.
     */
    private static String stamp;

    /**
     * Stores a new DE module of the named type. The content must be a String or a byte[], since
     * any other object fails the cast. The level is set on the key before putContentIntoDB, so the
     * stored record carries it, and script() later reads it back to build each ScriptItem.
     */
    private static InfoModule module(String type, Object content, int level) throws Exception {
        InfoModuleDB db = TestDatabase.open();
        InfoModule im = new InfoModule(new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName(type)));
        if (content instanceof String) im.setContent((String) content); else im.setContent((byte[]) content);
        im.getKey().getRecordStringKey().setLevel(level);
        im.putContentIntoDB(false);
        return im;
    }

    /**
     * Each item keeps its module's level. The script's own module is stored first, with name as
     * both name and description, and updateScript then stores the item list. A returned script
     * module can itself be passed as an item, which is how book() nests the chapter inside the top
     * script.
     */
    private static InfoModule script(String name, InfoModule... items) throws Exception {
        Script s = new Script();
        for (InfoModule im : items) s.addItem(new ScriptItem(im.getKey(), im.getKey().getRecordStringKey().getLevel()), false);
        InfoModule sc = s.toInfoModule("DE");
        sc.setModuleName(name);
        sc.setModuleDescription(name);
        sc.putContentIntoDB(false);
        TestDatabase.open().updateScript(s);
        return sc;
    }

    /** A book as Load HTML and the Structure tab make it: a script with a chapter script (captions, texts, a picture bundle), current. */
    private static Script book() throws Exception {
        TestGui.mainFrame();
        Main.previewApp = "true";
        // Nanosecond time, so two calls in one JVM give different script names and file names.
        stamp = "" + System.nanoTime();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A 40x30 image written as JPEG gives the picture module real image bytes, which the
        // preview later turns into a thumbnail.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", jpg);
        PictureBundle pb = new PictureBundle();
        // The bundle's own module is stored before a picture is added; updatePictureBundle then
        // stores the bundle's picture list.
        InfoModule bundle = pb.toInfoModule("DE");
        bundle.setCaption("Wand");
        bundle.putContentIntoDB(false);
        pb.addPicture(module("IJ", jpg.toByteArray(), 0).getKey(), PictureBundle.MEDIUM);
        TestDatabase.open().updatePictureBundle(pb);
        // Chapter items in order: caption Mauerwerk (level 1), text, bundle, caption Steine (level
        // 2), text Verband; so the bundle is item 2 of the chapter.
        InfoModule chapter = script("HA_Kapitel" + stamp, module("CP", "Mauerwerk", 1),
            module("TH", "<p>Steine " + stamp + "</p>", 0), bundle, module("CP", "Steine", 2), module("TH", "<p>Verband</p>", 0));
        // Top items: caption Baustoffe (level 1), text "Buch <stamp>", chapter; so item 1 is the
        // text and item 2 the chapter.
        InfoModule top = script("HA_Buch" + stamp, module("CP", "Baustoffe", 1), module("TH", "<p>Buch " + stamp + "</p>", 0), chapter);
        // Clipboard changes and the change event run on the event thread, where the Swing
        // components that listen for them live; both script and module are set so that jobs
        // reading either one see the book.
        return TestGui.onEdt(() -> {
            Script s = Script.convertFromBytes(top);
            ModuleClipboard.getInstance().setScript(s);
            ModuleClipboard.getInstance().setModule(top);
            ModuleChangeDelegate.fireModuleHasChanged();
            return s;
        });
    }

    private static String read(String file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so any generated file decodes without error and
        // ASCII markers compare exactly.
        return new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1");
    }

    /**
     * Returns data_template of the first template row for the script's infobit id, or null if no
     * layout has been stored for it.
     */
    private static String template(Script s) throws Exception {
        try (Connection c = TestDatabase.jdbc(); ResultSet rs = c.createStatement().executeQuery(
                "select data_template from template where id_infobit=" + s.getModuleKey().getInfobitPk().getIdInfobit())) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Fires a menu command by name and waits for the window it opens, cast to the expected class.
     */
    private static <T extends Window> T open(String command, Class<T> type) throws Exception {
        TestGui.command(command);
        return window(type);
    }

    private static <T extends Window> T window(Class<T> type) throws Exception {
        // The cast is checked, since waitForWindow only returns a window that isInstance accepted.
        return type.cast(TestGui.waitForWindow(type::isInstance));
    }

    @Test
    public void scriptLayoutIsSavedAndGenerated() throws Exception {
        Script s = book();
        ScriptLayoutEditor ed = open("testlayout", ScriptLayoutEditor.class);
        // Saving with the editor's initial text must store a layout in the template table that
        // starts with a HEADING element.
        TestGui.click(TestGui.button(ed, "Save"));
        TestGui.sync();
        assertTrue(template(s).startsWith("<LAYOUT><HEADING"));

        // Generieren renders the stored layout into test.html in the temp directory; it must
        // contain the top script's text.
        TestGui.click(TestGui.button(ed, "Generieren"));
        TestGui.sync();
        assertTrue(read(Main.tempDir + "/test.html").contains("Buch " + stamp));
        ed.dispose();
    }

    /** The web book's flat script: sibling chapters keep their level; only the first of several captions opens a page. */
    @Test
    public void bookStructure() throws Exception {
        InfoModule top = script("HA_Teile", script("HA_A", module("CP", "A", 1)), script("HA_B", module("CP", "B", 1)));
        // Both chapter scripts start with a level-1 caption; after flattening from level 0, item 0
        // (A) and item 1 (B) both stay at level 1 rather than being pushed one level deeper.
        Script flat = Script.convertFromBytes(top).makeOneScript(0);
        assertEquals(1, ((ScriptItem) flat.get(0)).getLevel());
        assertEquals(1, ((ScriptItem) flat.get(1)).getLevel());

        Script captions = Script.convertFromBytes(script("HA_C", module("CP", "C1", 1), module("CP", "C2", 2), module("CP", "C3", 3)));
        // Captions at levels 1, 2 and 3 follow each other directly, so only item 0 is marked as a
        // new page and item 2 (level 3) is not.
        captions.setsNewPageInfo();
        assertTrue(((ScriptItem) captions.get(0)).isNewPage());
        assertFalse(((ScriptItem) captions.get(2)).isNewPage());
    }

    @Test
    public void slideLayoutTakesAMaskAndIsSaved() throws Exception {
        Script s = book();
        SlidesLayoutEditor ed = open("editSlidelayout", SlidesLayoutEditor.class);
        JSpinner slide = TestGui.find(ed, JSpinner.class);
        // The spinner is moved from its start value one step forward; the value is set on the
        // event thread because the editor reacts to the change there.
        TestGui.onEdt(() -> { slide.setValue(slide.getNextValue()); return null; });
        // slide 1 holds a text and a picture group: the two-place mask is offered
        JComboBox masks = TestGui.find(TestGui.button(ed, "apply").getParent(), JComboBox.class);
        assertEquals("nebeneinander", TestGui.onEdt(() -> ((Mask) masks.getSelectedItem()).getName()));
        TestGui.click(TestGui.button(ed, "apply"));
        TestGui.sync();
        // Applying the mask puts a horizontal MASK element at the start of the layout text area.
        assertTrue(TestGui.find(ed, JTextArea.class).getText().startsWith("<MASK direction=\"HORIZONTAL\">"));

        // Save stores the layout before Preview renders, so the template row read below holds the
        // mask and index.html shows the chapter text.
        TestGui.click(TestGui.button(ed, "Save"));
        TestGui.click(TestGui.button(ed, "Preview"));
        TestGui.sync();
        assertTrue(template(s).contains("<MASK"));
        assertTrue(read(Main.tempDir + "/index.html").contains("Steine " + stamp));
        ed.dispose();
    }

    @Test
    public void previewWritesTheWebBook() throws Exception {
        Script s = book();
        TestGui.command("preview");
        TestGui.sync();
        // Every path below is relative to the temp directory; the chapter gets its own folder
        // named after it.
        String t = Main.tempDir + "/", chapter = "HA_Kapitel" + stamp;
        assertTrue(read(t + "index.jsp").contains("folderTreeLeftFrame.jsp"));
        assertTrue(read(t + "HA_Buch" + stamp + ".jsp").contains("Buch " + stamp));
        assertTrue(read(t + chapter + "/" + chapter + ".jsp").contains("Steine " + stamp));
        String tree = read(t + "folderTreeLeftFrame.jsp");
        assertTrue(tree.contains("<script src=\"treeview_book/ftiens4.js\">"));
        // The tree entry for the chapter's first caption, Mauerwerk, links to the chapter's page
        // inside its folder.
        assertTrue(tree.contains("Mauerwerk</div>\", \"" + chapter + "/" + chapter + ".jsp\"))"));
        assertTrue(read(t + "treeview_book/ftiens4.js").contains("function initializeDocument()"));
        assertTrue(new File(t + "treeview_book/ua.js").exists());
        // s.getKey(2) is the chapter; reading it as a script and taking its item 2 gives the
        // picture bundle, whose short key names the thumbnail file.
        String bundle = new Script(new InfoModule(s.getKey(2))).getKey(2).getShortKeyString();
        assertTrue(new File(t + "thumbs/" + bundle + "S.jpg").length() > 0);
    }

    @Test
    public void publishingAndEditorsVersionGoToWebDir() throws Exception {
        Script s = book();
        // "hier" publishes the current book into the web directory and "editorsversion" writes a
        // second copy whose folder name ends in E.
        TestGui.command("hier");
        TestGui.command("editorsversion");
        TestGui.sync();
        // Item 1 of the top script is its text; the editors' version marks each item with its
        // short key in bold, the published copy does not.
        String page = "/HA_Buch" + stamp + ".jsp", marked = "<b>" + s.getKey(1).getShortKeyString() + "</b>";
        assertFalse(read(Main.webDir + "/Script_HA_Buch" + stamp + page).contains(marked));
        assertTrue(read(Main.webDir + "/Script_HA_Buch" + stamp + "E" + page).contains(marked));
        assertTrue(new File(Main.webDir + "/Script_HA_Buch" + stamp + "E/index.jsp").exists());
    }

    @Test
    public void slidesAreWrittenFromTheSavedSlideLayout() throws Exception {
        book();
        SlidesLayoutEditor ed = open("editSlidelayout", SlidesLayoutEditor.class);
        // Saving the editor's initial slide layout gives the slides job a stored layout with a
        // matching slide count.
        TestGui.click(TestGui.button(ed, "Save"));
        TestGui.sync();
        ed.dispose();
        TestGui.command("slides");
        TestGui.sync();
        String d = Main.slidesDir + "/";
        // Each slide is written as partN.html; part0 holds the top caption, part1 the chapter
        // text, and nav.html lists the level-2 caption Steine as an option pointing to part2.html.
        assertTrue(read(d + "frameset.html").contains("src=\"part0.html\""));
        assertTrue(read(d + "part0.html").contains("Baustoffe"));
        assertTrue(read(d + "part1.html").contains("Steine " + stamp));
        assertTrue(read(d + "nav.html").contains("<OPTION VALUE=\"part2.html\">Steine</option>"));
        assertTrue(new File(d + "Hintergrund.gif").exists() && new File(d + "stein-main.css").exists());
    }

    @Test
    public void moduleIsRenderedThroughANamedTemplate() throws Exception {
        book();
        try (Connection c = TestDatabase.jdbc()) {
            // The template id is the stamp's hash, so repeated runs insert different ids; the
            // layout takes the name attribute of element 0 and the text of element 2.
            c.createStatement().execute("insert into template (id_template, name, data_template) values (" + stamp.hashCode()
                + ", 'test" + stamp + "', '<LAYOUT><ATTRIBUTE name=\"name\" element=\"0\" /><TEXT element=\"2\" /></LAYOUT>')");
        }
        // the outside web service finds the chapter and renders it
        SearchExpression ex = new SearchExpression();
        // script() stores the name as description too, so searching the description for the
        // chapter name finds the chapter script; the first hit is used.
        ex.attribute = SearchExpression.DESCR;
        ex.value = "HA_Kapitel" + stamp;
        Vector search = new Vector();
        search.add(ex);
        ModuleKey key = ((InfoModule) TestDatabase.open().searchModules(search, true, true).get(0)).getKey();
        HTMLFactory fac = new HTMLFactory();
        fac.setModuleKey(key);
        // The layout is chosen by the inserted template's name.
        fac.setLayout("test" + stamp);
        String html = fac.getHTML(true, "picBrowser", "docBrowser");
        // The output starts with the chapter's name and contains the first text, but not the text
        // Verband.
        assertTrue(html.startsWith("HA_Kapitel" + stamp));
        assertTrue(html.contains("Steine " + stamp));
        assertFalse(html.contains("Verband"));

        // News renders the whole chapter without a template: the caption's text appears in bold
        // and the last text paragraph is included.
        String news = new News(key, "picBrowser", "docBrowser").getHTML();
        assertTrue(news.contains("<b>Steine " + stamp + "</b>"));
        assertTrue(news.contains("<p>Verband</p>"));
    }

    @Test
    public void invalidLayoutXmlIsRefusedAndRestored() throws Exception {
        book();
        ScriptLayoutEditor ed = open("testlayout", ScriptLayoutEditor.class);
        JTextArea editor = TestGui.find(ed, JTextArea.class);
        String old = editor.getText();
        // The first click enters insert mode; the second click leaves it and validates the edited
        // text, and the unclosed TEXT element is refused.
        TestGui.click(TestGui.button(ed, "Insert-Mode"));
        TestGui.onEdt(() -> { editor.setText("<TEXT element=\"1\">"); return null; });
        TestGui.click(TestGui.button(ed, "Insert-Mode"));
        JDialog msg = TestGui.waitForDialog("kein korrektes XML");
        TestGui.click(TestGui.button(msg, "OK"));
        TestGui.sync();
        // After the error is confirmed, the text area holds the layout it had before the edit.
        assertEquals(old, editor.getText());
        ed.dispose();
    }

    @Test
    public void storedSlideLayoutOfOtherSizeIsReported() throws Exception {
        Script s = book();
        // The stored layout has only a heading and one text, a different slide count from what the
        // book gives, so opening the slide editor first shows the mismatch message.
        TestDatabase.open().insertTemplate("<LAYOUT><HEADING /><TEXT element=\"1\" /></LAYOUT>", "", s.getModuleKey());
        TestGui.command("editSlidelayout");
        JDialog msg = TestGui.waitForDialog("Die Anzahl der Folien stimmt nicht mit der des Layouts");
        TestGui.click(TestGui.button(msg, "OK"));
        // After OK the editor still opens and is closed here.
        window(SlidesLayoutEditor.class).dispose();
    }

    @Test
    public void slidesWithoutAScriptSayNoValidScript() throws Exception {
        // No book() here: the main frame and previewApp are set up directly and the clipboard
        // script is cleared, so the slides job has nothing to work on.
        TestGui.mainFrame();
        Main.previewApp = "true";
        TestGui.onEdt(() -> { ModuleClipboard.getInstance().setScript(null); return null; });
        TestGui.command("slides");
        JDialog msg = TestGui.waitForDialog("no valid script");
        TestGui.click(TestGui.button(msg, "OK"));
        TestGui.sync();
    }
}
