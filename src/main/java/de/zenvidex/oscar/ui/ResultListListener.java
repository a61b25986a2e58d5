package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener of the result list (ModuleList): the selected module becomes the
 * current module, as the "load" button of the preselection does it
 * (PreSelectTabbedPane.getModule, which is private there).
 */
public class ResultListListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        JList theList = (JList) e.getSource();
        if (!theList.isSelectionEmpty()) {
            getModule((InfoModule) theList.getSelectedValue());

            ModuleChangeDelegate.fireModuleHasChanged();
            ScriptEditor.getInstance().clearSelections();
        }
    }

    private void getModule(InfoModule im) {
        ModuleKey mk = im.getKey();
        ModuleClipboard cb = ModuleClipboard.getInstance();

        if (!mk.isValid()) {
            new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "No valid key");
        } else {
            Log.message("ResultListListener.getModule() description=" + im.getDescription());

            im.getExposeFromDB();
            im.getOnlyContentFromDB();
            im.getExposeAtrFromDB();

            if (mk.isScript()) {
                cb.setScript(Script.convertFromBytes(im));
                LastScripts.getInstance().addScript(mk);
            } else {
                cb.clear();
            }

            cb.setModule(im);
        }
    }
}
