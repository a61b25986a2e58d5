/*
 * Drives the search side of the main window: it switches search mode, fills InnerPanel's form,
 * sends toolbar commands and reads the hits from ModuleList. The form's private fields are reached
 * by reflection through field and text, so the tests depend on those field names. Fixtures go
 * straight into the database: module stores a TH module through putContentIntoDB and then adds
 * attribute rows through sql. Values built from System.nanoTime keep modules from other tests out
 * of the hits. Every test starts in search mode with a cleared form, and afterwards last-result
 * mode and search mode are switched off.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.DateValidator;
import de.zenvidex.oscar.ui.MainToolBar;
import de.zenvidex.oscar.ui.ModuleList;
import de.zenvidex.oscar.ui.panels.moduleinfo.CatchwordsPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.SelectionBoxGroup;
import de.zenvidex.oscar.ui.panels.moduleinfo.UsingPanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Search: search mode and form, searching by metadata/keywords/classes, full text, last result. */
public class SearchJobsTest {

    /**
     * Shared by all tests and set once in start.
     */
    private static InfoModuleDB db;
    private static InnerPanel inner;

    @BeforeClass
    public static void start() throws Exception {
        // The main frame must exist before InnerPanel's instance is taken.
        TestGui.mainFrame();
        db = TestDatabase.open();
        inner = InnerPanel.getInstance();
    }

    @Before
    public void emptyForm() throws Exception {
        searchMode(true);
        TestGui.command("clearForm");
        TestGui.sync();
    }

    @After
    public void leaveSearchMode() throws Exception {
        AbstractButton last = TestGui.button(TestGui.mainFrame(), "searchsource");
        // Last-result mode is switched off first, so the next test does not search only within
        // this test's result.
        if (last.isSelected()) TestGui.onEdt(() -> { last.doClick(); return null; });
        searchMode(false);
    }

    @Test
    public void searchModeUnlocksTheFormAndClearFormEmptiesIt() throws Exception {
        // The test leaves search mode that emptyForm turned on, to check the locked state first.
        searchMode(false);
        AbstractButton searching = TestGui.button(TestGui.mainFrame(), "searching");
        assertFalse(searching.isEnabled());
        TestGui.command("searchModeM");
        TestGui.sync();
        JTextField id = field(inner, "idField");
        assertTrue(searching.isEnabled() && id.isEditable());
        TestGui.onEdt(() -> { id.setText("12"); text("captionText").setText("x"); return null; });
        TestGui.command("clearForm");
        TestGui.sync();
        // Both fields are concatenated, so the check passes only when both are empty.
        assertEquals("", id.getText() + text("captionText").getText());
        TestGui.command("searchModeT");
        TestGui.sync();
        assertFalse(searching.isEnabled());
    }

