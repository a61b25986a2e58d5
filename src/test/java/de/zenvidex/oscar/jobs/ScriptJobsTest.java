/*
 * Drives the Structure tab's Swing controls end to end and checks each result both in the visible
 * list and in the database. Each test stores modules through EditJobsTest.stored, builds a script
 * from them with newScript, then clicks ScriptEditor or PreSelectTabbedPane buttons and calls
 * TestGui.sync before asserting. The helper shown reads ScriptList's model, while stored queries
 * compound_relation, so a test can tell an unsaved edit in the list from what save wrote.
 * ModuleClipboard, PreSelModuleList and ScriptList are singletons, so their state carries over
 * from one step to the next.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.ui.ScriptEditor;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/** The Structure tab: build scripts from the preselection and arrange them. */
public class ScriptJobsTest {

    /** A script as the user makes it: the modules on the preselection, "Script"; the new script is current. */
    private static InfoModule newScript(InfoModule... items) throws Exception {
        // Makes sure the main frame is up before the singleton panels below are used.
        TestGui.mainFrame();
        TestGui.onEdt(() -> {
            PreSelModuleList list = PreSelModuleList.getInstance();
            // Both the list and the clipboard's preselections are emptied, so the script holds
            // exactly the given items and nothing left from an earlier call.
            list.removeAllItems();
            ModuleClipboard.getInstance().clearPreselections();
            // The items go in argument order, and that order becomes the script's order.
            for (InfoModule im : items) list.addItem(im);
            return null;
        });
        // Clicking "Script" builds the script from the whole list, and sync lets that work finish
        // before the clipboard is read.
        TestGui.click(TestGui.button(PreSelectTabbedPane.getInstance(), "Script"));
        TestGui.sync();
        // The new script is now the clipboard's current module, and it serves as the script's
        // handle in the tests.
        return ModuleClipboard.getInstance().getModule();
    }

    /** The ids of the items stored for a container, in their order. */
    private static List<Integer> stored(InfoModule container) throws Exception {
        return stored(container.getInfobitPk().getIdInfobit());
    }

    /**
     * Takes a plain id so that a container with no InfoModule object at hand, such as a picture
     * bundle, can be read too; a container with no rows gives an empty list.
     */
    private static List<Integer> stored(int container) throws Exception {
        List<Integer> ids = new ArrayList<>();
        try (Connection c = TestDatabase.jdbc();
             ResultSet rs = c.createStatement().executeQuery("select id_infobit_to from compound_relation"
                 + " where id_infobit_from=" + container + " order by order_number")) {
            while (rs.next()) ids.add(rs.getInt(1));
        }
        return ids;
    }

    private static List<Integer> ids(InfoModule... ims) {
        List<Integer> ids = new ArrayList<>();
        for (InfoModule im : ims) ids.add(im.getInfobitPk().getIdInfobit());
        return ids;
    }

    /** The ids of the items that the Structure list shows. */
    private static List<Integer> shown() throws Exception {
        // The model is read on the event thread because ScriptList is a Swing component; each row
        // is a ScriptItem, and the id comes from its key.
        return TestGui.onEdt(() -> {
            List<Integer> ids = new ArrayList<>();
            ScriptList list = ScriptList.getInstance();
            for (int i = 0; i < list.getModel().getSize(); i++)
                ids.add(((ScriptItem) list.getModel().getElementAt(i)).getKey().getInfobitPk().getIdInfobit());
            return ids;
        });
    }

    /** Selects item i of the Structure list and clicks the Structure button with command cmd. */
    private static void structure(int i, String cmd) throws Exception {
        // The buttons act on the selected row, so the selection is set on the event thread before
        // the click.
        TestGui.onEdt(() -> { ScriptList.getInstance().setSelectedIndex(i); return null; });
        TestGui.click(TestGui.button(ScriptEditor.getInstance(), cmd));
        TestGui.sync();
    }

    private static void save() throws Exception {
        TestGui.click(TestGui.button(ScriptEditor.getInstance(), "save"));
        TestGui.sync();
    }

