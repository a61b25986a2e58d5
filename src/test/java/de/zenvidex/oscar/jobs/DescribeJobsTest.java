/*
 * Drives the Inner, Keywords and Classification panels of the shared main window and checks what
 * each one stores. It reuses EditJobsTest's helpers to store modules, build scripts, load them
 * through the preselection and read single values back with SQL. Each test sets fields or list
 * selections inside onEdt and queues a button with TestGui.click. TestGui.sync then waits until
 * that click has run, and only after that is the database queried. Window and database live for
 * the whole run, so every test creates its own modules, and vocabulary checks compare the lists
 * with table counts rather than fixed numbers.
 */
package de.zenvidex.oscar.jobs;

import static de.zenvidex.oscar.jobs.EditJobsTest.load;
import static de.zenvidex.oscar.jobs.EditJobsTest.script;
import static de.zenvidex.oscar.jobs.EditJobsTest.selectItem;
import static de.zenvidex.oscar.jobs.EditJobsTest.sql;
import static de.zenvidex.oscar.jobs.EditJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.ChangeSensitiveArea;
import de.zenvidex.oscar.ui.ChangeSensitiveCheckBox;
import de.zenvidex.oscar.ui.ChangeSensitiveField;
import de.zenvidex.oscar.ui.dialogs.LinkChoice;
import de.zenvidex.oscar.ui.panels.moduleinfo.CatchwordsPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.LinkageComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.SubTypeComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.UsingPanel;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/** Describing a module in the Inner, Keywords and Classification tabs. */
public class DescribeJobsTest {

    /**
     * Panel instances fetched from their getInstance methods. Every test and helper here works on
     * these.
     */
    private InnerPanel inner;
    private CatchwordsPanel keywords;
    private UsingPanel classes;

    /**
     * The window is started, once per run, before the panels are fetched.
     */
    @Before
    public void start() throws Exception {
        TestGui.mainFrame();
        inner = InnerPanel.getInstance();
        keywords = CatchwordsPanel.getInstance();
        classes = UsingPanel.getInstance();
    }

    /** Name, description, category, subtype, linkage and the completed flag of a script. */
    @Test
    public void saveExposeStoresTheInnerFields() throws Exception {
        InfoModule item = stored("TH", "<p>x</p>");
        InfoModule sc = script(item);
        load(sc);
        // Save must be disabled straight after loading. The edits below enable it, and clicking it
        // while disabled would store nothing.
        assertFalse(TestGui.button(inner, "updateexpose").isEnabled());
        TestGui.onEdt(() -> {
            // Text field 1, counted depth first inside the Inner panel, takes the name, and text
            // area 0 takes the description.
            type(TestGui.find(inner, ChangeSensitiveField.class, 1), "Manual");
            type(TestGui.find(inner, ChangeSensitiveArea.class, 0), "about steel");
            // select picks the last entry whose label starts with the given text.
            select(TestGui.find(inner, PathComboBox.class), "TE0101");
            select(TestGui.find(inner, SubTypeComboBox.class), "Handbuch");
            TestGui.find(inner, LinkageComboBox.class).setSelectedIndex(1);
            // The click toggles the check box. The expected is_version of 1 shows that it starts
            // unchecked for a new script.
            TestGui.find(inner, ChangeSensitiveCheckBox.class).doClick();
            return null;
        });
        // click only queues the press. sync waits for it before the SQL below reads the row.
        TestGui.click(TestGui.button(inner, "updateexpose"));
        TestGui.sync();
        int id = sc.getInfobitPk().getIdInfobit();
        // The columns are joined with '|'. parent_infobit must be the single item's id, so for an
        // item with id 7 the row reads "Manual|about steel|11|7|1".
        assertEquals("Manual|about steel|11|" + item.getInfobitPk().getIdInfobit() + "|1", sql(
                "select concat_ws('|', name, description, id_behave, parent_infobit, is_version) from infobit where id_infobit=?", id));
        // The chosen path is expected in the attribute row with id_attr 1 of the script.
        assertEquals("TE0101", sql("select attr_value from infobit_attr where id_attr=1 and id_infobit=?", id));
    }

