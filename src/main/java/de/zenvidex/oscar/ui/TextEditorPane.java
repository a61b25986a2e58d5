/*
 * Builds the text editing panel from the shared ModuleEditor inside a scroll pane, with one
 * toolbar above and one below, both bound to the same editor. When the selected item changes and
 * editor tab 0 is showing, it loads the right text from the clipboard's module. For a script, that
 * is the content of the selected script item's module or its caption; for text, table or caption
 * modules, the module's own content. Pictures only make the editor read-only. A save request
 * enables the bottom toolbar's save button.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.ItemChangeListener;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TextEditorPane extends JPanel implements ItemChangeListener, SaveRequestListener {

    private ModuleEditor moduleEditor;
    private EditToolBar editToolBar;
    private EditToolBarBottom2 editToolBarBottom;
    public static TextEditorPane exemplar;
    private String filename;

    public TextEditorPane() {

        addFocusListener(MainFrameFocusListener.getInstance());
        // The most recently built panel, reachable through this public field.
        exemplar = this;
        moduleEditor = ModuleEditor.getInstance();
        ModuleChangeDelegate.addItemChangeListener(this);

        setLayout(new BorderLayout());

        editToolBar = new EditToolBar(moduleEditor);
        editToolBarBottom = new EditToolBarBottom2(moduleEditor);

        JScrollPane sp_me = new JScrollPane(moduleEditor);
        sp_me.addFocusListener(MainFrameFocusListener.getInstance());

        add(editToolBar, BorderLayout.NORTH);
        add(sp_me, BorderLayout.CENTER);
        add(editToolBarBottom, BorderLayout.SOUTH);
    }

    public void setEditable(boolean editable) {
        moduleEditor.setEditable(editable);
    }

    public void putContent(String content) {
        Log.message("content into editor: " + content);
        moduleEditor.putContent(content);
    }

    /**
     * Records the module as the one being edited in the clipboard, then gives it to both toolbars.
     */
    public void setModule(InfoModule im) {
        ModuleClipboard cb = ModuleClipboard.getInstance();
        cb.setEditingModule(im);
        editToolBar.setModule(im);
        editToolBarBottom.setModule(im);
    }

    public void setScriptItem(ScriptItem item) {
        editToolBar.setScriptItem(item);
        editToolBarBottom.setScriptItem(item);
    }

    /**
     * Locks or unlocks the editor and both toolbars together.
     */
    public void lock(boolean l) {
        moduleEditor.lock(l);
        editToolBar.lock(l);
        editToolBarBottom.lock(l);


    }

    /**
     * Acts only when the text tab, index 0, is selected; a null clipboard module just makes the
     * editor read-only.
     */
    public void itemHasChanged() {
        int actualTab = EditorPane.getInstance().getSelectedIndex();
        ModuleClipboard cb = ModuleClipboard.getInstance();
        InfoModule im = cb.getModule();
        if (actualTab == 0) {
            if (im != null) {
                if (im.isScript()) {
                    ScriptItem scriptItem = ScriptEditor.getInstance().getSelectedScriptItem();
                    if (scriptItem != null) {
                        // The editor starts read-only and without a toolbar item, so an item that
                        // cannot be edited stays that way.
                        setEditable(false);
                        setScriptItem(null);
                        ModuleKey key = scriptItem.getKey();
                        // Any key that is neither a script nor a picture has its module data,
                        // content and attributes loaded from the database, and its content is
                        // shown as editable text.
                        if (key != null && !key.isScript() && !key.isPicture()) {
                            InfoModule imInScript = new InfoModule(key);
                            imInScript.getExposeFromDB();
                            imInScript.getOnlyContentFromDB();
                            imInScript.getExposeAtrFromDB();
                            putContent(imInScript.getContentAsString());
                            setModule(imInScript);
                            setEditable(true);
                            //TODO SCRIPTITEM IST NULL DANN!!!
                        } else if (scriptItem.isCaption()) {
                            // titel setten
                            setModule(im);
                            // For a caption, the script module stays the edited module, the item
                            // goes to the toolbars, and the caption text is shown; any other case
                            // leaves the editor empty.
                            setScriptItem(scriptItem);
                            putContent(scriptItem.getCaption());
                            setEditable(true);
                        } else putContent("");
                    }
                } else if (im.isText() | im.isTable() | im.isCaption()) {
                    setEditable(true);
                    putContent(im.getContentAsString());
                } else if (im.isPicture()) {
                    // Pictures make the editor read-only and leave its current content unchanged.
                    setEditable(false);
                }
            } else setEditable(false);
        }

    }

    /**
     * Called on a save request; enables the bottom toolbar's save button.
     */
    public void saveRequest() {
        editToolBarBottom.setSaveButtonEnabled(true);
    }
}
