/*
 * Exercises the Edit tab's link, literature and glossary commands against the test database. Each
 * test stores modules and wraps them in a script with loadScript, which selects that script and
 * opens its first item in ModuleEditor. The test then clicks a main-frame button, picks an entry
 * in the dialog that opens and confirms it. Each test checks two things: how many infobit_link
 * rows the script owns, and which marker was inserted into the editor text. Links are always
 * counted from the script, not from the text module holding the marker.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.EditorPane;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.ModuleList;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.dialogs.InfoModuleLinkPanel;

import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** Links, glossary and literature inserted into a script's texts. */
public class LinkJobsTest {

    /**
     * Stores a module with content given as a String; the name is also used as description, so
     * dialogs that filter by name or description can find it.
     */
    static InfoModule module(String type, String name, String content) throws Exception {
        InfoModuleDB db = TestDatabase.open();
        InfoModule im = new InfoModule(new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName(type)));
        im.setContent(content);
        im.getKey().getRecordStringKey().setName(name);
        im.getKey().getRecordStringKey().setDescription(name);
        im.putContentIntoDB(false);
        return im;
    }

    /** A stored script of the given modules, picked from the result list; its first item is opened in the Edit tab. */
    static InfoModule loadScript(InfoModule... items) throws Exception {
        MainFrame frame = TestGui.mainFrame();
        // The script's own module is stored first with empty content and a unique name; its key
        // then receives the item list.
        InfoModule scriptIM = module("SC", "script" + System.nanoTime(), "");
        Vector v = new Vector();
        for (InfoModule im : items) v.add(im);
        // The items are stored in the given order, so item 0 is the first module passed.
        Script script = new Script(v);
        script.setModuleKey(scriptIM.getKey());
        TestDatabase.open().updateScript(script);
        Vector found = new Vector();
        found.add(scriptIM);
        // The result list is filled before any index is selected, so index 0 refers to this
        // script; ScriptList index 0 then selects its first item and EditorPane tab 0 shows it for
        // editing.
        TestGui.onEdt(() -> {
            ModuleList.getInstance().setList(found);
            ModuleList.getInstance().setSelectedIndex(0);
            ScriptList.getInstance().setSelectedIndex(0);
            EditorPane.getInstance().setSelectedIndex(0);
            return null;
        });
        return scriptIM;
    }


    /**
     * Counts link rows that start at the script's infobit and end at the target's; a link inserted
     * into an item's text is stored against the script.
     */
    static int links(InfoModule script, InfoModule to) throws Exception {
        return TestDatabase.count("select count(*) from infobit_link where id_infobit=" + script.getInfobitPk().getIdInfobit()
            + " and id_infobit_to=" + to.getInfobitPk().getIdInfobit());
    }

    static String editorText() throws Exception {
        // The editor is read on the event thread, after the Swing changes queued by the last
        // click.
        return TestGui.onEdt(() -> ModuleEditor.getInstance().getText());
    }

    @Test
    public void linkToAnotherModule() throws Exception {
        InfoModule text = module("TH", "linked text", "<p>see</p>");
        InfoModule script = loadScript(text);
        assertTrue(editorText().contains("<p>see</p>"));

        TestGui.click(TestGui.button(TestGui.mainFrame(), "SetNormalLink"));
        JDialog choice = TestGui.waitForDialog("Link to ...");
        TestGui.onEdt(() -> {
            // The first entry of the choice list is taken; the assertion on links(script, text)
            // below shows it is the text module just stored.
            TestGui.find(choice, JList.class, 0).setSelectedIndex(0);
            return null;
        });
        TestGui.click(TestGui.button(choice, "OK"));
        TestGui.sync();

        assertEquals(1, links(script, text));
        // The marker is an empty anchor whose linkid is a stored id, wrapped in so; the (?s) flag
        // lets .* span line breaks in the editor's HTML.
        assertTrue(editorText().matches("(?s).*<so><a linkid=\"\\d+\"></a></so>.*"));
    }

    /** A literature module as Options > Literature-Links stores it. */
    static InfoModule literature(String shortcut) {
        // Shortcut and title are both the shortcut, so typing it into the dialog's filter finds
        // exactly this entry; the content is the citation text checked below.
        InfoModule im = new Literature(shortcut, shortcut, "Müller: Größe (2001)").convert("DE");
        im.putContentIntoDB(false);
        return im;
    }

    @Test
    public void literatureReference() throws Exception {
        String shortcut = "Lit" + System.nanoTime();
        InfoModule lit = literature(shortcut);
        InfoModule script = loadScript(module("TH", "text", "<p>cited</p>"));

        TestGui.click(TestGui.button(TestGui.mainFrame(), "SetLitLink"));
        JDialog choice = TestGui.waitForDialog("Link to Literature");
        TestGui.onEdt(() -> {
            // Typing the unique shortcut into the first field narrows the list, so index 0 is the
            // literature just stored, as the next assertion confirms.
            TestGui.find(choice, JTextField.class, 0).setText(shortcut);
            TestGui.find(choice, JList.class, 0).setSelectedIndex(0);
            return null;
        });
        assertEquals("Müller: Größe (2001)",
            ((Literature) TestGui.find(choice, JList.class, 0).getSelectedValue()).getContent());
        // Insert stores the link and adds the marker; Close only closes the dialog.
        TestGui.click(TestGui.button(choice, "Insert"));
        TestGui.click(TestGui.button(choice, "Close"));
        TestGui.sync();

        assertEquals(1, links(script, lit));
        assertTrue(editorText().matches("(?s).*<sl><a linkid=\"\\d+\"></a></sl>.*"));
    }

    @Test
    public void glossaryCrossReference() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        // The TERM content and the glossary classification make the module show up in the glossary
        // dialog.
        InfoModule term = module("TH", "Glossar term" + System.nanoTime(), "<TERM id=\"x\">x</TERM>");
        Vector classes = new Vector();
        classes.add(db.getGlossaryAttr());
        // The module gets the glossary attribute as its only classification, passing 10 as the
        // value the method takes.
        db.updateClassification(term, 10, classes);
        InfoModule script = loadScript(module("TH", "text", "<p>compare</p>"));

        TestGui.click(TestGui.button(TestGui.mainFrame(), "SetGlosLink"));
        JDialog choice = TestGui.waitForDialog("Link to Glossary");
        TestGui.onEdt(() -> {
            JList list = TestGui.find(choice, JList.class, 0);
            // The glossary list can hold entries from other tests, so the term is selected by its
            // infobit id rather than by position; if it is absent, nothing is selected.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (((InfoModule) list.getModel().getElementAt(i)).getInfobitPk().getIdInfobit()
                    == term.getInfobitPk().getIdInfobit()) list.setSelectedIndex(i);
            }
            return null;
        });
        TestGui.click(TestGui.button(choice, "Insert"));
        TestGui.click(TestGui.button(choice, "Close"));
        TestGui.sync();

        assertEquals(1, links(script, term));
        // A glossary link is inserted as an sg element with the fixed prefix "vergl. auch " before
        // the anchor.
        assertTrue(editorText().matches("(?s).*<sg>vergl. auch <a linkid=\"\\d+\"></a></sg>.*"));
    }

    @Test
    public void glossaryTermWithItsSource() throws Exception {
        String shortcut = "Src" + System.nanoTime();
        InfoModule lit = literature(shortcut);
        InfoModule script = loadScript(module("TH", "text", "<p>entropy</p>"));
        TestGui.onEdt(() -> {
            // Offsets 3 to 10 span 7 characters, the length of "entropy", which the assertion
            // below finds wrapped in the Term element.
            ModuleEditor.getInstance().select(3, 10);
            return null;
        });

        TestGui.click(TestGui.button(TestGui.mainFrame(), "glossary"));
        JDialog dialog = TestGui.waitForDialog("Glossary Insertion");
        TestGui.onEdt(() -> {
            // Field 0 takes the term id and field 2 the literature shortcut, which filters the
            // list so index 0 is the literature stored above.
            TestGui.find(dialog, JTextField.class, 0).setText("T1");
            TestGui.find(dialog, JTextField.class, 2).setText(shortcut);
            TestGui.find(dialog, JList.class, 0).setSelectedIndex(0);
            return null;
        });
        // SourceOK wraps the selection in a Term and appends a Source element holding a link to
        // the chosen literature.
        TestGui.click(TestGui.button(dialog, "SourceOK"));
        TestGui.sync();

        assertEquals(1, links(script, lit));
        assertTrue(editorText().matches(
            "(?s).*<p><Term id=\"T1\">entropy</Term><Source><a linkid=\"\\d+\"></a></Source></p>.*"));
    }

    @Test
    public void scriptLinksReviewed() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        // The text already refers to link id 7777, but no link row with that id is stored yet.
        InfoModule text = module("TH", "text", "<p>a <so><a linkid=\"7777\"></a></so></p>");
        InfoModule script = loadScript(text);
        // One stored link from the script to text, so the table starts with one row while 7777 is
        // listed as the only used but unstored id.
        db.getNewRecordInfobitLink(script.getInfobitPk(), text.getKey(), text.getKey());

        TestGui.click(TestGui.button(TestGui.mainFrame(), "links"));
        JDialog editor = TestGui.waitForDialog("Links-Dialog");
        JTable table = TestGui.find(editor, JTable.class);
        JComboBox unstored = TestGui.find(editor, JComboBox.class);
        assertEquals(1, table.getRowCount());
        assertEquals(1, unstored.getItemCount());
        assertEquals(7777, unstored.getItemAt(0));

        // New Link: the id used in the text is stored, linking to a module picked in LinkChoice
        TestGui.click(TestGui.button(editor, "New Link"));
        JDialog choice = TestGui.waitForDialog("Link to ...");
        TestGui.onEdt(() -> {
            TestGui.find(choice, JList.class, 0).setSelectedIndex(0);
            return null;
        });
        // Insert stores the new link under the unstored id 7777 for this script and adds a second
        // table row.
        TestGui.click(TestGui.button(choice, "Insert"));
        TestGui.sync();
        assertEquals(1, TestDatabase.count("select count(*) from infobit_link where id_link=7777 and id_infobit="
            + script.getInfobitPk().getIdInfobit()));
        assertEquals(2, (int) TestGui.onEdt(() -> table.getRowCount()));

        // double click on a row, Delete, Yes
        TestGui.later(() -> {
            table.setRowSelectionInterval(0, 0);
            java.awt.Rectangle r = table.getCellRect(0, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 2, false));
        });
        TestGui.click(TestGui.button(TestGui.waitForDialog("Edit or delete the Link"), "Delete"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("This command delete the entry"), "Yes"));
        TestGui.sync();
        // After Delete and Yes, one stored link to text and one table row remain.
        assertEquals(1, links(script, text));
        assertEquals(1, (int) TestGui.onEdt(() -> table.getRowCount()));
        TestGui.onEdt(() -> { editor.dispose(); return null; });
    }

    /** A link made in the Links-Dialog to a module of another script belongs to the script being edited. */
    @Test
    public void newLinkToAnotherScriptBelongsToThisScript() throws Exception {
        // other is loaded first; the second loadScript makes script the one being edited, so a new
        // link must be stored for script and not for other.
        InfoModule other = loadScript(module("TH", "target", "<p>there</p>"));
        InfoModule script = loadScript(module("TH", "text", "<p>a <so><a linkid=\"7778\"></a></so></p>"));
        TestGui.click(TestGui.button(TestGui.mainFrame(), "links"));
        JDialog editor = TestGui.waitForDialog("Links-Dialog");
        TestGui.click(TestGui.button(editor, "New Link"));
        InfoModuleLinkPanel panel = TestGui.find(TestGui.waitForDialog("Link to ..."), InfoModuleLinkPanel.class);
        TestGui.onEdt(() -> {
            // Filtering by the other script's module name puts a module of the other script at
            // index 0 of the first list.
            TestGui.find(panel, JTextField.class).setText(other.getNameOfModule());
            TestGui.find(panel, JList.class, 0).setSelectedIndex(0);
            return null;
        });
        TestGui.click(TestGui.button(panel, "Insert"));
        TestGui.sync();
        // The row with the text's id 7778 belongs to the edited script.
        assertEquals(1, TestDatabase.count("select count(*) from infobit_link where id_link=7778 and id_infobit="
            + script.getInfobitPk().getIdInfobit()));
        TestGui.onEdt(() -> { editor.dispose(); return null; });
    }

    @Test
    public void cancelledLinkChoiceStoresAndInsertsNothing() throws Exception {
        InfoModule script = loadScript(module("TH", "text", "<p>unchanged</p>"));
        String before = editorText();

        TestGui.click(TestGui.button(TestGui.mainFrame(), "SetNormalLink"));
        // Cancel closes the choice without storing anything or touching the editor.
        TestGui.click(TestGui.button(TestGui.waitForDialog("Link to ..."), "Cancel"));
        TestGui.sync();

        assertEquals(before, editorText());
        assertEquals(0, TestDatabase.count("select count(*) from infobit_link where id_infobit=" + script.getInfobitPk().getIdInfobit()));
    }

    @Test
    public void termWithoutSourceGetsNoLink() throws Exception {
        InfoModule script = loadScript(module("TH", "text", "<p>entropy</p>"));
        TestGui.onEdt(() -> {
            ModuleEditor.getInstance().select(3, 10);
            return null;
        });

        TestGui.click(TestGui.button(TestGui.mainFrame(), "glossary"));
        JDialog dialog = TestGui.waitForDialog("Glossary Insertion");
        TestGui.onEdt(() -> {
            TestGui.find(dialog, JTextField.class, 0).setText("T2");
            return null;
        });
        // TermOK inserts only the Term element, without a Source, so no link row is stored.
        TestGui.click(TestGui.button(dialog, "TermOK"));
        TestGui.sync();

        assertTrue(editorText().contains("<p><Term id=\"T2\">entropy</Term></p>"));
        assertEquals(0, TestDatabase.count("select count(*) from infobit_link where id_infobit=" + script.getInfobitPk().getIdInfobit()));
    }
}
