/*
 * Builds the main window's single toolbar, a singleton created on first use. Its buttons send
 * action command strings to the shared CommandActionListener, and its focus events go to
 * MainFrameFocusListener. Shown from left to right: new InfoModule, load into the database,
 * external editor, preview, then the search group, then the LastScripts component and a go-to
 * button. Search mode is held by a toggle button and three buttons that setSearchMode enables or
 * disables together. A module change reported through ModuleChangeDelegate switches search mode
 * off and calls lock(false) on the EditorPane.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.clipboard.ModuleClipboard;

import java.awt.Dimension;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A toolbar that also listens for module changes, alongside the menu bar, which registers
 * separately and resets its own items on the same event.
 */
public class MainToolBar extends JToolBar implements ModuleChangeListener {
    /**
     * Kept as fields because setSearchMode enables or disables these three buttons after init has
     * run.
     */
    private JButton searching;
    private JButton fullText;
    private JButton clearForm;
    /**
     * Written by setSearchMode. It starts false, matching the unselected toggle.
     */
    private boolean searchMode = false;
    /**
     * The search-mode toggle, read by searchModeIsSelected and set by setSearchMode.
     */
    private JToggleButton searchModeButton;
    /**
     * The single instance, created by the first call to getInstance.
     */
    private static MainToolBar exemplar;

    /**
     * The constructor registers for module changes, attaches the focus listener to the bar itself,
     * builds and adds the buttons in init, and then allows the user to drag the bar out of its
     * frame.
     */
    private MainToolBar() {
        ModuleChangeDelegate.add(this);
	addFocusListener(MainFrameFocusListener.getInstance());
        init();
        setFloatable(true);
    }

    /**
     * Returns the same toolbar on every call after the first, so there is only one set of search
     * buttons and one module-change registration.
     */
    public static MainToolBar getInstance() {
        if (exemplar == null)
            exemplar = new MainToolBar();
        return exemplar;
    }