    /** Typing filters the keywords, a click takes one, an additive is attached, Save stores them. */
    @Test
    public void assignedKeywordsAreStored() throws Exception {
        InfoModule im = stored("TH", "<p>x</p>");
        load(im);
        // Both words are first created through New, so they exist in the vocabulary before the
        // filtering below.
        newWord(0, "Steel");
        newWord(1, "hardening");
        // The text in field 0 filters the main list. The assertion after it expects "Steel" at
        // index 0 of the filtered list.
        TestGui.onEdt(() -> { TestGui.find(keywords, JTextField.class, 0).setText("Steel"); return null; });
        JList main = TestGui.find(keywords, JList.class, 0);
        assertEquals("Steel", TestGui.onEdt(() -> main.getModel().getElementAt(0).toString()));
        // Selecting the entry is what assigns the keyword; no further button is pressed.
        TestGui.onEdt(() -> { main.setSelectedIndex(0); return null; });
        JList additives = TestGui.find(keywords, JList.class, 1);
        // Filter and selection run in one event-thread call, so the additive is picked from the
        // list already narrowed to "hardening".
        TestGui.onEdt(() -> { TestGui.find(keywords, JTextField.class, 1).setText("hardening"); additives.setSelectedIndex(0); return null; });
        TestGui.click(TestGui.button(keywords, "updateexpose"));
        TestGui.sync();
        // concat_ws joins main keyword and additive with '/', so one stored pair gives
        // "Steel/hardening".
        assertEquals("Steel/hardening", sql("select concat_ws('/', mainKeyword, additive) from catchwords where id_infobit=?",
                im.getInfobitPk().getIdInfobit()));
    }

    /** A new main keyword and a new additive go into the vocabulary and are listed once. */
    @Test
    public void newKeywordsAreAddedToTheVocabulary() throws Exception {
        load(stored("TH", "<p>x</p>"));
        newWord(0, "Brass");
        newWord(1, "polished");
        // A count of exactly 1 shows that New adds the word once.
        assertEquals("1", sql("select count(*) from mainKeywords where keyword='Brass'"));
        assertEquals("1", sql("select count(*) from additiveKeywords where keyword='polished'"));
        // The tables are shared across tests, so list sizes are compared with the table counts. A
        // duplicated or missing entry makes them differ.
        assertEquals(sql("select count(*) from mainKeywords"), "" + TestGui.find(keywords, JList.class, 0).getModel().getSize());
        assertEquals(sql("select count(*) from additiveKeywords"), "" + TestGui.find(keywords, JList.class, 1).getModel().getSize());
    }

    /** Nothing typed: the keyword list still shows each word once. */
    @Test
    public void newWithAnEmptyFieldListsEachKeywordOnce() throws Exception {
        load(stored("TH", "<p>x</p>"));
        newWord(0, "Tin");
        // Pressing New with an empty field must not add a row or show a word twice; the list size
        // must still equal the table count.
        newWord(0, "");
        assertEquals(sql("select count(*) from mainKeywords"), "" + TestGui.find(keywords, JList.class, 0).getModel().getSize());
    }

