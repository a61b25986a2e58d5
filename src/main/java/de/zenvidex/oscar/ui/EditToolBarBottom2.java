/*
 * Provides the editor's bottom toolbar, with buttons for inserting literature, glossary and module
 * links, searching, inserting special characters, moving through script items and saving. Each
 * button's action command is dispatched by actionPerformed, either to the ModuleEditor passed in
 * or to the ScriptEditor singleton. As a ModuleChangeListener, it enables the navigation and link
 * buttons only while the clipboard holds a script module. saveCommand picks one of three save
 * paths from the module and scriptItem fields, which setModule, setScriptItem and moduleChanged
 * set. The most recently constructed toolbar is shared through getInstance.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.puzzle.Splitter;
import de.zenvidex.oscar.ui.dialogs.SpecialCharacters;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The ToolBar in the Edit-Dialog
 */
public class EditToolBarBottom2 extends JToolBar implements ActionListener, ModuleChangeListener {

    /**
     * the editor
     */
    private ModuleEditor editor;

    /**
     * the current module
     */
    private InfoModule module;

    /**
     * the current item
     */
    private ScriptItem scriptItem;

    /**
     * the save-button
     */
    private JButton jb_put;

    /**
     * the up-button in the script-area
     */
    private JButton upButton;

    /**
     * the down-button in the script-area
     */
    private JButton downButton;

    /**
     * the lit-Link-Button
     */
    private JButton litLinkButton;

    /**
     * the link-Button
     */
    private JButton imLinkButton;

    /**
     * the termButton (inserts term-tags into the Text)
     */
    private JButton termButton;

    /**
     * the glossary-link-button
     */
    private JButton glosLinkButton;

    /**
     * the instance of this class
     */
    private static EditToolBarBottom2 exemplar;

    /**
     * constructor
     *
     * @param me the editor
     */
    public EditToolBarBottom2(ModuleEditor me) {
        super("Edit-Toolbar (bottom2)");
        // Registers with the delegate so that moduleChanged can keep the button states in step
        // with the module on the clipboard.
        ModuleChangeDelegate.add(this);
        this.editor = me;
        // With no module yet, a save made before setModule or moduleChanged supplies one takes the
        // new-module path.
        this.module = null;
        // init must run after the editor is assigned, because it disables every editor-dependent
        // button when the editor is null.
        this.init();
        // Each new toolbar overwrites this static, so getInstance returns the most recently
        // constructed one.
        this.exemplar = this;
        addFocusListener(MainFrameFocusListener.getInstance());
    }

    /**
     * returns the instance
     *
     * @return the Instance of this class
     */
    public static EditToolBarBottom2 getInstance() {
        // Returns null until a toolbar has been constructed.
        return exemplar;
    }

