/*
 * Builds the preselection tab: a scrolling module list beside a column of eight buttons, all
 * handled by one action listener that branches on the event's action command. The actions move
 * modules between the list, the shared ModuleClipboard singleton and InfoModuleDB: removing
 * entries, deleting keys from the database, copying a module under a new key, building a script
 * from every listed module, or appending selected modules to the clipboard's script. After any
 * action the listener fires a module-changed event, clears ScriptEditor selections and enables the
 * save button only after one of the two script-building actions. The pane is a lazily created
 * singleton whose constructor records the instance.
 */
package de.zenvidex.oscar.ui.panels.preselect;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.LastScripts;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.MainFrameFocusListener;
import de.zenvidex.oscar.ui.ScriptEditor;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.dialogs.LanguageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

/**
 *<p><b>TabbedPane for PreSelectModuleList with some Buttons</b></p>
 *<p>Tab for the preselection
 *<li>Preselectionlist
 *<li>Buttons:load,copy,delete,clear,DB delete,Script,add to script,preview mode on/off
 */

public class PreSelectTabbedPane extends JTabbedPane
        implements ActionListener {

    /**
     * Set by the constructor itself, so getInstance creates the pane at most once as long as it
     * runs on a single thread.
     */
    private static PreSelectTabbedPane exemplar;

    /**
     * The shared PreSelModuleList singleton; the load and copy branches fetch the same object
     * again through getInstance.
     */
    private PreSelModuleList preselectionList;
    /**
     * Its selection state is the preview flag that isPreviewOff reports; the label only mirrors
     * that state.
     */
    private JToggleButton previewMode;
    /**
     * Creates the instance of this class.
     * And, if not already done, invokes the constructor.
     * @return the instance
     */
    public static PreSelectTabbedPane getInstance() {
        // The new pane is returned directly, but its constructor has already stored it in
        // exemplar, so later calls take the second return.
        if (exemplar == null) {
            return new PreSelectTabbedPane();
        }

        return exemplar;
    }

    /**
     * Constructor.
     * Creates the panel with preselectionlist
     * and the load, copy, delete, clear, DB delete, Script,
     * add to script and preview mode buttons.
     */
    private PreSelectTabbedPane() {
        addFocusListener(MainFrameFocusListener.getInstance());
        // The instance is recorded before any child component is built, so a getInstance call made
        // during construction cannot start a second pane.
        exemplar = this;


        previewMode = new JToggleButton("preview off");
        // This toggle is the only control given an explicit command; the plain buttons keep
        // Swing's default command, which is their label text, so the strings compared in
        // actionPerformed must match the labels exactly.
        previewMode.setActionCommand("previewMode");
        previewMode.setToolTipText(
                "switches the previewfunction on/off");
        previewMode.addFocusListener(MainFrameFocusListener.getInstance());
        previewMode.addActionListener(this);


        JPanel buttonPanel = new JPanel();
        buttonPanel.addFocusListener(MainFrameFocusListener.getInstance());
        // Eight rows in one column, one for each button added below, so each button gets an
        // equal-height cell.
        GridLayout gl = new GridLayout(8, 1, 0, 0);
        buttonPanel.setLayout(gl);

        JButton copy = new JButton("copy");
        copy.addFocusListener(MainFrameFocusListener.getInstance());
        copy.addActionListener(this);

        JButton delete = new JButton("delete");
        delete.addFocusListener(MainFrameFocusListener.getInstance());
        delete.addActionListener(this);

        JButton addToScript = new JButton("add to script");
        addToScript.addFocusListener(MainFrameFocusListener.getInstance());
        addToScript.addActionListener(this);

        JButton clear = new JButton("clear");
        clear.addFocusListener(MainFrameFocusListener.getInstance());
        clear.addActionListener(this);

        JButton createScript = new JButton("Script");
        createScript.addFocusListener(MainFrameFocusListener.getInstance());
        createScript.addActionListener(this);

        JButton dbDelete = new JButton("DB delete");
        dbDelete.addFocusListener(MainFrameFocusListener.getInstance());
        dbDelete.addActionListener(this);

        JButton loadButton = new JButton("load");
        loadButton.addFocusListener(MainFrameFocusListener.getInstance());
        loadButton.addActionListener(this);

        // The add order sets the top-to-bottom order of the buttons in the grid.
        buttonPanel.add(loadButton);
        buttonPanel.add(copy);
        buttonPanel.add(delete);
        buttonPanel.add(clear);
        buttonPanel.add(dbDelete);
        buttonPanel.add(createScript);
        buttonPanel.add(addToScript);
        buttonPanel.add(previewMode);

        JPanel panel = new JPanel();
        panel.addFocusListener(MainFrameFocusListener.getInstance());
        panel.setLayout(new BorderLayout());
        this.preselectionList = PreSelModuleList.getInstance();
        JScrollPane sp = new JScrollPane(preselectionList);
        sp.addFocusListener(MainFrameFocusListener.getInstance());

        // Sets the preferred size of the list's viewport; the button column is placed to the east
        // of it.
        sp.setPreferredSize(new Dimension(500, 200));
        panel.add(sp, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.EAST);

        this.addTab("Preselection", panel);
    }


    /**
     * Dispatches on the action command; an unrecognised command runs none of the branches but
     * still reaches the shared refresh at the end. saveRequ becomes true only in the "add to
     * script" and "Script" branches, so every other action disables the save button.
     */
    public void actionPerformed(ActionEvent ae) {
        // save is required ?
        boolean saveRequ = false;
       
        ModuleClipboard cb = ModuleClipboard.getInstance();

        // delete button was pressed
        if (ae.getActionCommand() == "delete") {


            // With nothing selected (-1) the delete does nothing at all, and the clipboard module
            // is left as it is.
            int index = preselectionList.getSelectedIndex();
            if (index != -1) { // selection possible

                InfoModule selIM = (InfoModule) preselectionList.getSelectedValue();
                this.preselectionList.removeItem(selIM);
                // The key string is read from the removed module and used to find the matching
                // entry in the clipboard's preselection vector.
                String selKeyStr = selIM.getKey().getKeyString();

                // Walks the clipboard's preselections with a manual index i, comparing key
                // strings; only the first match is removed, and the loop breaks at once so the
                // enumeration is not used after the vector changes.
                Vector pre = cb.getPreselections();
                int i = 0;
                Enumeration en = pre.elements();
                while (en.hasMoreElements()) {

                    RecordStringKeyInfobit recstr = (RecordStringKeyInfobit) en.nextElement();
                    String ks = new ModuleKey(recstr).getKeyString();

                    if (selKeyStr.equals(ks)) {
                        pre.removeElementAt(i);
                        break;
                    }

                    // i counts entries that did not match, so it equals the position of the match
                    // when the loop breaks, e.g. a match at the third element removes index 2.
                    i++;
                }

                // delete Module from clipboard
                cb.setModule(null);
            }
            //preview button was pressed

        } else if (ae.getActionCommand() == "previewMode") {

            // Only relabels the toggle; readers of the preview flag call isPreviewOff, which reads
            // the same selection state.
            if (previewMode.isSelected()) {
                previewMode.setText("preview on");

            } else {
                previewMode.setText("preview off");

            }

            //clear button was pressed
        } else if (ae.getActionCommand() == "clear") {

            // Empties both the visible list and the clipboard's preselections, so the two stay in
            // step.
            this.preselectionList.removeAllItems();

            // delete preselectionList in Clipboard
            cb.clearPreselections();
        } else if (ae.getActionCommand() == "add to script") {

            // Each selected module becomes a new ScriptItem built from its key string and appended
            // to the end of the clipboard's script; an item that cannot be added raises an error
            // dialog and the loop continues with the rest.
            Vector selKeys  = this.preselectionList.getSelectedKeys();
            Script script   = cb.getScript();

            Enumeration en  = selKeys.elements();
            while (en.hasMoreElements()) {

                InfoModule imod = (InfoModule) en.nextElement();
                String keyStr = imod.getKey().getKeyString();

                Log.message("PreselectedTabbedPane.Key str 1=" + keyStr);

                ScriptItem newItem = new ScriptItem(new ModuleKey(keyStr));
                Log.message("PreselectedTabbedPane.Script Item Created 2=" + keyStr);

                //add item at end
                boolean success = script.addItem(newItem, true);
                Log.message("PreselectedTabbedPane.Script Item Added 3=" + keyStr);

                if (!success) {
                    new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "can't add IM to script");
                }
            }

            // After all appends the script is stored back, turned into the clipboard module and
            // handed to ScriptList, so the clipboard and the list view show the same script.
            cb.setScript(script);
            Log.message("PreselectedTabbedPane.Add to Clipboard 4 =");

            //result in cb is a script
            cb.setModule(script.toInfoModule());
            Log.message("PreselectedTabbedPane.Set Module 5 =");

            // set data for script (without InfoModule)
            ScriptList.getInstance().setScript(script);
            Log.message("PreselectedTabbedPane.Set List Data 6=");
    
            // module has modified
            ModuleChangeDelegate.fireModuleHasModified();
            saveRequ = true;

            //delete some keys from database
        } else if (ae.getActionCommand() == "DB delete") {

            InfoModuleDB db = InfoModuleDB.getConnection();

            Vector selKeys = this.preselectionList.getSelectedKeys();

            // Three outcomes: NO asks for each key in turn, YES deletes all selected keys at once,
            // and cancel or closing the dialog deletes nothing.
            int answerAll = JOptionPane.showConfirmDialog(
                    MainFrame.getInstance(), "delete all ?");

            // no: ask for each key
            if (answerAll == JOptionPane.NO_OPTION) {

                Enumeration en = selKeys.elements();
                while (en.hasMoreElements()) {

                    InfoModule imod = (InfoModule) en.nextElement();
                    RecordStringKeyInfobit keyStr = imod.getKey().getRecordStringKey();

                    // delete this key
                    int answer = JOptionPane.showConfirmDialog(
                            MainFrame.getInstance(),
                            "delete key '" + keyStr.getKeyString() + "' ?");

                    //yes
                    if (answer == JOptionPane.YES_OPTION) {

                        // The module leaves the list and the clipboard is emptied only when the
                        // database reports a successful delete; a refused key stays listed.
                        if (db.delete(imod)) {

                            this.preselectionList.removeItem(imod);

                            // delete Module from clipboard
                            cb.setModule(null);
                            cb.clear();
                        }
                    }
                }

                //yes: delete all from DB
            } else if (answerAll == JOptionPane.YES_OPTION) {
                // The bulk delete's result is not checked: the keys are removed from the list and
                // the clipboard is emptied regardless.
                db.delete(selKeys);

                // delete Keys in list
                this.preselectionList.removeItems(selKeys);

                // delete in clipboard
                cb.setModule(null);
                cb.clear();

            }


        } else if (ae.getActionCommand() == "Script") {

            // get all Preselections in the List
            Vector  newScript = this.preselectionList.getModules();
            // The script is built from every module in the list, not just the selected ones.
            Script  script    = new Script(newScript);

            //script contains all needed imod
            String language = Main.user.getDefaultLanguage();

            // With asking turned on, the dialog's choice replaces the user's default language for
            // this script.
            if (Main.user.getAskLanguage()) {

                // Languagedialog to ask for language of this script

                LanguageDialog dialog = new LanguageDialog("Language for new Script");
                language = dialog.getLanguage().getName();

            }

            // The clipboard is emptied before the new script module is created and written, and
            // refilled with it afterwards.
            cb.clear();

            InfoModule im = script.toInfoModule(language);

            InfoModuleDB db = InfoModuleDB.getConnection();
            Log.message("PreSelectTabbedPane.actionPerformed()");

            // put content to db, no exposed content to db
            im.putContentIntoDB(false);


            // order starts at 1 and advances only for items that have a key, so items with keys A,
            // none, B are recorded as uses 1 and 2.
            int order = 1;
            Enumeration en = script.elements();

            while (en.hasMoreElements()) {

                ScriptItem item  = (ScriptItem) en.nextElement();
                ModuleKey imKey  = item.getKey();
                if (imKey != null) {

                    // Each use row links the new script's infobit pk to the used module's pk, so
                    // the script content must be written first, as it is above.
                    db.scriptUses(im.getInfobitPk(), imKey.getInfobitPk(), order++);
                }
            }
            // The clipboard ends up holding the new script module and its Script, and the script
            // is also added to the preselection list.
            cb.setModule(im);
            cb.setScript(script);
            saveRequ = true;
            // add this to the preselection list
            this.preselectionList.addItem(im);

            // close the connection
            db.close();

            //load the selected module into the clipboard
        } else if (ae.getActionCommand() == "load") {
            PreSelModuleList theList = PreSelModuleList.getInstance();
            // Load and copy act only on the single selected value; with no selection they do
            // nothing and only the shared refresh below runs.
            if (!theList.isSelectionEmpty()) {
                InfoModule selectedItem = (InfoModule) theList.getSelectedValue();
                getModule(selectedItem);
            }
        } else if (ae.getActionCommand() == "copy") {
            PreSelModuleList theList = PreSelModuleList.getInstance();
            if (!theList.isSelectionEmpty()) {
                InfoModule selectedItem = (InfoModule) theList.getSelectedValue();
                copyModule(selectedItem);
            }

        }
        
        //repaint all

        ModuleChangeDelegate.fireModuleHasChanged();
        // Runs after every branch: listeners are told a module changed, editor selections are
        // cleared and the save button follows saveRequ.
        ScriptEditor.getInstance().clearSelections();

        //manage savebuttons in Scripteditor
        ScriptEditor.getInstance().setSaveButtonEnabled(saveRequ);
    }

    /**
     * Builds a copy of imod under a new infobit pk, labels it in the description as a copy of the
     * old key, writes it to the database and adds it to the preselection list.
     */
    private void copyModule(InfoModule imod) {

        RecordStringKeyInfobit recordStringKey = imod.getKey().getRecordStringKey();
        String oldkeyStr = recordStringKey.getKeyString();

        //creating an copy of the Module
        InfoModule im = new InfoModule();

        im.getKey().setLanguage(imod.getKey().getLanguage());
        im.getKey().setKind(imod.getKey().getType());
        // The copy first carries the source's pk and record-key fields, so the expose and content
        // loads below run while it still has the source's key; createPkInfobit then replaces the
        // pk before the write.
        im.getKey().setInfobitPk(new PkInfobit(imod.getKey().getInfobitPk().getIdInfobit(), imod.getKey().getInfobitPk().getDateCreation()));

        // get the recordstringkey from the PreSelectedModule
        im.getKey().getRecordStringKey().setIdUser(recordStringKey.getIdUser());
        im.getKey().getRecordStringKey().setDateCreation(recordStringKey.getDateCreation());
        // A null name from the source becomes an empty string in the copy.
        String nameOfKey = "";

        if (recordStringKey.getName() == null) {
            nameOfKey = "";
        } else {
            nameOfKey = recordStringKey.getName();
        }

        im.getKey().getRecordStringKey().setName(nameOfKey);

        //get the exposes for this module
        im.getExposeFromDB();

        //get content from db without media
        im.getOnlyContentFromDB();

        //create new key for this copy
        im.getKey().createPkInfobit();

        // change the description of the key

        String description = recordStringKey.getDescription();
        // The old key string is prefixed to the source's description, e.g. key K with description
        // D gives "(Copy of K) D".
        im.getKey().getRecordStringKey().setDescription("(Copy of " + oldkeyStr + ") " + description);

        // put content to db, no exposed content to db
        im.putContentIntoDB(false);

        //add copy to preselection
        PreSelModuleList preList = PreSelModuleList.getInstance();
        // Only the list receives the copy; the clipboard is left unchanged.
        preList.addItem(im);
    }

    /**
     * Loads a module's expose, content and exposed attributes from the database into the given
     * object and puts that object into the clipboard; an invalid key shows an error dialog and
     * leaves the clipboard untouched.
     */
    public void getModule(InfoModule imod) {

    ModuleKey mk = imod.getKey();

    ModuleClipboard cb = ModuleClipboard.getInstance();

    // all OK ? - then get the module
    if (!mk.isValid()) {
        new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "No valid key");
    } else {

        // No copy is made: the loads fill the same InfoModule object that sits in the preselection
        // list.
        InfoModule im = imod;

        Log.message("PreSelectTabbedPane.getModule() description=" + im.getDescription());

        // get the expose from the database
        im.getExposeFromDB();

        // get the content from the database
        im.getOnlyContentFromDB();

        // get all exposed attributes
        im.getExposeAtrFromDB();

        Log.message("PreSelectTabbedPane.getModule() description=" + im.getDescription());

        // script, get script elements
        if (mk.isScript()) {
            // A script module's bytes are turned into a Script for the clipboard, and its key is
            // recorded in the last-scripts list; any other module empties the clipboard first, so
            // no earlier script remains next to it.
            Script script = Script.convertFromBytes(im);
            cb.setScript(script);
            // add script to the last opened script list
            LastScripts.getInstance().addScript(imod.getKey());
        } else {
            cb.clear();
        }

        // Set last in both cases, so for a script the clipboard holds both the Script and its
        // module.
        cb.setModule(im);
    }
}



 /**
  * Returns the inverse of the toggle's selection: unselected, which reads "preview off", gives
  * true.
  */
 public boolean isPreviewOff() {

     if (this.previewMode.isSelected()){
         return false;
     }

     return true;
 }
    }
