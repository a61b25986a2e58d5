package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.puzzle.Bonder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Title: EditorPane.java
 * </p>
 * <p>
 * Description: Tabbed pane holding the text editor and the script editor
 * </p>
 */

public class EditorPane extends JTabbedPane implements ChangeListener,
        ModuleChangeListener {

    public static int TextEditorTab = 0;
    public static int ScriptEditorTab = 1;
    private static int actualTab = TextEditorTab;

    private InfoModule im;
    private static EditorPane exemplar;

    private TextEditorPane textEditorPane;
    private ScriptEditor scriptEditor;

    /**
     * Constructor
     */
    private EditorPane() {
        this(null);
        setEnabledAt(TextEditorTab, false);
        setEnabledAt(ScriptEditorTab, false);
        lock(true);
        ModuleChangeDelegate.add(this);
    }

    /**
     * Constructor
     *
     * @param im InfoModule
     */
    private EditorPane(final InfoModule im) {
        exemplar = this;
        this.im = im;
        addFocusListener(MainFrameFocusListener.getInstance());
        textEditorPane = new TextEditorPane();
        addTab("Edit", textEditorPane);
        scriptEditor = ScriptEditor.getInstance();
        addTab("Structure", scriptEditor);
        addChangeListener(this);
        setSelectedIndex(ScriptEditorTab);
        setPreferredSize(new Dimension(250, 650));
    }

    /**
     * Getter
     *
     * @return EditorPane
     */
    public static EditorPane getInstance() {
        if (exemplar == null) {
            exemplar = new EditorPane();
        }
        return exemplar;
    }

    /**
     * Called if the tab selection has changed
     *
     * @param e ChangeEvent
     */
    public void stateChanged(ChangeEvent e) {
        actualTab = getSelectedIndex();

        ModuleClipboard cb = ModuleClipboard.getInstance();
        im = cb.getModule();

        // Laden des Moduls -> nachschauen, welcher Typ

        if (actualTab == TextEditorTab) {
            // TextEditorPane anzeigen
            //-1. Gibt es eine Module, welche geladen wurde?
            if (im != null) {
                //-2. Handelt es sich bei der Module um eine Script oder ist
                // das ein Modul aus
                //    der Datenbank
                if (im.isScript()) {

                    ScriptItem scriptItem = scriptEditor.getSelectedScriptItem();
                    EditToolBarBottom2 editToolBarBottom = EditToolBarBottom2.
                            getInstance();

                    // Ist ein Object ausgewählt?
                    if (scriptItem != null) {
                        //-3. Bei Objekten ja: Laden des Objects
                        //-3.1. Object ist nicht editierbar
                        textEditorPane.setEditable(false);
                        textEditorPane.setScriptItem(null);
                        editToolBarBottom.setNaviButtonsEnabled(true);

                        // Object ist aus der Datenbank
                        final ModuleKey key = scriptItem.getKey();
                        if (key != null && (!key.isScript() && !key.isPicture())) {
                            //-3.2.1. Object ist ein Text bzw. eine Tabelle
                            final InfoModule imInScript = new
                                    InfoModule(key);
                            imInScript.getExposeFromDB();
                            imInScript.getOnlyContentFromDB();
                            imInScript.getExposeAtrFromDB();
                            textEditorPane.putContent(imInScript.
                                    getContentAsString());
                            textEditorPane.setModule(imInScript);
                            textEditorPane.setEditable(true);
                        }
                        else if (scriptItem.isCaption()) {
                            //-3.2.2. Object ist nur eine Januskopf
                            textEditorPane.setModule(im);
                            textEditorPane.setScriptItem(scriptItem);
                            textEditorPane.putContent(scriptItem.getCaption());
                            textEditorPane.setEditable(true);
                        }
                        else {
                            //-3.2.3. Object ist ein Bild
                            textEditorPane.putContent("");
                        }
                    }
                    else {
                        //-4. Nein: Laden der Datei entsprechend der Module a
                        // nzeigen und editierbar machen
                        startScriptEditing();
                        editToolBarBottom.setNaviButtonsEnabled(false);
                    }

                }
                else if (im.isText() | im.isTable() | im.isCaption()) {
                    textEditorPane.setEditable(true);

                    textEditorPane.putContent(im.getContentAsString());
                }
                else if (im.isPicture()) {
                    textEditorPane.setEditable(false);
                }
            }
            else {
                // Hier sind die Button der Leiste dann wieder verboten
                textEditorPane.setEditable(false);
            }
        }
    }

    /**
     * Called after Module change
     */
    public void moduleChanged() {
        ModuleClipboard cb = ModuleClipboard.getInstance();
        Script script = cb.getScript();
        InfoModule im = cb.getModule();

        if (script != null && !script.isEmpty()) {
            // Anschalten des Button's -> Stichwort Script editieren
            // Aktivieren der Texteditor in der Mitte des MainFrames
            setEnabledAt(ScriptEditorTab, true);
            setSelectedIndex(ScriptEditorTab);
            setEnabledAt(TextEditorTab, true);

        }
        else if (script != null && script.isEmpty() && im != null && im.isScript()) {
            setEnabledAt(ScriptEditorTab, true);
            setSelectedIndex(ScriptEditorTab);
            setEnabledAt(TextEditorTab, true);

        }
        else if (im != null && im.isText() | im.isTable() | im.isCaption()) {
            // Ausschalten des Button's falls er an seine muss
            // aktualisiere Texteditor
            setEnabledAt(TextEditorTab, true);
            setEnabledAt(ScriptEditorTab, false);
            setSelectedIndex(TextEditorTab);

        }
        else if (im != null && im.isPicture()) {
            // Ausschalten des ScriptEditor's, Ausschalten
            // des Button's falls er an seine muss
            setEnabledAt(TextEditorTab, false);
            setEnabledAt(ScriptEditorTab, false);
            scriptEditor.lock(true);
        }
        else {
            // Bei leerem MainFrame WE Stuff disablen
            textEditorPane.putContent("");
            setEnabledAt(TextEditorTab, false);
            setEnabledAt(ScriptEditorTab, false);

        }
    }

    /**
     * Lock this pane
     *
     * @param l boolean
     */
    public void lock(boolean l) {
        if (l) {
            textEditorPane.lock(true);
            scriptEditor.lock(true);
        }
        else {
            textEditorPane.lock(false);
            scriptEditor.lock(false);
        }
    }

    /**
     * Starts script editing
     */
    private void startScriptEditing() {
        ModuleClipboard cb = ModuleClipboard.getInstance();

        //1.P Laden des kompletten Modules als Script
        final Bonder bondage = new Bonder(Script.convertFromBytes(im));

        //2.P Script in String wandeln
        final String scriptContent = bondage.createStringBondage();

        //3.P auslesen des Filenames des InfoModule's
        final String filename = bondage.getFilename();

        //4.P Datei anlegen
        final File editFile = new File(filename);
        cb.setEditFile(editFile);

        //5.P Time der aktuellen Datei speichern
        cb.setLastModification(editFile.lastModified());

        cb.setSaveEditFile(true);

        textEditorPane.putContent(scriptContent);
        textEditorPane.setModule(null);
        textEditorPane.setEditable(true);
    }

    /**
     * Re-adds the module editor with its tool bars to the text editor pane
     * and inserts it as the first tab again.
     */
    public void setEditorBack() {

        textEditorPane.setLayout(new BorderLayout());
        final JScrollPane sp_me = new JScrollPane(ModuleEditor.
                getInstance());

        textEditorPane.add(EditToolBar.getInstance(), BorderLayout.
                        NORTH);
        textEditorPane.add(sp_me, BorderLayout.CENTER);
        textEditorPane.add(EditToolBarBottom2.getInstance(), BorderLayout.
                        SOUTH);
        insertTab("Edit", null, textEditorPane, "", 0);

    }

}