    /**
     * init the toolbar
     */
    private void init() {
        // Every button gets the same 30 by 30 size as its preferred, minimum and maximum size, so
        // the toolbar layout neither stretches nor shrinks it.
        int buttonWidth = 30;
        int buttonHeight = 30;
        // the buttons for the script-module
        this.upButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "up.gif"));
        this.upButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.upButton.setActionCommand("up");
        this.upButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.upButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.upButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        this.downButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "down.gif"));
        this.downButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.downButton.setActionCommand("down");
        this.downButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.downButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.downButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // the save-button
        this.jb_put = new JButton(new ImageIcon(Main.imageDir + File.separator + "save.gif"));
        this.jb_put.addFocusListener(MainFrameFocusListener.getInstance());
        this.jb_put.setActionCommand("Put");
        this.jb_put.setToolTipText("Put the InfoModule in the database");
        this.jb_put.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.jb_put.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.jb_put.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        // Save starts disabled; lock(false) or setSaveButtonEnabled(true) enables it, and each
        // branch of saveCommand disables it again.
        this.jb_put.setEnabled(false);

        // the literature-link-button
        this.litLinkButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "litlink.gif"));
        this.litLinkButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.litLinkButton.setActionCommand("SetLitLink");
        this.litLinkButton.setToolTipText("Insert a Literature-Link");
        this.litLinkButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.litLinkButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.litLinkButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        // Without an editor, actionPerformed would have no target for this command, so the button
        // stays disabled.
        if (this.editor == null) this.litLinkButton.setEnabled(false);
        this.litLinkButton.addActionListener(this);
        add(this.litLinkButton);

        // the glossary-link-button
        this.glosLinkButton = new JButton("<sg>");
        this.glosLinkButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.glosLinkButton.setActionCommand("SetGlosLink");
        this.glosLinkButton.setToolTipText("Insert a Glossary-Link");
        this.glosLinkButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.glosLinkButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.glosLinkButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) this.glosLinkButton.setEnabled(false);
        this.glosLinkButton.addActionListener(this);
        add(this.glosLinkButton);

        // the link-button
        this.imLinkButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "link.gif"));
        this.imLinkButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.imLinkButton.setActionCommand("SetNormalLink");
        this.imLinkButton.setToolTipText("Insert a Link to a InfoModule");
        this.imLinkButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.imLinkButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.imLinkButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) this.imLinkButton.setEnabled(false);
        this.imLinkButton.addActionListener(this);
        add(this.imLinkButton);

        // the search-button
        JButton searchButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "search_klein.gif"));
        searchButton.addFocusListener(MainFrameFocusListener.getInstance());
        searchButton.setActionCommand("search");
        searchButton.setToolTipText("Search a text");
        searchButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        searchButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        searchButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) searchButton.setEnabled(false);
        searchButton.addActionListener(this);
        add(searchButton);

        // the search-next-button
        JButton searchNextButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "search_next.gif"));
        searchNextButton.addFocusListener(MainFrameFocusListener.getInstance());
        searchNextButton.setActionCommand("searchnext");
        searchNextButton.setToolTipText("Search the next one");
        searchNextButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        searchNextButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        searchNextButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) searchNextButton.setEnabled(false);
        searchNextButton.addActionListener(this);
        add(searchNextButton);

        // the special-characters-button
        JButton specialCharactersButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "alpha.gif"));
        specialCharactersButton.addFocusListener(MainFrameFocusListener.getInstance());
        specialCharactersButton.setActionCommand("sc");
        specialCharactersButton.setToolTipText("Insert a special character");
        specialCharactersButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        specialCharactersButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        specialCharactersButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) specialCharactersButton.setEnabled(false);
        specialCharactersButton.addActionListener(this);
        add(specialCharactersButton);

        // the glossary-button
        this.termButton = new JButton("Glossary");
        this.termButton.addFocusListener(MainFrameFocusListener.getInstance());
        this.termButton.setActionCommand("glossary");
        this.termButton.setToolTipText("insert Glossary-Tags");
        this.termButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        this.termButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        this.termButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
        if (this.editor == null) this.termButton.setEnabled(false);
        this.termButton.addActionListener(this);
        add(this.termButton);

        // some test-functions, only for one user
        if (Main.user.getShortcut().equals("QZ")) {
            JButton testButton = new JButton("test");
            testButton.addFocusListener(MainFrameFocusListener.getInstance());
            testButton.setActionCommand("test");
            testButton.setToolTipText("test");
            testButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
            testButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
            testButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
            if (this.editor == null) testButton.setEnabled(false);
            testButton.addActionListener(this);
            add(testButton);
        }

        // register listeners
        this.jb_put.addActionListener(this);

        this.upButton.addActionListener(this);
        this.downButton.addActionListener(this);

        // and adding the elements to the toolbar
        add(this.jb_put);
        addSeparator();
        add(this.upButton);
        add(this.downButton);
    }

    /**
     * implements ActionListener
     *
     * @param ev the Actionevent
     */
    public void actionPerformed(ActionEvent ev) {

        // Each action command set in init selects exactly one branch, and any other command does
        // nothing.
        if (ev.getActionCommand() == "SetLitLink") {
            this.editor.insertLitLink();
        } else if (ev.getActionCommand().equals("SetGlosLink")) {
            this.editor.insertGlosLink();
        } else if (ev.getActionCommand().equals("SetNormalLink")) {
            this.editor.insertIMLink();
        } else if (ev.getActionCommand().equals("search")) {
            this.editor.searchInText();
        } else if (ev.getActionCommand().equals("searchnext")) {
            this.editor.searchNextInText();
        } else if (ev.getActionCommand().equals("up")) {
            // Script navigation goes to the ScriptEditor singleton, not to the editor held by this
            // toolbar.
            ScriptEditor.getInstance().setPreItemSelected();
        } else if (ev.getActionCommand().equals("down")) {
            ScriptEditor.getInstance().setNextItemSelected();
        } else if (ev.getActionCommand().equals("sc")) {
            SpecialCharacters sc = new SpecialCharacters();
            // Whatever string getResult returns is passed unchanged to insertText.
            String text = sc.getResult();

            this.editor.insertText(text);
        } else if (ev.getActionCommand().equals("glossary")) {
            this.editor.insertTerm();
        } else if (ev.getActionCommand().equals("test")) {
            // Removes the first editor tab and opens a window that takes over the shared editor
            // and toolbars; when that window closes, it calls setEditorBack.
            EditorPane.getInstance().removeTabAt(0);
            new EditorFrame();
        } else if (ev.getActionCommand().equals("Put")) {
            saveCommand();
        }
    }

    /**
     * implements ModuleChangeListener
     */
    public void moduleChanged() {
        ModuleClipboard cb = ModuleClipboard.getInstance();

        // Replaces any module set earlier through setModule, so saveCommand works with the
        // clipboard's module from here on.
        this.module = cb.getModule();

        // A null or non-script module disables both groups; the glossary-link, search and
        // special-character buttons are not affected here.
        if ((this.module != null) && (this.module.isScript())) {
            setNaviButtonsEnabled(true);
            setLinkButtonsEnabled(true);

        } else {
            setNaviButtonsEnabled(false);
            setLinkButtonsEnabled(false);

        }

    }

    /**
     * the Command to save a Module
     */
    public void saveCommand() {
        // get content and trim it

        String content = this.editor.getContent().trim();

        // indexOf returns -1 when the text has no cutter tag and 0 when the text starts with one;
        // for example, "Intro\n<cut>" gives 6.
        int cutPosition = content.indexOf("<cut");

        // if the content of an existing module contains a cutter,
        // it is handled like a newly created module
        if ((this.module != null)
                && (this.scriptItem == null)
                && (cutPosition > -1)) {

            // if the content doesn't start with a cutter-tag, one is put in front
            if (cutPosition > 0) {
                // With a cutPosition of 6, the text becomes "<cut>\n" followed by the original
                // text, and the editor is updated so the saved file starts with a cutter.
                content = "<cut>\n" + content;
                this.editor.setText(content);
            }

            // Clearing the module sends this save into the new-module branch below.
            this.module = null;
        }

        // create a new InfoModule...
        if ((this.module == null) && (this.scriptItem == null)) {

            ModuleClipboard cb = ModuleClipboard.getInstance();
            // The clipboard must hold a module here, because its key names the temp file; with a
            // short key string K, the file is tempDir/K.html.
            InfoModule scriptIM = cb.getModule();

            ModuleKey key = scriptIM.getKey();
            String keyString = key.getShortKeyString();
            String filename = Main.tempDir + File.separator + keyString + ".html";

            // The editor content has to be on disk before the splitter reads that same file.
            this.editor.save(filename);

            Splitter splitter = new Splitter();
            // The confirm flag is switched off only around openAndPut, and it is set back to true
            // only if openAndPut returns normally.
            cb.setConfirmFlag(false);

            splitter.openAndPut(filename);

            this.jb_put.setEnabled(false);
            cb.setConfirmFlag(true);

        } else if (this.scriptItem == null) { // ...or an existing InfoModule

            // Stores the untrimmed editor content, not the trimmed copy used for the cutter check.
            this.module.setContent(this.editor.getContent());

            Log.message("EditToolBarBottom2.saveCommand()");
            this.module.putContentIntoDB(true);

            // Listeners are notified only after the content has been written to the database.
            ModuleChangeDelegate.fireModuleHasModified();

            this.jb_put.setEnabled(false);

        } else {

            //
            // In this case the field is a part of a script...
            //
            Script script = Script.convertFromBytes(this.module);

            // The script is rebuilt from the current module, and the item is looked up by the
            // stored item's ID, so the caption change goes into this new copy.
            ScriptItem newScriptItem = script.getItem(this.scriptItem.getID());
            newScriptItem.setCaption(this.editor.getContent());

            // The whole script is turned back into one module, and that module is what gets
            // written to the database.
            InfoModule newInfoModule = script.toInfoModule();

            Log.message("EditToolBarBottom2.saveCommand()");
            newInfoModule.putContentIntoDB(true);

            this.jb_put.setEnabled(false);

            ModuleClipboard cb = ModuleClipboard.getInstance();
            // The clipboard gets the new module and script, and its selected item is cleared, so
            // the next save no longer refers to the old item.
            cb.setModule(newInfoModule);
            cb.setSelectedScriptItem(null);
            cb.setScript(script);

            // Switches the pane to its second tab and disables the first, then announces the
            // change through ModuleChangeDelegate.
            EditorPane.getInstance().setSelectedIndex(1);

            EditorPane.getInstance().setEnabledAt(0, false);

            ModuleChangeDelegate.fireModuleHasChanged();
        }

    }

    /**
     * lock/unlocks the save mode
     *
     * @param l flag
     */
    public void lock(boolean l) {

        // The argument is inverted: lock(true) disables saving and lock(false) enables it.
        this.jb_put.setEnabled(!l);
    }

    /**
     * sets the navi-buttons enabled or disabled
     *
     * @param en flag
     */
    public void setNaviButtonsEnabled(boolean en) {

        // Only the up and down buttons are affected.
        this.upButton.setEnabled(en);
        this.downButton.setEnabled(en);
    }

    /**
     * sets the link-buttons enabled or disabled
     *
     * @param en flag
     */
    public void setLinkButtonsEnabled(boolean en) {

        // The glossary-link button is not in this group.
        this.termButton.setEnabled(en);
        this.litLinkButton.setEnabled(en);
        this.imLinkButton.setEnabled(en);
    }

    /**
     * the save-button in this toolbar is enabled or disabled
     *
     * @param en flag
     */
    public void setSaveButtonEnabled(boolean en) {

        this.jb_put.setEnabled(en);
    }

    /**
     * sets the current module
     *
     * @param im the InfoModule
     */
    public void setModule(InfoModule im) {
        // isG is only written to the log, and it is false for a null module.
        boolean isG = im != null && im.isGlossary();

        Log.message("EditToolBarBottom2.setModule() " + isG);

        // This field, together with scriptItem, decides which branch saveCommand takes.
        this.module = im;
    }

    /**
     * sets the current item
     *
     * @param item the current item
     */
    public void setScriptItem(ScriptItem item) {
        Log.message("EditToolBarBottom2.setScriptItem()");

        // A non-null item sends the next save to the script branch; null sends it to a module
        // branch.
        this.scriptItem = item;
    }
}
