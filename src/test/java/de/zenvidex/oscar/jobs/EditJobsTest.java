package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.EditToolBar;
import de.zenvidex.oscar.ui.EditToolBarBottom2;
import de.zenvidex.oscar.ui.EditorPane;
import de.zenvidex.oscar.ui.MainFrameFocusListener;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Editing a module's content in the Edit tab and in an external program. */
public class EditJobsTest {

    private ModuleEditor editor;

    @Before
    public void start() throws Exception {
        TestGui.mainFrame();
        editor = ModuleEditor.getInstance();
    }

    /** The loaded text is changed in the Edit tab and Put into the database. */
    @Test
    public void putStoresTheEditedText() throws Exception {
        // The text is stored before loading, so Put below has a database row to update.
        InfoModule im = stored("TH", "<p>old</p>");
        load(im);
        assertEquals("<p>old</p>", TestGui.onEdt(() -> editor.getText()));
        // Offsets 3 to 6 cover "old", since "<p>" takes the first three characters.
        TestGui.onEdt(() -> { editor.replaceRange("new", 3, 6); return null; });
        put();
        assertEquals("<p>new</p>", text(im));
    }

    /** A text with a cut mark is split into new modules and a new script through Splitter. */
    @Test
    public void putSplitsATextWithCutMarks() throws Exception {
        load(stored("TH", "<p>one</p>"));
        TestGui.onEdt(() -> { editor.append("\n<cut>\n<p>Die Mäuse</p>"); return null; });
        put();
        saveNewScript("split text");
        // The split parts may come back with extra whitespace, so all of it is removed before
        // comparing. That removal also drops the inner space of "Die Mäuse". order_number keeps
        // the parts in script order.
        assertEquals("<p>one</p>,<p>DieMäuse</p>", sql("select group_concat(trim(coalesce(c.value_text, c.value_longtext)) order by r.order_number)"
                + " from compound_relation r join infobit i on i.id_infobit=r.id_infobit_from join content c on c.id_infobit=r.id_infobit_to"
                + " where i.name='split text'").replaceAll("\\s", ""));
    }

    /** Bold wraps the selection, Paragraph inserts an empty paragraph at the caret. */
    @Test
    public void formatButtonsSetTags() throws Exception {
        load(stored("TH", "<p>old</p>"));
        // Bold comes before the paragraph insert. Inserting at 0 first would shift the text, and
        // offsets 3 to 6 would no longer cover "old".
        TestGui.onEdt(() -> { editor.select(3, 6); return null; });
        TestGui.click(TestGui.button(EditToolBar.getInstance(), "Set Bold"));
        TestGui.onEdt(() -> { editor.setCaretPosition(0); return null; });
        TestGui.click(TestGui.button(EditToolBar.getInstance(), "Paragraph"));
        // The paragraph goes in at caret 0, ahead of the bolded text.
        assertEquals("\n<p></p>\n<p><b>old</b></p>", TestGui.onEdt(() -> editor.getText()));
    }