    /** A double-click on row i of the Structure list (its first press selects the row); returns the question. */
    private static JDialog doubleClick(int i) throws Exception {
        ScriptList list = ScriptList.getInstance();
        // Selecting the row and reading its bounds happen in one event-thread call; the click then
        // lands 5 pixels right and 3 down inside that cell.
        Rectangle cell = TestGui.onEdt(() -> { list.setSelectedIndex(i); return list.getCellBounds(i, i); });
        // The event is posted with TestGui.later so this thread stays free to wait for the caption
        // dialog that the handler opens; a click count of 2 makes it a double-click.
        TestGui.later(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 5, cell.y + 3, 2, false)));
        return TestGui.waitForDialog("Please enter the caption");
    }

    private static boolean saveEnabled() throws Exception {
        return TestGui.onEdt(() -> TestGui.button(ScriptEditor.getInstance(), "save").isEnabled());
    }

    @Test
    public void scriptFromThePreselection() throws Exception {
        InfoModule c = EditJobsTest.stored("CP", "Chapter"), a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule script = newScript(c, a);
        assertTrue(script.isScript());
        assertEquals(ids(c, a), stored(script));
        assertEquals(ids(c, a), shown());
        // The first row's text is the chapter's content, "Chapter".
        assertEquals("Chapter", TestGui.onEdt(() -> ScriptList.getInstance().getModel().getElementAt(0).toString()));

        InfoModule b = EditJobsTest.stored("TH", "<p>b</p>");
        TestGui.onEdt(() -> { PreSelModuleList.getInstance().addItem(b); PreSelModuleList.getInstance().savePreselection(); return null; });
        // The preselection now reads c, a, the new script, then b, so building the script put it
        // on the list after its items.
        assertEquals(ids(c, a, script, b), ids((InfoModule[]) TestGui.onEdt(() -> PreSelModuleList.getInstance().getModules()).toArray(new InfoModule[0])));
        // The saved preselection holds the script exactly once.
        assertEquals(1, TestDatabase.count("select count(*) from preselected_infobit where id_infobit=" + script.getInfobitPk().getIdInfobit()));
    }

    @Test
    public void addToScript() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule b = EditJobsTest.stored("TB", "<table></table>");
        newScript(a);
        // Saving first disables the save button (saveStructure checks this), so the later
        // assertion proves that the addition itself made the script unsaved.
        save();
        TestGui.onEdt(() -> {
            PreSelModuleList.getInstance().addItem(b);
            PreSelModuleList.getInstance().setSelectedValue(b, false);
            return null;
        });
        TestGui.click(TestGui.button(PreSelectTabbedPane.getInstance(), "add to script"));
        TestGui.sync();
        assertEquals(ids(a, b), shown());
        assertTrue(saveEnabled());
    }

    @Test
    public void rearrange() throws Exception {
        InfoModule c1 = EditJobsTest.stored("CP", "Chapter 1"), a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule c2 = EditJobsTest.stored("CP", "Chapter 2"), b = EditJobsTest.stored("TH", "<p>b</p>");
        newScript(c1, a, c2, b);
        // Trace: the list starts c1, a, c2, b, and "up" on row 3 swaps b with c2, giving c1, a, b,
        // c2.
        structure(3, "up");
        assertEquals(ids(c1, a, b, c2), shown());
        structure(2, "down");
        assertEquals(ids(c1, a, c2, b), shown());
        // "upCh" on chapter c2 moves it together with its item b ahead of chapter c1 and its item
        // a.
        structure(2, "upCh");
        assertEquals(ids(c2, b, c1, a), shown());
        structure(0, "downCh");
        assertEquals(ids(c1, a, c2, b), shown());
        // Indenting chapter c2 indents its item b as well, so the levels read 0, 0, 1, 1.
        structure(2, "toright");
        Script s = ModuleClipboard.getInstance().getScript();
        assertEquals(Arrays.asList(0, 0, 1, 1), Arrays.asList(s.getItem(0).getLevel(), s.getItem(1).getLevel(),
                s.getItem(2).getLevel(), s.getItem(3).getLevel()));
        structure(2, "toleft");
        // Outdenting row 2 also brings row 3, chapter c2's item, back to level 0.
        assertEquals(0, ModuleClipboard.getInstance().getScript().getItem(3).getLevel());
        structure(1, "delete");
        assertEquals(ids(c1, c2, b), shown());
        assertTrue(saveEnabled());
    }

    @Test
    public void chapterHeadingByDoubleClick() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule b = EditJobsTest.stored("TH", "<p>b</p>");
        newScript(a, b);
        save();
        // Row 0 is selected first, so the double-click on row 1 also changes the selection.
        TestGui.onEdt(() -> { ScriptList.getInstance().setSelectedIndex(0); return null; });
        JDialog ask = doubleClick(1);
        TestGui.onEdt(() -> { TestGui.find(ask, JTextField.class).setText("Introduction"); return null; });
        TestGui.click(TestGui.button(ask, "OK"));
        TestGui.sync();
        // The caption is inserted at row 1 and pushes b down to row 2, so the list grows to 3
        // rows.
        ScriptItem caption = ModuleClipboard.getInstance().getScript().getItem(1);
        assertTrue(caption.isCaption());
        assertEquals("Introduction", caption.getCaption());
        assertEquals(3, shown().size());
        assertTrue(saveEnabled());
    }

    @Test
    public void saveStructure() throws Exception {
        InfoModule c1 = EditJobsTest.stored("CP", "Chapter 1"), a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule c2 = EditJobsTest.stored("CP", "Chapter 2"), b = EditJobsTest.stored("TH", "<p>b</p>");
        InfoModule script = newScript(c1, a, c2, b);
        // Deleting a gives c1, c2, b; indenting row 1 then puts c2 at level 1.
        structure(1, "delete");
        structure(1, "toright");
        save();
        assertEquals(ids(c1, c2, b), stored(script));
        // A fresh Script loaded from the module shows that the level was stored by save, as well
        // as the order.
        Script loaded = new Script(script);
        assertEquals(1, loaded.getItem(1).getLevel());
        assertFalse(saveEnabled());
    }

    @Test
    public void gotoSubScriptAndBack() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule sub = newScript(a);
        InfoModule b = EditJobsTest.stored("TH", "<p>b</p>");
        // The sub-script sits at row 1 of the main script, which "goto" then opens.
        InfoModule main = newScript(b, sub);
        structure(1, "goto");
        assertEquals(sub.getInfobitPk(), ModuleClipboard.getInstance().getModule().getInfobitPk());
        assertEquals(ids(a), shown());
        AbstractButton back = TestGui.button(ScriptEditor.getInstance(), "back");
        assertTrue(back.isEnabled());
        // "back" returns to the script that was current before "goto".
        TestGui.click(back);
        TestGui.sync();
        assertEquals(main.getInfobitPk(), ModuleClipboard.getInstance().getModule().getInfobitPk());
        assertEquals(ids(b, sub), shown());
    }

    @Test
    public void pictureBundles() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An all-black 8 by 8 RGB picture, encoded as JPEG in memory.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule pic = EditJobsTest.stored("IJ", jpeg.toByteArray());
        InfoModule script = newScript(a, pic);
        // The command turns row 1, the picture, into a bundle: the script now stores a and the
        // bundle, and the bundle stores the picture.
        TestGui.command("picturebundle");
        TestGui.sync();
        ScriptItem bundle = ModuleClipboard.getInstance().getScript().getItem(1);
        assertTrue(bundle.isPicBundle());
        int bundleId = bundle.getKey().getInfobitPk().getIdInfobit();
        assertEquals(Arrays.asList(ids(a).get(0), bundleId), stored(script));
        assertEquals(ids(pic), stored(bundleId));
    }

    @Test
    public void scriptCannotBeAddedToItself() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule script = newScript(a);
        // newScript leaves the script on the preselection, so it can be picked there.
        TestGui.onEdt(() -> { PreSelModuleList.getInstance().setSelectedValue(script, false); return null; });
        TestGui.click(TestGui.button(PreSelectTabbedPane.getInstance(), "add to script"));
        JDialog error = TestGui.waitForDialog("can't add IM to script");
        TestGui.click(TestGui.button(error, "OK"));
        TestGui.sync();
        assertEquals(ids(a), shown());
    }

    @Test
    public void structureButtonsNeedASelectedItem() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        InfoModule b = EditJobsTest.stored("TH", "<p>b</p>");
        newScript(a, b);
        // With no row selected, "delete" must leave both items in place.
        TestGui.onEdt(() -> { ScriptList.getInstance().clearSelection(); return null; });
        TestGui.click(TestGui.button(ScriptEditor.getInstance(), "delete"));
        TestGui.sync();
        assertEquals(ids(a, b), shown());
    }

    @Test
    public void cancelledCaptionInsertsNothing() throws Exception {
        InfoModule a = EditJobsTest.stored("TH", "<p>a</p>");
        newScript(a);
        // Cancelling the caption question must leave the list as it was.
        TestGui.click(TestGui.button(doubleClick(0), "Cancel"));
        TestGui.sync();
        assertEquals(ids(a), shown());
    }
}