    /** The keywords of the preceding item are taken over, one deleted in the dialog, and saved. */
    @Test
    public void keywordsOfThePrecedingItemAreTakenOver() throws Exception {
        InfoModule first = stored("TH", "<p>1</p>");
        InfoModule second = stored("TH", "<p>2</p>");
        InfoModuleDB db = TestDatabase.open();
        // The words are put into the vocabulary directly, then looked up again to learn the ids
        // the database gave them.
        db.putMainKeyword("Copper");
        db.putMainKeyword("Iron");
        Vector words = new Vector();
        for (Object o : db.getMainKeywords()) {
            RecordAttribute k = (RecordAttribute) o;
            if (k.getName().equals("Copper") || k.getName().equals("Iron")) {
                // Only the keyword id and name are filled; the other constructor arguments stay
                // zero or null.
                words.add(new RecordCatchWord(0, null, 0, 0L, k.getId(), 0, null, k.getName()));
            }
        }
        // Keywords are stored for the first item only, so the second starts with none.
        db.updateKeywords(first, words.elements());
        load(script(first, second));
        // Item 1 is the second module. Takeover copies the keywords of the item before it.
        selectItem(1);
        TestGui.click(TestGui.button(keywords, "takeover"));
        JDialog takeover = TestGui.waitForDialog("Keyword Takeover");
        // Entry 0 is selected and deleted. The expected "Iron" below shows that this entry was
        // "Copper".
        TestGui.onEdt(() -> { TestGui.find(takeover, JList.class).setSelectedIndex(0); return null; });
        TestGui.click(TestGui.button(takeover, "delete"));
        // OK is queued right after delete, so it runs after the deletion on the event thread.
        TestGui.click(TestGui.button(takeover, "OK"));
        TestGui.sync();
        TestGui.click(TestGui.button(keywords, "updateexpose"));
        TestGui.sync();
        // group_concat gives all main keywords of the second item in one string; exactly one must
        // remain.
        assertEquals("Iron", sql("select group_concat(mainKeyword) from catchwords where id_infobit=?", second.getInfobitPk().getIdInfobit()));
    }

    /** A click moves a class value to the module's list; Save stores it. */
    @Test
    public void classValueIsStored() throws Exception {
        InfoModule im = stored("TH", "<p>x</p>");
        load(im);
        JList source = TestGui.find(classes, JList.class, 0);
        // The list must hold an entry equal to this new record for the selection to take effect.
        // The selection alone moves the value, as the next assertion checks.
        TestGui.onEdt(() -> { source.setSelectedValue(new RecordAttribute(12, "Literatur"), false); return null; });
        assertEquals("Literatur", TestGui.onEdt(() -> TestGui.find(classes, JList.class, 1).getModel().getElementAt(0).toString()));
        TestGui.click(TestGui.button(classes, "updateexpose"));
        TestGui.sync();
        // The filter id_attr>=10 keeps out the attribute rows 1 and 2 that the Inner tab writes.
        assertEquals("12", sql("select group_concat(id_attr) from infobit_attr where id_infobit=? and id_attr>=10",
                im.getInfobitPk().getIdInfobit()));
    }

    /** The classes of the preceding item are taken over; a click in the dialog drops one. */
    @Test
    public void classesOfThePrecedingItemAreTakenOver() throws Exception {
        InfoModule first = stored("TH", "<p>1</p>");
        InfoModule second = stored("TH", "<p>2</p>");
        Vector both = new Vector();
        both.add(new RecordAttribute(11, "Glossar (Texte)"));
        both.add(new RecordAttribute(12, "Literatur"));
        // Classes 11 and 12 are stored for the first item with 10 as the second argument. This is
        // the value the id_attr>=10 filter below is built around.
        TestDatabase.open().updateClassification(first, 10, both);
        load(script(first, second));
        selectItem(1);
        TestGui.click(TestGui.button(classes, "takeover"));
        JDialog takeover = TestGui.waitForDialog("Classification Takeover");
        // Selecting entry 0 in the dialog drops it. Only 12 remains, so entry 0 was 11.
        TestGui.onEdt(() -> { TestGui.find(takeover, JList.class).setSelectedIndex(0); return null; });
        TestGui.click(TestGui.button(takeover, "OK"));
        TestGui.sync();
        TestGui.click(TestGui.button(classes, "updateexpose"));
        TestGui.sync();
        assertEquals("12", sql("select group_concat(id_attr) from infobit_attr where id_infobit=? and id_attr>=10",
                second.getInfobitPk().getIdInfobit()));
    }

