/*
 * Reacts to a final selection in the preselection list by loading the chosen module from the
 * database and showing it in the preview panel, while leaving the clipboard's current module as it
 * was. The last selected module is kept in a static field shared by all instances.
 */
package de.zenvidex.oscar.ui.panels.preselect;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.PreviewPanel;
import de.zenvidex.oscar.ui.ScriptEditor;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *Klasse ListListener
 *Implements Listener for List of preselected items.
 *
 */
public class ListListener implements ListSelectionListener
{
    /**
     * Last selected module. setSelectedValue can also set it without loading anything.
     */
    public static InfoModule selectedItem;

    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events, such as those sent while a drag is in progress, are skipped, so
        // each final selection loads its module only once.
        if(e.getValueIsAdjusting()) return;
        JList theList = (JList) e.getSource();
        if (!theList.isSelectionEmpty())
        {
            int index = theList.getSelectedIndex();
            selectedItem = (InfoModule)theList.getSelectedValue();
            ScriptEditor.getInstance().clearSelections();
            getModule(selectedItem);
        }
    }

    public void setSelectedValue(InfoModule key)
    {
        selectedItem = key;
    }

    private void getModule(InfoModule key)
    {
        ModuleKey mk=key.getKey();
        ModuleClipboard cb=ModuleClipboard.getInstance();

        // An invalid key shows an error dialog and loads nothing.
        if (mk.isValid()==false) new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(),"No valid key");
        else if (mk.isScript()==true)
        {
            InfoModule im = new InfoModule(mk);
            im.getExposeFromDB();
            im.getOnlyContentFromDB();
            im.getExposeAtrFromDB();

            // The loaded module sits on the clipboard only while the preview panel's moduleChanged
            // runs. The previous module is then put back, so the clipboard's current module stays
            // the same.
            InfoModule tempIM=cb.getModule();
            cb.setModule(im);
            PreviewPanel pp=PreviewPanel.getInstance();
            pp.moduleChanged();
            cb.setModule(tempIM);
        }
        else
        {
            InfoModule im = new InfoModule(mk);
            im.getExposeFromDB();
            im.getOnlyContentFromDB();
            im.getExposeAtrFromDB();

            InfoModule tempIM=cb.getModule();
            cb.setModule(im);
            PreviewPanel pp=PreviewPanel.getInstance();
            pp.moduleChanged();
            cb.setModule(tempIM);
        }
    }
}
