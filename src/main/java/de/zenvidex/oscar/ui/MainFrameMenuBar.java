/*
 * Builds the application's single menu bar. Every item sends its clicks to the shared
 * CommandActionListener, and the action command string set on each item is what tells that
 * listener which item was chosen. The bar is a singleton created on first use, and it registers
 * itself with ModuleChangeDelegate while it is being built. Four items are kept in fields because
 * search mode changes them together. setSearchMode checks or unchecks the SearchMode box and
 * enables or disables Clear Form, Searching and Fulltext Search as a group, and moduleChanged
 * switches search mode off whenever the clipboard holds a module.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.clipboard.ModuleClipboard;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A menu bar that also listens for module changes, so the same object builds the menus and resets
 * the search items when the module changes.
 */
public class MainFrameMenuBar extends JMenuBar implements ModuleChangeListener {
    /**
     * Written by setSearchMode. It starts false, which matches the unchecked SearchMode item and
     * the disabled search items below.
     */
    private boolean searchMode = false;
    /**
     * Unlike the other items, these are kept as fields because setSearchMode changes their state
     * after construction.
     */
    private JMenuItem clearFormMenuItem;
    private JMenuItem fullTextMenuItem;
    private JMenuItem searchingMenuItem;
    private JCheckBoxMenuItem searchModeMenuItem;
    /**
     * The single instance, created by the first call to getInstance.
     */
    private static MainFrameMenuBar exemplar;

    /**
     * Builds the bar on the first call and returns that same object on every later call, so all
     * callers share one set of search items and one registration with ModuleChangeDelegate.
     */
    public static MainFrameMenuBar getInstance() {
        if (exemplar == null)
            exemplar = new MainFrameMenuBar();
        return exemplar;
    }