    @Test
    public void searchFindsByMetadataKeywordsAndClassesAndThePickedHitIsLoaded() throws Exception {
        // Values from nanoTime are unique per run, so only modules made here can match.
        String stamp = "meta " + System.nanoTime();
        String keyword = "kw" + System.nanoTime();
        db.putMainKeyword(keyword);
        // The hit gets attribute 1 with "TE0101" and attribute 11 without a value, and the keyword
        // row below links it to the keyword.
        InfoModule hit = module(stamp, "<p>hit</p>", 1, "TE0101", 11, null);
        sql("insert into catchwords (id_infobit, date_creation, mainKeyword) values (?,?,?)", hit, keyword);
        // The second module matches the description and the path but has no keyword and no class,
        // so it is found only if those criteria are ignored; the single hit shows that all
        // criteria apply together.
        module(stamp, "<p>no keyword, no class</p>", 1, "TE0101");

        List<InfoModule> found = search(() -> {
            text("moduleDescription").setText(stamp);
            ((PathComboBox) field(inner, "modulePath")).setCategory("TE0101");
            ((JComboBox) field(inner, "langCBox")).setSelectedItem(db.getLanguageByName("DE"));
            ((JComboBox) field(inner, "moduleType")).setSelectedItem(db.getInfTypeByName("TH"));
            JComboBox users = field(inner, "lastUser");
            // Any user whose shortcut is "oscar" is selected; with several matches, the last one
            // stays selected.
            for (int i = 0; i < users.getItemCount(); i++) {
                if (((User) users.getItemAt(i)).getShortcut().equals("oscar")) users.setSelectedIndex(i);
            }
            text("moduleDateField").setText("1.1.2000");
            // The date range runs from 1.1.2000 to today, in the d.M.yyyy format the field takes.
            text("toDateField").setText(new SimpleDateFormat("d.M.yyyy").format(new Date()));
            // Keywords tab: type the keyword, click it; Classification tab: click "Glossar (Texte)"
            CatchwordsPanel.getInstance().reloadKeywords();
            text(CatchwordsPanel.getInstance(), "mainKeyword").setText(keyword);
            ((JList) field(CatchwordsPanel.getInstance(), "mainKeywordList")).setSelectedIndex(0);
            text(CatchwordsPanel.getInstance(), "mainKeyword").setText("");
            JList classes = field(TestGui.find(UsingPanel.getInstance(), SelectionBoxGroup.class), "sourceList");
            for (int i = 0; i < classes.getModel().getSize(); i++) {
                // The class whose id is 11 is chosen, matching the attribute 11 given to the hit.
                if (((RecordAttribute) classes.getModel().getElementAt(i)).getId() == 11) classes.setSelectedIndex(i);
            }
            return "searching";
        });
        assertEquals(1, found.size());
        assertEquals(hit.getInfobitPk(), found.get(0).getInfobitPk());

        // the user picks the hit: it becomes the current module, and search mode ends
        TestGui.onEdt(() -> { ModuleList.getInstance().setSelectedIndex(0); return null; });
        InfoModule current = ModuleClipboard.getInstance().getModule();
        assertEquals(hit.getInfobitPk(), current.getInfobitPk());
        assertEquals("<p>hit</p>", current.getContentAsString());
        // Picking a hit ends search mode.
        assertFalse(MainToolBar.getInstance().searchModeIsSelected());
    }

    @Test
    public void fullTextSearchFindsTheContent() throws Exception {
        String word = "ft" + System.nanoTime();
        InfoModule hit = module("full text", "<p>a " + word + " b</p>");
        module("full text", "<p>a b</p>");
        TestGui.command("fullText");
        JDialog dialog = TestGui.waitForDialog("Searchtext:");
        TestGui.onEdt(() -> { TestGui.find(dialog, JTextField.class).setText(word); return null; });
        TestGui.click(TestGui.button(dialog, "OK"));
        List<InfoModule> found = hits();
        assertEquals(1, found.size());
        assertEquals(hit.getInfobitPk(), found.get(0).getInfobitPk());
    }

    @Test
    public void aSearchWithLastResultOnSearchesWithinTheLastResult() throws Exception {
        String stamp = "last " + System.nanoTime();
        InfoModule both = module(stamp, "<p>1</p>", 2, "cap " + stamp);
        module(stamp, "<p>2</p>");
        module("other", "<p>3</p>", 2, "cap " + stamp);
        // Trace: the description search finds the first two modules, and the third is not found
        // because its description differs.
        assertEquals(2, search(() -> { text("moduleDescription").setText(stamp); return "searching"; }).size());

        AbstractButton last = TestGui.button(TestGui.mainFrame(), "searchsource");
        TestGui.click(last);
        TestGui.sync();
        assertEquals(2, hits().size());
        assertEquals("Last Result", last.getText());

        TestGui.command("clearForm");
        // Within the last result, only the first module has the caption; the third module has it
        // too but was not in that result, so exactly one hit shows that the search stayed within
        // it.
        List<InfoModule> found = search(() -> { text("captionText").setText("cap " + stamp); return "searching"; });
        assertEquals(1, found.size());
        assertEquals(both.getInfobitPk(), found.get(0).getInfobitPk());
    }

    /** The title (caption) search matches the title only, not the path of a module that has a title too. */
    @Test
    public void aTitleSearchDoesNotMatchPaths() throws Exception {
        String value = "T0" + System.nanoTime();
        InfoModule titled = module("title", "<p>t</p>", 2, value);
        // This module holds the value as attribute 1 and a different title as attribute 2, so a
        // caption search must not find it.
        module("path", "<p>p</p>", 1, value, 2, "another title");
        List<InfoModule> found = search(() -> { text("captionText").setText(value); return "searching"; });
        assertEquals(1, found.size());
        assertEquals(titled.getInfobitPk(), found.get(0).getInfobitPk());
    }