    /** Search asks for the text and selects it, search next selects the next one. */
    @Test
    public void findAndFindNextSelectTheText() throws Exception {
        load(stored("TH", "<p>a cat and a cat</p>"));
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "search"));
        JDialog ask = TestGui.waitForDialog("Search-Text");
        TestGui.onEdt(() -> { TestGui.find(ask, JTextField.class).setText("cat"); return null; });
        TestGui.click(TestGui.button(ask, "OK"));
        // "<p>a " is five characters, so the first "cat" starts at 5. The second starts at 15.
        assertEquals(5, (int) TestGui.onEdt(() -> editor.getSelectionStart()));
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "searchnext"));
        assertEquals(15, (int) TestGui.onEdt(() -> editor.getSelectionStart()));
        assertEquals("cat", TestGui.onEdt(() -> editor.getSelectedText()));
    }

    /** A character picked in the Special Characters dialog goes in at the caret. */
    @Test
    public void specialCharacterIsInserted() throws Exception {
        load(stored("TH", "<p></p>"));
        // Caret 3 lies between "<p>" and "</p>".
        TestGui.onEdt(() -> { editor.setCaretPosition(3); return null; });
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "sc"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("Special Characters"), "beta"));
        // The text is read only after sync, so the inserted entity is already there.
        TestGui.sync();
        assertEquals("<p>&beta;</p>", TestGui.onEdt(() -> editor.getText()));
    }

    /** Down and up step to the next and previous text of the script, skipping pictures. */
    @Test
    public void upAndDownStepThroughTheScriptsTexts() throws Exception {
        // The picture sits at index 1, so stepping down from 0 must land on 2.
        load(script(stored("TH", "<p>one</p>"), stored("IG", "GIF89a"), stored("TH", "<p>two</p>")));
        selectItem(0);
        editTab();
        assertEquals("<p>one</p>", TestGui.onEdt(() -> editor.getText()));
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "down"));
        assertEquals("<p>two</p>", TestGui.onEdt(() -> editor.getText()));
        assertEquals(2, (int) TestGui.onEdt(() -> ScriptList.getInstance().getSelectedIndex()));
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "up"));
        assertEquals("<p>one</p>", TestGui.onEdt(() -> editor.getText()));
    }

    /** A chapter heading selected in Structure is renamed in the Edit tab. */
    @Test
    public void chapterHeadingIsRenamed() throws Exception {
        InfoModule heading = stored("CP", "Chapter");
        load(script(heading, stored("TH", "<p>text</p>")));
        selectItem(0);
        editTab();
        assertEquals("Chapter", TestGui.onEdt(() -> editor.getText()));
        TestGui.onEdt(() -> { editor.insert("First ", 0); return null; });
        put();
        assertEquals("First Chapter", text(heading));
    }

    /** The script itself shows all its texts between cut marks; Put stores them again. */
    @Test
    public void wholeScriptIsEditedAsOneText() throws Exception {
        InfoModule a = stored("TH", "<p>hören</p>");
        InfoModule b = stored("TH", "<p>second</p>");
        load(script(a, b));
        editTab();
        String shown = TestGui.onEdt(() -> editor.getText());
        // Each module follows a cut mark that carries its short key. (?s) lets .* run across line
        // breaks. The two spaces after "<cut" are matched literally.
        assertTrue(shown, shown.matches("(?s)\\s*<cut  key=\"" + a.getKey().getShortKeyString() + "\\|.*<p>hören</p>"
                + "\\s*<cut  key=\"" + b.getKey().getShortKeyString() + "\\|.*<p>second</p>\\s*"));
        assertTrue(TestGui.onEdt(() -> editor.isEditable()));
        // The offsets come from the shown text, because the cut marks' length depends on the keys.
        TestGui.onEdt(() -> { editor.replaceRange("2nd", shown.indexOf("second"), shown.indexOf("second") + 6); return null; });
        put();
        saveNewScript("whole script");
        assertEquals("<p>hören</p>", text(a).replaceAll("\\s", ""));
        assertEquals("<p>2nd</p>", text(b).replaceAll("\\s", ""));
        // The saved script still points at a and b, in order. Put updated the existing modules and
        // made no new ones.
        assertEquals(a.getInfobitPk().getIdInfobit() + "," + b.getInfobitPk().getIdInfobit(),
                sql("select group_concat(r.id_infobit_to order by r.order_number) from compound_relation r"
                        + " join infobit i on i.id_infobit=r.id_infobit_from where i.name='whole script'"));
    }

    /** A script goes to textApp as one file; the changed file is split and stored again on focus. */
    @Test
    public void changedScriptFileIsTakenBackOnFocus() throws Exception {
        // sed changes the first "second" in the file it gets as $1.
        Main.textApp = app("sed -i s/second/2nd/ \"$1\"").getPath();
        InfoModule a = stored("TH", "<p>first</p>");
        InfoModule b = stored("TH", "<p>second</p>");
        load(script(a, b));
        TestGui.click(TestGui.button(TestGui.mainFrame(), "exEditorStart"));
        focusAfterChange();
        TestGui.click(TestGui.button(TestGui.waitForDialog("This Script has changed"), "Yes"));
        saveNewScript("external script");
        assertEquals("<p>2nd</p>", text(b).replaceAll("\\s", ""));
        // After the round trip through the file, the script still holds exactly two items.
        assertEquals("2", sql("select count(*) from compound_relation r join infobit i on i.id_infobit=r.id_infobit_from where i.name='external script'"));
    }

    /**
     * The picture goes to graphicApp (here a script that changes the file); when the
     * window regains focus the changed file is taken back into the module.
     */
    @Test
    public void changedPictureIsTakenBackOnFocus() throws Exception {
        Main.graphicApp = app("printf GIF89a-changed > \"$1\"").getPath();
        InfoModule im = stored("IG", "GIF89a-old");
        im.setCaption("a caption");
        // The caption is stored before the picture is changed, so the last assertion can check
        // that it survives the reimport.
        im.putContentIntoDB(true);
        load(im);
        TestGui.click(TestGui.button(TestGui.mainFrame(), "exEditorStart"));
        focusAfterChange();
        TestGui.click(TestGui.button(TestGui.waitForDialog("This File has changed"), "Yes"));
        TestGui.sync();
        assertEquals("GIF89a-changed", sql("select value_binary from content where id_infobit=?", im.getInfobitPk().getIdInfobit()));
        assertEquals("a caption", sql("select attr_value from infobit_attr where id_attr=2 and id_infobit=?", im.getInfobitPk().getIdInfobit()));
    }

    // ------------------------------------------------------------------ helpers

    /** An "external program": a shell script that runs the command on its file argument, then marks it done. */
    private static File app(String command) throws Exception {
        File app = File.createTempFile("editor", ".sh");
        app.deleteOnExit();
        // The .done marker is written last. Its presence means the command has finished with the
        // file.
        Files.writeString(app.toPath(), "#!/bin/sh\nsleep 0.1\n" + command + "\ntouch \"$1.done\"\n");
        // Without the execute bit the script cannot be started as a program.
        app.setExecutable(true);
        return app;
    }

    /** Waits until the external program has changed the file, then gives the main window the focus back. */
    private void focusAfterChange() throws Exception {
        TestGui.sync();
        // The marker sits next to the edit file, because the script touches "$1.done".
        File done = new File(ModuleClipboard.getInstance().getEditFile().getPath() + ".done");
        // After 10 seconds the wait gives up and the test goes on, so a stuck program fails the
        // assertions instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
        // The marker is removed so a later wait does not see a stale one.
        done.delete();
        // the window regains focus: its focus owner's MainFrameFocusListener hears it
        TestGui.later(() -> MainFrameFocusListener.getInstance().focusGained(new FocusEvent(editor, FocusEvent.FOCUS_GAINED)));
    }

    /**
     * Content that is neither a String nor a byte[] ends in a ClassCastException. Storing the
     * module gives it the infobit id the queries below use.
     */
    static InfoModule stored(String type, Object content) throws Exception {
        InfoModuleDB db = TestDatabase.open();
        InfoModule im = new InfoModule(new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName(type)));
        if (content instanceof String) im.setContent((String) content); else im.setContent((byte[]) content);
        im.putContentIntoDB(false);
        return im;
    }

    /** A script of the modules, stored as the preselection's "Script" button does. */
    static InfoModule script(InfoModule... items) throws Exception {
        InfoModuleDB db = TestDatabase.open();
        InfoModule sc = new Script(new Vector(Arrays.asList(items))).toInfoModule("DE");
        sc.putContentIntoDB(false);
        // Item positions start at 1.
        for (int i = 0; i < items.length; i++) db.scriptUses(sc.getInfobitPk(), items[i].getInfobitPk(), i + 1);
        return sc;
    }

    /** Puts the module into the preselection and presses "load", as the user does. */
    static void load(InfoModule im) throws Exception {
        TestGui.onEdt(() -> {
            PreSelModuleList.getInstance().addItem(im);
            PreSelModuleList.getInstance().setSelectedValue(im, true);
            return null;
        });
        TestGui.click(TestGui.button(PreSelectTabbedPane.getInstance(), "load"));
        TestGui.sync();
    }

    /** Clicks the item in the Structure tab. */
    static void selectItem(int index) throws Exception {
        TestGui.onEdt(() -> { ScriptList.getInstance().setSelectedIndex(index); return null; });
    }

    static void editTab() throws Exception {
        TestGui.onEdt(() -> { EditorPane.getInstance().setSelectedIndex(EditorPane.TextEditorTab); return null; });
    }

    private static void put() throws Exception {
        TestGui.click(TestGui.button(EditToolBarBottom2.getInstance(), "Put"));
        TestGui.sync();
    }

    /** Names the new script in the "Save new Script" dialog and saves it. */
    private static void saveNewScript(String name) throws Exception {
        JDialog save = TestGui.waitForDialog("Save new Script");
        TestGui.onEdt(() -> { TestGui.find(save, JTextField.class).setText(name); return null; });
        TestGui.click(TestGui.button(save, "Save"));
        TestGui.sync();
    }

    static String text(InfoModule im) throws Exception {
        // A text is held in either value_text or value_longtext, whichever is not null.
        return sql("select coalesce(value_text, value_longtext) from content where id_infobit=?", im.getInfobitPk().getIdInfobit());
    }

    static String sql(String query, Object... args) throws Exception {
        try (Connection c = TestDatabase.jdbc(); PreparedStatement s = c.prepareStatement(query)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            ResultSet rs = s.executeQuery();
            // Only the first column of the first row is returned, and null when there is no row.
            // Closing the statement also closes the result set.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