    /**
     * Every button is sized at 30 by 30 pixels. Icon buttons get equal preferred, maximum and
     * minimum sizes so the toolbar layout keeps them at that size. Text buttons get only a
     * preferred size.
     */
    private void init() {
        int buttonWidth = 30;
        int buttonHeight = 30;

	JButton slidesButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"slide.gif"));
	slidesButton.addFocusListener(MainFrameFocusListener.getInstance());
	slidesButton.setActionCommand("slides");
	slidesButton.setToolTipText("Generate Slides");
	slidesButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        slidesButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        slidesButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

	JButton proofButton = new JButton("proof");
	proofButton.addFocusListener(MainFrameFocusListener.getInstance());
	proofButton.setActionCommand("proof");
	proofButton.setToolTipText("proof keywords");
	proofButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

	JButton gotoButton = new JButton("go to");
	gotoButton.addFocusListener(MainFrameFocusListener.getInstance());
	gotoButton.setActionCommand("goto");
	gotoButton.setToolTipText("goes to the selected script");
	gotoButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

	JButton resetButton = new JButton("reset");
	resetButton.addFocusListener(MainFrameFocusListener.getInstance());
	resetButton.setActionCommand("reset");
	resetButton.setToolTipText("resets the system");
	resetButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

        // newIM
        JButton newButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"new.gif"));
        newButton.addFocusListener(MainFrameFocusListener.getInstance());
        newButton.setActionCommand("newInfoModule");
        newButton.setToolTipText("Create a new InfoModule");
        newButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        newButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        newButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // editorStart
        JButton editorStart = new JButton(new ImageIcon(Main.imageDir+File.separator+"edit.gif"));
        editorStart.addFocusListener(MainFrameFocusListener.getInstance());
        editorStart.setActionCommand("editorStart");
        editorStart.setToolTipText("Start the editor");
        editorStart.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        editorStart.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        editorStart.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

	// clearForm
        clearForm = new JButton("Searchform");
       	clearForm.addFocusListener(MainFrameFocusListener.getInstance());
        clearForm.setActionCommand("clearForm");
        clearForm.setToolTipText("Clears the form to enter searchvalues");
        clearForm.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        // Starts disabled, like searching and fullText below; setSearchMode enables all three
        // together.
        clearForm.setEnabled(false);

	JButton update = new JButton("Update");
       	update.addFocusListener(MainFrameFocusListener.getInstance());
	update.setActionCommand("update");
        update.setToolTipText("updates a file which is edited by an external editor");
        update.setPreferredSize(new Dimension(buttonWidth, buttonHeight));


        // exEditorStart
        JButton exEditorStart = new JButton(new ImageIcon(Main.imageDir+File.separator+"edit.gif"));
        exEditorStart.addFocusListener(MainFrameFocusListener.getInstance());
        exEditorStart.setActionCommand("exEditorStart");
        exEditorStart.setToolTipText("Start the ext-editor");
        exEditorStart.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        exEditorStart.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        exEditorStart.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // preview
        JButton previewButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"preview.gif"));
        previewButton.addFocusListener(MainFrameFocusListener.getInstance());
        previewButton.setActionCommand("preview");
        previewButton.setToolTipText("Preview the current InfoModule");
        previewButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        previewButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        previewButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // searchMode
        searchModeButton = new JToggleButton("SearchMode");
        searchModeButton.setActionCommand("searchModeT");
        searchModeButton.setToolTipText("switches the searchmode on/off");
       	searchModeButton.addFocusListener(MainFrameFocusListener.getInstance());
        searchModeButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

        // HelpButton
        JButton jb_help = new JButton(new ImageIcon(Main.imageDir+File.separator+"help.gif"));
       	jb_help.addFocusListener(MainFrameFocusListener.getInstance());
        jb_help.setActionCommand("Help");
        jb_help.setToolTipText("Help");
        jb_help.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        jb_help.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        jb_help.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // PropertiesButton
        JButton jb_prop = new JButton(new ImageIcon(Main.imageDir+File.separator+"prop.gif"));
       	jb_prop.addFocusListener(MainFrameFocusListener.getInstance());
        jb_prop.setActionCommand("Prop");
        jb_prop.setToolTipText("Properties");
        jb_prop.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        jb_prop.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        jb_prop.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

	    // OpenAndPutButton
        JButton openAndPutButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"oeffnenintodb.gif"));
       	openAndPutButton.addFocusListener(MainFrameFocusListener.getInstance());
        openAndPutButton.setActionCommand("openAndPut");
        openAndPutButton.setToolTipText("Load a file and put it into the database");
        openAndPutButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        openAndPutButton.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        openAndPutButton.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

	    // PublishingButton
        JButton publishing = new JButton(new ImageIcon(Main.imageDir+File.separator+"publishing.gif"));
       	publishing.addFocusListener(MainFrameFocusListener.getInstance());
        publishing.setActionCommand("publishing");
        publishing.setToolTipText("Generate a publishing version");
        publishing.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        publishing.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        publishing.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

	    // FullTextButton
	    fullText = new JButton("fullText");
       	fullText.addFocusListener(MainFrameFocusListener.getInstance());
	    fullText.setActionCommand("fullText");
	    fullText.setToolTipText("fulltext-searching");
        fullText.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

	    // SearchingButton
	    searching = new JButton(new ImageIcon(Main.imageDir + File.separator + "search.gif"));
       	searching.addFocusListener(MainFrameFocusListener.getInstance());
	    searching.setActionCommand("searching");
	    searching.setToolTipText("Starts the search");
        searching.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
        searching.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
        searching.setMinimumSize(new Dimension(buttonWidth, buttonHeight));

        // The same listener instance as the menu bar's. What each button asks for travels as its
        // action command string.
        CommandActionListener cal = CommandActionListener.getInstance();
        newButton.addActionListener(cal);
        searchModeButton.addActionListener(cal);
        update.addActionListener(cal);
        previewButton.addActionListener(cal);
        exEditorStart.addActionListener(cal);
	    slidesButton.addActionListener(cal);
	    gotoButton.addActionListener(cal);
	    resetButton.addActionListener(cal);
        jb_help.addActionListener(cal);
		openAndPutButton.addActionListener(cal);
		publishing.addActionListener(cal);
		jb_prop.addActionListener(cal);
		searching.addActionListener(cal);
		clearForm.addActionListener(cal);
		fullText.addActionListener(cal);
		proofButton.addActionListener(cal);

	// Disabled at start, together with clearForm above, to match the unselected SearchMode toggle
	// until setSearchMode(true) runs.
	searching.setEnabled(false);
	fullText.setEnabled(false);

        // Toolbar order: file and editing buttons, a separator, the search group, another
        // separator, then the script history and the go-to button, whose tooltip refers to the
        // selected script.
        add(newButton);
        add(openAndPutButton);
        add(exEditorStart);
        add(previewButton);
        addSeparator();
        add(searchModeButton);
        add(clearForm);
        add(searching);
        add(fullText);
        addSeparator();
        // LastScripts is a singleton. A Swing component can have only one parent, so adding this
        // same instance to another container would remove it from this toolbar.
        add(LastScripts.getInstance());
	    add(gotoButton);
    }

    /**
     * Reacts only when the clipboard holds a module; if getModule returns null, search mode and
     * the editor pane are left as they are.
     */
    public void moduleChanged() {
        ModuleClipboard cb = ModuleClipboard.getInstance();
        InfoModule im = cb.getModule();
        if (im != null) {
            // The buttons are reset first, then the listener is told search mode is off, and
            // finally lock(false) is called on the EditorPane singleton.
            setSearchMode(false);
            CommandActionListener.getInstance().setSearchMode(false);
            EditorPane.getInstance().lock(false);
        }

    }

    /**
     * Reads the toggle directly rather than the searchMode field, so it also reflects a click that
     * happened without a call to setSearchMode.
     */
    public boolean searchModeIsSelected() {
	    return searchModeButton.isSelected();
    }

    public void clearFormSetEnabled(boolean status) {
    }

    public void setSearchingEnabled(boolean status) {
    }

    public void setFullTextEnabled(boolean status) {
    }

    /**
     * Keeps the toggle and the three search buttons in step. For example, setSearchMode(true)
     * selects SearchMode and enables Searchform, the search icon and fullText;
     * setSearchMode(false) deselects it and disables all three. setSelected does not fire an
     * ActionEvent, so searchModeT is not sent.
     */
    public void setSearchMode(boolean mode) {
	this.searchMode = mode;
	this.searchModeButton.setSelected(mode);
	this.clearForm.setEnabled(mode);
	this.searching.setEnabled(mode);
	this.fullText.setEnabled(mode);
    }
}