    @Test
    public void anIdWithWildcardsFindsTheModule() throws Exception {
        InfoModule im = module("wildcard", "<p>w</p>");
        String id = "" + im.getInfobitPk().getIdInfobit();
        List<InfoModule> found = search(() -> {
            // The last digit becomes "?", so for an id such as 4711 the search is "471?"; other
            // ids can match too, which is why the check uses anyMatch and not the size.
            text("idField").setText(id.substring(0, id.length() - 1) + "?");
            return "searching";
        });
        assertTrue(found.stream().anyMatch(m -> m.getInfobitPk().equals(im.getInfobitPk())));
    }

    @Test
    public void anInvalidDateIsRejectedAndReset() throws Exception {
        JTextField from = field(inner, "moduleDateField");
        TestGui.onEdt(() -> { from.setText("30.2.2020"); return null; });
        // the user leaves the field: its DateValidator checks it
        for (FocusListener l : from.getFocusListeners()) {
            // The focus loss is posted with TestGui.later because the validator opens an error
            // dialog, which this thread then waits for.
            if (l instanceof DateValidator) TestGui.later(() -> l.focusLost(new FocusEvent(from, FocusEvent.FOCUS_LOST)));
        }
        JDialog error = TestGui.waitForDialog("'30.2.2020' is not a valid date");
        TestGui.click(TestGui.button(error, "OK"));
        TestGui.sync();
        // After the invalid date is rejected, the field shows 1.1.2000 again.
        assertEquals("1.1.2000", from.getText());
    }

    // ---------------------------------------------------------------- helpers

    private static void searchMode(boolean on) throws Exception {
        // "searchModeT" toggles search mode, so it is sent only when the current state differs
        // from the one wanted.
        if (MainToolBar.getInstance().searchModeIsSelected() != on) {
            TestGui.command("searchModeT");
            TestGui.sync();
        }
    }

    /** A TH module stored as the program stores a new one, with attributes (id_attr, value ...). */
    private static InfoModule module(String description, String content, Object... attrs) throws Exception {
        InfoModule im = new InfoModule(new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName("TH")));
        im.setContent(content);
        im.getKey().getRecordStringKey().setDescription(description);
        im.putContentIntoDB(false);
        // attrs is read in pairs of attribute id and value, so it must have an even length.
        for (int i = 0; i < attrs.length; i += 2) {
            sql("insert into infobit_attr (id_infobit, date_creation, id_attr, attr_value) values (?,?,?,?)",
                im, attrs[i], attrs[i + 1]);
        }
        return im;
    }

    private static void sql(String sql, InfoModule im, Object... values) throws Exception {
        try (Connection c = TestDatabase.jdbc(); PreparedStatement ps = c.prepareStatement(sql)) {
            // Parameters 1 and 2 are always the module's key; the extra values fill the parameters
            // from 3 on.
            ps.setInt(1, im.getInfobitPk().getIdInfobit());
            ps.setTimestamp(2, im.getInfobitPk().getDateCreation());
            for (int i = 0; i < values.length; i++) ps.setObject(i + 3, values[i]);
            ps.executeUpdate();
        }
    }

    /** Fills the form on the event thread, sends the command that form returns, and gives the hits. */
    private static List<InfoModule> search(Callable<String> form) throws Exception {
        // The form is filled on the event thread, and its return value names the command to send.
        TestGui.command(TestGui.onEdt(form));
        return hits();
    }

    /** The entries of the result list, once a search has filled it. */
    private static List<InfoModule> hits() throws Exception {
        // Polls every 100 ms for up to 10 seconds until the list is non-empty; after a timeout an
        // empty list comes back, and the size assertions catch that.
        long end = System.currentTimeMillis() + 10000;
        while (ModuleList.getInstance().getModel().getSize() == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        return TestGui.onEdt(() -> {
            List<InfoModule> list = new ArrayList<>();
            for (int i = 0; i < ModuleList.getInstance().getModel().getSize(); i++) {
                list.add((InfoModule) ModuleList.getInstance().getModel().getElementAt(i));
            }
            return list;
        });
    }

    private static JTextComponent text(String name) throws Exception {
        return text(inner, name);
    }

    private static JTextComponent text(Object panel, String name) throws Exception {
        return field(panel, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses; the
        // unchecked cast fails only where the caller uses the value as the wrong type.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