    /** "L" inserts a link to another item of the script into a table's title; Save stores it. */
    @Test
    public void linkIsInsertedIntoTheTitle() throws Exception {
        InfoModule table = stored("TB", "<table></table>");
        InfoModule target = stored("TH", "<p>target</p>");
        InfoModule sc = script(table, target);
        load(sc);
        // Index 0 is the table, whose title receives the link.
        selectItem(0);
        TestGui.click(TestGui.button(inner, "L"));
        Window choice = TestGui.waitForWindow(w -> w instanceof LinkChoice);
        JList items = TestGui.find(choice, JList.class, 0);
        // Index 1 of the chooser's list is the target module, the second item of the script.
        TestGui.onEdt(() -> { items.setSelectedIndex(1); return null; });
        TestGui.click(TestGui.button(choice, "Insert"));
        TestGui.sync();
        // The chooser is disposed here so it cannot match a later waitForWindow.
        TestGui.onEdt(() -> { choice.dispose(); return null; });
        TestGui.click(TestGui.button(inner, "updateexpose"));
        TestGui.sync();
        // The link row belongs to the script and points to the target; its id is then expected
        // inside the table's title.
        String link = sql("select id_link from infobit_link where id_infobit=? and id_infobit_to=?",
                sc.getInfobitPk().getIdInfobit(), target.getInfobitPk().getIdInfobit());
        // The title is the attribute with id_attr 2. For link id 5 it reads <so><a
        // linkid="5"></a></so>.
        assertEquals("<so><a linkid=\"" + link + "\"></a></so>", sql(
                "select attr_value from infobit_attr where id_attr=2 and id_infobit=?", table.getInfobitPk().getIdInfobit()));
    }

    /** The Inner tab lists the scripts that use the module; "P" puts one into the preselection. */
    @Test
    public void scriptUsingTheModuleGoesToThePreselection() throws Exception {
        InfoModule im = stored("TH", "<p>x</p>");
        InfoModule sc = script(im);
        // The module is loaded, not the script, so the Inner list shows the scripts that use it.
        load(im);
        JList scripts = TestGui.find(inner, JList.class);
        // Exactly one script is expected, because the module was just created and only sc uses it.
        assertEquals(1, scripts.getModel().getSize());
        TestGui.onEdt(() -> { scripts.setSelectedIndex(0); return null; });
        TestGui.click(TestGui.button(inner, "copytopre"));
        TestGui.sync();
        ListModel pre = PreSelModuleList.getInstance().getModel();
        // copytopre appends at the end of the list, so the last element is compared with the
        // script by id. Object identity is not used.
        InfoModule last = (InfoModule) pre.getElementAt(pre.getSize() - 1);
        assertEquals(sc.getInfobitPk().getIdInfobit(), last.getInfobitPk().getIdInfobit());
    }

    // ------------------------------------------------------------------ helpers

    /** Types the word into the main keyword (0) or additive (1) field and presses its "New". */
    private void newWord(int field, String word) throws Exception {
        // Field 0 belongs to main keywords and field 1 to additives; the same index picks the
        // matching New button.
        TestGui.onEdt(() -> { TestGui.find(keywords, JTextField.class, field).setText(word); return null; });
        TestGui.click(TestGui.button(keywords, field == 0 ? "newkeyword" : "newadditive"));
        TestGui.sync();
    }

    /**
     * The text is cleared, then inserted through replaceSelection, as input at the caret would be.
     */
    private static void type(JTextComponent field, String text) {
        field.setText("");
        field.replaceSelection(text);
    }

    private static void select(JComboBox box, String name) {
        // The loop does not stop at a match. If several labels start with the name, the last one
        // stays selected, and if none does, the selection is left unchanged.
        for (int i = 0; i < box.getItemCount(); i++) {
            Object item = box.getItemAt(i);
            // RecordBehave entries are matched by their name; every other entry by its string
            // form.
            String label = item instanceof RecordBehave ? ((RecordBehave) item).getName() : String.valueOf(item);
            if (label.startsWith(name)) box.setSelectedIndex(i);
        }
    }
}
