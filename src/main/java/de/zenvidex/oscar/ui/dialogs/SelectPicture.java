/*
 * Shows a modal Swing dialog that lists every picture module held in the database and lets the
 * user choose one. The constructor loads the pictures, builds a list with OK and Cancel buttons,
 * and then blocks in show() until the dialog is disposed. After that the caller reads the chosen
 * key through getPicture(). A static list of pictures is shared by all instances and is reloaded
 * only when the database's picture count changes. A nested renderer draws each module with a
 * picture icon and its description, or its short key when there is no description.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * This class lists all available pictures.
 *
 * The selected picture is returned on {@link  #getPicture()}.
 */
public class SelectPicture extends JDialog implements ActionListener {

    private JButton OK_Button;
    private JButton CancelButton;
    /**
     * Holds the chosen key and is set only by the OK and Cancel callbacks, so it stays null when
     * the window is closed from its frame.
     */
    private ModuleKey selectedKey;

    private JList selectionList;

    /**
     * Shared by every instance and filled on first use, so the database is not read again while
     * the count stays the same.
     */
    private static Vector allPictures = null;

    public SelectPicture() {
        super(MainFrame.getInstance(), "Edit Picture-Bundle");
        // Closing from the title bar only disposes the dialog, so getPicture() then returns null.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        selectionList = new JList();
        InfoModuleDB db = InfoModuleDB.getConnection();
        int amountOfPics = db.getAmountOfPictures();
        Log.message(" amountOfPics=" + amountOfPics);
        // Only the counts are compared. For example, a cache of 5 entries is reloaded when the
        // database reports 6, but is reused when it still reports 5.
        if (allPictures == null || allPictures.size() != amountOfPics) {
            allPictures = db.getAllPictures();
            Log.message("SEARH MODULES zize=" + allPictures.size());
        }
        selectionList.setListData(allPictures);
        selectionList.setCellRenderer(new ModuleListCellRenderer(this));

        JScrollPane sp = new JScrollPane(selectionList);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(sp, BorderLayout.CENTER);


        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);


        // Because the dialog is modal, show() blocks this constructor until dispose() runs, so the
        // choice is already made when the constructor returns.
        this.setModal(true);
        this.setSize(400, 400);
        this.setResizable(false);
        this.setLocationRelativeTo(MainFrame.getInstance());
        this.show();
    }

    /** Callback from Buttons. */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand() == "OK") {
            // If no row is selected, this returns null and the key becomes null, just as with
            // Cancel.
            InfoModule im = (InfoModule) selectionList.getSelectedValue();
            selectedKey = (im == null) ? null : im.getKey();
            this.dispose();
        }
        else if (ev.getActionCommand() == "Cancel") {
            selectedKey = null;
            this.dispose();
        }
    }

    /** After this dialog is closed this method returns the selected picture. */
    public ModuleKey getPicture() {
        // This is meaningful only once the constructor has returned. It gives null unless OK was
        // pressed while a row was selected.
        return selectedKey;
    }


    /**
     * Renderer shows details of the modules in the list.
     */
    static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {
        private final SelectPicture owner;

        public ModuleListCellRenderer(SelectPicture owner) {
            this.owner = owner;
            setOpaque(true);
        }

        /**
         * One JLabel is reused for every row and returned as this, so each property it shows must
         * be set again on every call.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            setFont(new Font("Courier", Font.PLAIN, 12));

            // Both branches set the colours, so a row drawn as selected earlier does not pass its
            // colours on to the next row.
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }

            InfoModule im = (InfoModule) value;
            Log.message("CellRenderer ID Infobit" + im.getKey().getInfobitPk().getIdInfobit());
            im.getExposeFromDB();
            String completeString = "";
            if (im.isInnerComplete())
                completeString = "   ";
            else
                completeString = " I ";
            if (im.isCatchwordsComplete())
                completeString += "   ";
            else
                completeString += " K ";
            if (im.isClassComplete())
                completeString += "   ";
            else
                completeString += " C ";
            // Every row gets the same picture icon whatever module it shows.
            setIcon(new ImageIcon(Main.pictureIcon));
            im.getModuleDate();
            String name = "";
            name = im.getNameOfModule();

            String description = im.getDescription();
            im.getLanguage();
            // If no description was entered, show the short key instead.
            if (description == null || description.trim().length() < 1) {
                description = im.getKey().getShortKeyString();
            }

            setText(description);
            return this;
        }
    }
}
