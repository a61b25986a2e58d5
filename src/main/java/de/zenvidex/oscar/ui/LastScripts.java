/*
 * Keeps one fixed-width drop-down of script modules, with at most one entry per key string.
 * Callers get the shared combo through getInstance and pass keys to addScript, which loads a new
 * module's expose and content from the database before adding it. The nested renderer draws each
 * entry as a monospaced label cut to 25 characters.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LastScripts extends JComboBox {
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static LastScripts exemplar;

    private LastScripts() {
        super();
        // Preferred, minimum and maximum sizes are all 150x25, so no layout can stretch or shrink
        // the box.
        this.setPreferredSize(new Dimension(150, 25));
        this.setMinimumSize(new Dimension(150, 25));
        this.setMaximumSize(new Dimension(150, 25));

        setRenderer(new ListRenderer(this));

    }

    public static LastScripts getInstance() {
        if (exemplar == null) {
            exemplar = new LastScripts();
        }
        return exemplar;
    }

    public void addScript(ModuleKey key) {
        Log.message(" LastScript.addScript keystring=" + key.getKeyString());
        boolean in = false;
        // Duplicates are found by comparing key strings rather than key objects, so a second
        // ModuleKey for the same module adds nothing.
        for (int i = 0; i < getItemCount(); i++) {
            // The cast relies on every item being an InfoModule, as addScript adds them.
            InfoModule im = (InfoModule) getItemAt(i);
            if (im.getKey().getKeyString().equals(key.getKeyString())) {
                in = true;
            }
        }
        if (!in) {
            InfoModule im = new InfoModule(key);
            // Expose and content are fetched only for new entries, before the module appears in
            // the list.
            im.getExposeFromDB();
            im.getOnlyContentFromDB();
            addItem(im);
        }

    }

    // ListRenderer for DropDown List
    static class ListRenderer extends JLabel implements ListCellRenderer {
        private final LastScripts owner;

        public ListRenderer(LastScripts owner) {
            this.owner = owner;
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {


            this.setFont(new Font("Courier", Font.PLAIN, 12));
            InfoModule im = (InfoModule) value;

            // Selected rows take the list's selection colours; unselected rows always use black
            // text on the list background.
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(Color.black);
                setBackground(list.getBackground());
            }

            String name = null;
            try {
                // Padding with 25 spaces and then cutting to 25 characters gives every row the
                // same width in the monospaced font: "Intro" gains 20 spaces, and a 30-character
                // name loses its last 5. If the call throws, for example on a null value, name
                // stays null and the label shows no text.
                name = (im.getNameOfModule() + "                         ").substring(0, 25);
            } catch (Exception ex) {
            }
            setText(name);
            return this;
        }
    }

}