    /**
     * Private, so getInstance is the only way to get a menu bar.
     */
    private MainFrameMenuBar() {
        // From here on, module changes are delivered to moduleChanged.
        ModuleChangeDelegate.add(this);
        // One listener instance serves every item in this bar. Each item differs only in the
        // action command string carried by its ActionEvent.
        CommandActionListener cal = CommandActionListener.getInstance();

        JMenu menu;
        JMenuItem menuItem;

        menu = new JMenu("InfoModule");
        // The icon is loaded from a file under Main.imageDir. If that file is missing, ImageIcon
        // does not throw; the item simply shows no picture.
        menuItem = new JMenuItem("New", new ImageIcon(Main.imageDir+File.separator+"new.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("newInfoModule");
        menu.add(menuItem);

        menuItem = new JMenuItem("Load HTML", new ImageIcon(Main.imageDir+File.separator+"oeffnenintodb.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("openAndPut");
        menu.add(menuItem);

        // Items built without an ImageIcon show only their text.
        menuItem = new JMenuItem("Load Content");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("contentLoad");
        menu.add(menuItem);

	menuItem = new JMenuItem("Edit Picture-Bundle");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("pictureBundleEdit");
        menu.add(menuItem);
	menuItem = new JMenuItem("Edit Lingopack");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("editlingo");
        menu.add(menuItem);

		menuItem = new JMenuItem("Edit Picturepack");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("editPicPack");
        menu.add(menuItem);

        // Menus appear left to right in the order they are added: InfoModule, Edit, Search,
        // Layout, Output, Options, Help.
        add(menu);
        
        menu = new JMenu("Edit");
        menuItem = new JMenuItem("Start Ex-Editor", new ImageIcon(Main.imageDir+File.separator+"edit.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("exEditorStart");
        // Created disabled, and a disabled menu item fires no ActionEvent when clicked.
        menuItem.setEnabled(false);
        menu.add(menuItem);

        add(menu);

        menu = new JMenu("Search");

        // A JCheckBoxMenuItem flips its own selected state before it fires the action. Inside the
        // listener's handler, searchModeIsSelected therefore already returns the new state.
        searchModeMenuItem = new JCheckBoxMenuItem("SearchMode");
        searchModeMenuItem.addActionListener(cal);
        // This command differs from the toolbar toggle's searchModeT, so the two search-mode
        // controls send different strings to the same listener.
        searchModeMenuItem.setActionCommand("searchModeM");
        menu.add(searchModeMenuItem);
        
        clearFormMenuItem = new JMenuItem("Clear Form");
        clearFormMenuItem.addActionListener(cal);
        clearFormMenuItem.setActionCommand("clearForm");
        // The three search items start disabled. Because the fields are private, only
        // setSearchMode turns them on or off after this point.
        clearFormMenuItem.setEnabled(false);
        menu.add(clearFormMenuItem);

	searchingMenuItem = new JMenuItem("Searching", new ImageIcon(Main.imageDir + File.separator + "search.gif"));
        searchingMenuItem.addActionListener(cal);
        searchingMenuItem.setActionCommand("searching");
        searchingMenuItem.setEnabled(false);
        menu.add(searchingMenuItem);

	fullTextMenuItem = new JMenuItem("Fulltext Search");
        fullTextMenuItem.addActionListener(cal);
        fullTextMenuItem.setActionCommand("fullText");
        fullTextMenuItem.setEnabled(false);
        menu.add(fullTextMenuItem);

        add(menu);

        // Both Layout items are plain text items that only forward their commands.
        menu = new JMenu("Layout");
        menuItem = new JMenuItem("Slide-Set");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("editSlidelayout");
        menu.add(menuItem);
        menuItem = new JMenuItem("Script");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testlayout");
        menu.add(menuItem);
        add(menu);
        
        // The Output items reuse the same icon files as the matching toolbar buttons.
        menu = new JMenu("Output");
        menuItem = new JMenuItem("Preview", new ImageIcon(Main.imageDir+File.separator+"preview.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("preview");
        menu.add(menuItem);
        menuItem = new JMenuItem("Publishing Version", new ImageIcon(Main.imageDir + File.separator + "publishing.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("hier");
        menu.add(menuItem);
        menuItem = new JMenuItem("Slides", new ImageIcon(Main.imageDir + File.separator + "slide.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("slides");
        menu.add(menuItem);
        menuItem = new JMenuItem("Editors Version", new ImageIcon(Main.imageDir + File.separator + "publishingE.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("editorsversion");
        menu.add(menuItem);

        add(menu);

        // the test menu is built but not added to the menu bar
        menu = new JMenu("test");
       	menuItem = new JMenuItem("Publish with Layout");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testlayoutpublishing");
        menu.add(menuItem);
		menuItem = new JMenuItem("Editor for Standard-Layouts");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("teststandardlayout");
        menu.add(menuItem);
		menuItem = new JMenuItem("test news");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testNews");
        menu.add(menuItem);
		menuItem = new JMenuItem("test bb");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testBranchenbuch");
        menu.add(menuItem);
		menuItem = new JMenuItem("layouttool with new GUI");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testnewlayouttool");
        menu.add(menuItem);
		menuItem = new JMenuItem("test PictureGroup");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testPicGroup");
        menu.add(menuItem);
		menuItem = new JMenuItem("import glos");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("importglos");
        menu.add(menuItem);
		menuItem = new JMenuItem("convert the links");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("convertlinks");
        menu.add(menuItem);

        menuItem = new JMenuItem("hier");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("hier");
        menu.add(menuItem);

		menuItem = new JMenuItem("testarchiv");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testarchiv");
        menu.add(menuItem);

		menuItem = new JMenuItem("testschlag");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testschlag");
        menu.add(menuItem);

		menuItem = new JMenuItem("testconvertallpicbundles");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testconvertallpicbundles");
        menu.add(menuItem);

		menuItem = new JMenuItem("convertGlossary");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("addGlossaryAttr");
        menu.add(menuItem);

		menuItem = new JMenuItem("oldlits");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("oldlits");
        menu.add(menuItem);
		menuItem = new JMenuItem("testglossary");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testglossary");
        menu.add(menuItem);
		menuItem = new JMenuItem("testnewlayouteditor");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testnewlayouteditor");
        menu.add(menuItem);
		menuItem = new JMenuItem("testHTMLParser");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("testHTMLParser");
        menu.add(menuItem);
		menuItem = new JMenuItem("Link Editor");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("linkeditor");
        menu.add(menuItem);

        menu = new JMenu("Options");
        menuItem = new JMenuItem("Properties", new ImageIcon(Main.imageDir+File.separator+"prop.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("Prop");
        menu.add(menuItem);

        menuItem = new JMenuItem("Proof Keywords");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("proof");
        menu.add(menuItem);

        menuItem = new JMenuItem("Reset");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("reset");
        menu.add(menuItem);

	    menuItem = new JMenuItem("Literature-Links");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("litlinks");
        menu.add(menuItem);
	    menuItem = new JMenuItem("PictureBundle");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("picturebundle");
        menu.add(menuItem);
        add(menu);

        // Help and About also go through the shared listener rather than having handlers of their
        // own.
        menu = new JMenu("Help");
        menuItem = new JMenuItem("Commands", new ImageIcon(Main.imageDir+File.separator+"help.gif"));
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("Help");
        menu.add(menuItem);

        menuItem = new JMenuItem("About");
        menuItem.addActionListener(cal);
        menuItem.setActionCommand("about");
        menu.add(menuItem);
        add(menu);
    }

    public void clearFormSetEnabled(boolean status) {
    }

    public void setSearchingEnabled(boolean status) {
    }

    public void setFullTextEnabled(boolean status) {
    }

    /**
     * Reads the check box itself rather than the searchMode field, so it also reflects a user
     * click that happened without a call to setSearchMode.
     */
    public boolean searchModeIsSelected() {
	return searchModeMenuItem.isSelected();
    }

    /**
     * Keeps the check box and the three search items in step. For example, setSearchMode(true)
     * checks SearchMode and enables Clear Form, Searching and Fulltext Search;
     * setSearchMode(false) unchecks the box and disables all three. setSelected does not fire an
     * ActionEvent, so calling this method never sends searchModeM to the listener.
     */
    public void setSearchMode(boolean mode) {
	this.searchMode = mode;
	this.searchModeMenuItem.setSelected(mode);
	this.searchingMenuItem.setEnabled(mode);
	this.fullTextMenuItem.setEnabled(mode);
	this.clearFormMenuItem.setEnabled(mode);
    }

    /**
     * Called through ModuleChangeDelegate. If getModule returns null, nothing is changed and an
     * active search mode stays on.
     */
    public void moduleChanged() {
        ModuleClipboard cb = ModuleClipboard.getInstance();
        InfoModule im = cb.getModule();
        if (im != null) {
            // The bar's own items are reset first, then the listener is told, so after a module
            // change both agree that search mode is off.
            setSearchMode(false);
            CommandActionListener.getInstance().setSearchMode(false);
        }
    }
}
