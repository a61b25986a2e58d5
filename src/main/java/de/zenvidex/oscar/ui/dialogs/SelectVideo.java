/*
 * Shows a modal list of video modules from the database and lets the user pick one. The
 * constructor builds the dialog and then blocks in show() until OK, Cancel or closing the window
 * disposes it. After that, getVideo() returns the chosen module's key or null. The video list is
 * kept in a static Vector shared by all instances and is fetched again only when the database
 * reports a different count. Each row is drawn by a nested renderer that shows the module's
 * description, or its short key when the description is blank.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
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

public class SelectVideo extends JDialog implements ActionListener {
	private JButton OK_Button;
	private JButton CancelButton;
    /**
     * Set by actionPerformed; it stays null on Cancel, on closing the window, and on OK with no
     * row selected.
     */
    private ModuleKey selectedKey;
	private JList selectionList;
    /**
     * Static, so the list outlives one dialog and is reused by the next; a database change that
     * leaves the count the same keeps the list fetched earlier.
     */
    private static Vector allVideos;

	public SelectVideo() {
		super(MainFrame.getInstance(), "Select Video-IB");
		// Closing through the window frame only disposes, so selectedKey keeps its initial null
		// and the caller sees the same result as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
        selectionList = new JList();
        InfoModuleDB db = InfoModuleDB.getConnection();

        int amountOfVideos = db.getAmountOfVideos();
        // reload the cached video list only when the number of videos changed
        if (allVideos == null || allVideos.size() != amountOfVideos){
            allVideos = db.getAllVideos();
        }
        selectionList.setListData(allVideos);
        selectionList.setCellRenderer(new ModuleListCellRenderer(this));
		JScrollPane sp = new JScrollPane(selectionList);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(sp, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Modal must be set before show(), because the modal show() call makes the constructor
		// wait until the dialog is disposed, so the caller can read getVideo() right after
		// construction.
		setModal(true);
        setSize(400, 400);
        setResizable(false);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}

	public void actionPerformed(ActionEvent ev) {
		// The action command equals the button label, so OK and Cancel are told apart only by
		// their text.
		if (ev.getActionCommand() == "OK") {
            InfoModule im = (InfoModule) selectionList.getSelectedValue();
            selectedKey = im == null ? null : im.getKey();
			dispose();
		} else if (ev.getActionCommand() == "Cancel") {
			selectedKey = null;
			dispose();
		}
	}

	public ModuleKey getVideo() {
		return selectedKey;
	}

    static class ModuleListCellRenderer
        extends JLabel
        implements ListCellRenderer {
        private final SelectVideo owner;


        public ModuleListCellRenderer(SelectVideo owner) {
            this.owner = owner;
            setOpaque(true);

        }

        /**
         * One label is reused for every row: each call resets font, colours, icon and text for the
         * given value and returns this same component, so any property left unset would carry over
         * from the row drawn before.
         */
        public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            setFont(new Font("Courier", Font.PLAIN, 12));
            // Selected rows take the list's selection colours, others its normal colours; both
            // branches are needed because the label keeps the last colours it was given.
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }
            InfoModule im = (InfoModule)value;
            im.getExposeFromDB();
            String completeString = "";
            if (im.isInnerComplete()) {
                completeString = "   ";
            } else {
                completeString = " I ";
            }
            if (im.isCatchwordsComplete()) {
                completeString = completeString + "   ";
            } else {
                completeString = completeString + " K ";
            }
            if (im.isClassComplete()) {
                completeString = completeString + "   ";
            } else {
                completeString = completeString + " C ";
            }
            setIcon(
                new ImageIcon(Main.filmIcon));
            im.getModuleDate();

            {
                String name = "";
                name = im.getNameOfModule();

                String description = im.getDescription();
                im.getLanguage();
                // Blank means null or only whitespace; then the key's short form is shown instead,
                // so every row has some visible text.
                if (description == null || description.trim().length() < 1) {
                    description = im.getKey().getShortKeyString();
                }
                setText(description);
            }
            return this;
        }

    }

}
