package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener of the result list (ModuleList): the selected module becomes the
 * current module, as the "load" button of the preselection does it.
 */
public class ResultListListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        JList theList = (JList) e.getSource();
        if (!theList.isSelectionEmpty()) {
            PreSelectTabbedPane.getInstance().getModule((InfoModule) theList.getSelectedValue());

            ModuleChangeDelegate.fireModuleHasChanged();
            ScriptEditor.getInstance().clearSelections();
        }
    }
}
