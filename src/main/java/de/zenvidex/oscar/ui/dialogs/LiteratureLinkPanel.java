package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements a panel
 * that lets a user choose an existing literature entry
 * and can insert a link to it
 * into a textstring
 */
public class LiteratureLinkPanel extends JPanel
    implements ActionListener {

	/** List with all shown literature entries
	 */
	private JList selectionList;

	/** If an item is selected from selectionList, selectedKey
	 * contains the key of this selected item.
	 */
	ModuleKey selectedKey;


	/** The selected script name; never set by this panel.
	 */
	private String selectedScript;

	/** insert button
	 */
	private JButton insert_Button;

	/** text Field for shortcut search
	 */
	private JTextField nameField;

	/** Label for shortcut search
	 */
	private JLabel  nameLabel;

	/** text Field for fulltext search
	 */
	private JTextField fullTextField;

	/** text Field for description search
	 */
	private JTextField descrField;

	/** All literature entries
	 */
	private static Vector allLiteratures;

	/** the key of the script,
	 * the link would later be inserted into this script
	 */
	ModuleKey scriptId;

	/** caller is a ModuleEditor
	 * else caller is an InnerPanel
	 */
	private boolean editor;

	/** if editLinkId != 0
	 * then the panel is for modification of an
	 * existing link
	 */
	private int editLinkId;

	/** is the class currently embedded into a modal
	 * dialog
	 */
	private boolean modal;

	/** Constructor.
	 * @param script the script the link belongs to
	 */

	public LiteratureLinkPanel(Script script, boolean isEditor, int existingLinkId, boolean isModal) {
		// script must not be null. Only its module key is kept, and links are created for that
		// key's infobit.
		scriptId = script.getModuleKey();
		editor = isEditor;
		modal = isModal;
		editLinkId = existingLinkId;
		// allLiteratures is static, so building a panel empties the list shared by every panel.
		// The list stays empty until reload or the shortcut or description search loads it.
		allLiteratures = new Vector();

		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel(); // Panel for the Insert button
		JPanel mainPanel = new JPanel();
		JPanel searchPanel = new JPanel();
		nameField = new JTextField(15);
		nameField.getDocument().addDocumentListener(new NameDocumentListener());

		fullTextField = new JTextField(15);
		fullTextField.getDocument().addDocumentListener(new FulltextDocumentListener());

		descrField = new JTextField(15);
		descrField.getDocument().addDocumentListener(new DescriptionDocumentListener());

		nameLabel = new JLabel("Shortcut:");

		searchPanel.add(nameLabel);
		searchPanel.add(nameField);
		searchPanel.add(new JLabel("Fulltext:"));

		searchPanel.add(fullTextField);
		searchPanel.add(new JLabel("Description:"));

		searchPanel.add(descrField);
		mainPanel.setLayout(new BorderLayout());
		selectionList = new JList();
		// The list starts empty, because allLiteratures was just reset.
		selectionList.setListData(allLiteratures);
		selectionList.setCellRenderer(new ModuleListCellRenderer(this));
		selectionList.addListSelectionListener(new SelectionListListener());
		selectionList.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {

					// A double-click acts like the Insert button. The null check covers a
					// double-click while nothing is selected.
					if (e.getClickCount() == 2) {
						JList theList = (JList) e.getSource();
						//gets the chosen literature entry (which item in selectionList)
						Literature lit = (Literature) theList.getSelectedValue();
						if (lit == null)
							return;
						//does what the Insert button does
						actionPerformed(new ActionEvent(theList, ActionEvent.ACTION_PERFORMED, "Insert"));
					}
				}
			});

		JScrollPane ssp = new JScrollPane(selectionList);
		ssp.setPreferredSize(new Dimension(650, 250));

		insert_Button = new JButton("Insert");
		insert_Button.addActionListener(this);
		// Disabled until an entry is selected.
		insert_Button.setEnabled(false);

		inputPanel.add(ssp);
		buttonPanel.add(insert_Button);
		//Build main panel
		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		JScrollPane main_scroll = new JScrollPane(mainPanel);
		add(main_scroll);

		setSize(750, 400);
	}

	/** gets the selected Key
	 */
	public ModuleKey getSelectedKey() {
		return selectedKey;
	}

	/** gets the selected Script
	 */
	public String getSelectedScript() {
		return selectedScript;
	}

	/** Reads ActionEvents.
	 * @param ev an ActionEvent (Insert button pressed)
	 */
	public void actionPerformed(ActionEvent ev) {

		if (ev.getActionCommand() == "Insert") {

			de.zenvidex.oscar.database.InfoModuleDB db =
				de.zenvidex.oscar.database.InfoModuleDB.getConnection();

			//gets the chosen literature entry (which item in selectionList)
			Literature lit = (Literature) selectionList.getSelectedValue();
			// Needs a selection. The Insert button is enabled only while the list has one, and the
			// double-click path returns on null.
			InfoModule im = lit.getIM();
			selectedKey = im.getKey();

			// An editLinkId of 0 means a new link is created and its markup inserted. Any other
			// value rewrites the stored link with that id, and no text is inserted.
			if (editLinkId == 0) {
				//creates and gets the link-data for module which should be inserted
				RecordInfobitLink link =
					db.getNewRecordInfobitLink(
						scriptId.getInfobitPk(),
						selectedKey,
						selectedKey);

				// target stays null when no link record comes back. In that case nothing is
				// inserted, so the markup with "null" in it is never used.
				String target = null;
				if (link != null)
					target = link.getIdLink() + "";

				//inserts chosen module as link
				//at cursorposition in the ModuleEditor or InnerPanel
				String insertString = "<sl><a linkid=\"" + target + "\"></a></sl>";
				if (target != null)
					if (editor) {
						ModuleEditor ed = ModuleEditor.getInstance();
						// The link markup goes in at the current caret of the shared editor
						// instance.
						ed.insert(insertString, ed.getCaretPosition());
					} else {
						InnerPanel ip = InnerPanel.getInstance();
						ip.captionText.insert(insertString, ip.captionText.getCaretPosition());
					}
			} else {
				//modifies the existing link-data for module which should now be linked
				db.getNewRecordInfobitLinkWithExistId(
					scriptId.getInfobitPk(),
					selectedKey,
					selectedKey,
					editLinkId);

				//no insertion because in this case
				//this link information is stored in the DB
				//but the text is already created
			}

			// Only a modal dialog is closed. It is closed in both the insert and the edit case.
			if (modal)
				LinkChoice.instance.dispose();

		}
	}

	/** Class that renders the list elements.
	 */
	static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {

		private final LiteratureLinkPanel owner;

		public ModuleListCellRenderer(LiteratureLinkPanel owner) {
			this.owner = owner;
			// A JLabel is not opaque by default, and the selection background would not be painted
			// without this.
			setOpaque(true);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			// The same label is reused for every cell, so font, colours, text and icon are all set
			// again on each call.
			setFont(new Font("Courier", Font.PLAIN, 12));

			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());

			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());

			}
			Literature lit = (Literature) value;
			setText("[" + lit.getShortcut() + "] " + lit.getContent() + "(" + lit.getDescription() + ")");
			setIcon(new ImageIcon(de.zenvidex.oscar.Main.literatureIcon));

			return this;
		}
	}

	/** Listener for selection from selectionList
	 */
	class SelectionListListener implements ListSelectionListener {

		/* (non-Javadoc)
		 * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Acts only once the selection has settled, so the button is not toggled during a
			// drag.
			if (e.getValueIsAdjusting() == true) {
				return;
			} else {
				JList theList = (JList) e.getSource();
				if (theList.isSelectionEmpty()) {
					insert_Button.setEnabled(false);
				} else {
					insert_Button.setEnabled(true);
				}
			}
		}
	}

	/** Updates the literature list by all shortcuts
	 * which begin with begin.
	 */
	public void updateLiteratureList(String begin) {
		Vector subList = new Vector();
		allLiteratures = Literature.getAllLiteratures();
		Enumeration en = allLiteratures.elements();
		while (en.hasMoreElements()) {
			Literature lit = (Literature) en.nextElement();
			String sc =  lit.getShortcut();
			if (sc != null && sc.trim().length() > 0) {
				// Case-insensitive prefix match. For example, "sm" matches "Smith99", but a search
				// longer than the shortcut never matches. An empty search matches every entry with
				// a non-blank shortcut, and entries with a null or blank shortcut never appear.
				if (sc.regionMatches(true, 0, begin, 0, begin.length())) {
					subList.add(lit);
					Log.message(sc);
				}
			}
		}
		selectionList.setListData(subList);
	}

	/** Updates the literature list by all descriptions
	 * which contain begin.
	 */
	public void updateLiteratureListDescr(String begin) {
		Vector subList = new Vector();
		allLiteratures = Literature.getAllLiteratures();
		Enumeration en = allLiteratures.elements();
		while (en.hasMoreElements()) {
			Literature lit = (Literature) en.nextElement();
			String descr = lit.getDescription();
			// Case-sensitive substring match. An empty search matches every entry.
			if ((descr.indexOf(begin)) > -1)
				subList.add(lit);
		}
		selectionList.setListData(subList);
	}

	/** Updates the literature list by all contents
	 * which contain begin, ignoring case.
	 */
	public void updateFTLiteratureList(String begin) {
		Vector subList = new Vector();
		// Filters the entries last loaded into allLiteratures without reloading them, so its
		// results depend on an earlier reload or search.
		Enumeration en = allLiteratures.elements();
		while (en.hasMoreElements()) {
			Literature lit = (Literature) en.nextElement();
			String content = lit.getContent();
			if (content != null) {
				// Both sides are upper-cased, so the substring test ignores case. Entries with
				// null content are never listed.
				String sc = content.toUpperCase();
				Log.message(sc);
				if ((sc.indexOf(begin.toUpperCase())) > -1)
					subList.add(lit);
			}
		}
		selectionList.setListData(subList);
	}

	/**  reacts to changes in nameField
	 */
	class NameDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			updateLiteratureList(nameField.getText());
		}
		public void removeUpdate(DocumentEvent e) {
			updateLiteratureList(nameField.getText());
		}
		/**
		 * Plain text fields report attribute changes here, not text edits, so nothing needs
		 * updating.
		 */
		public void changedUpdate(DocumentEvent e) {
		}
	}

	/**  reacts to changes in descrField
	 */
	class DescriptionDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			updateLiteratureListDescr(descrField.getText());
		}
		public void removeUpdate(DocumentEvent e) {
			updateLiteratureListDescr(descrField.getText());
		}
		public void changedUpdate(DocumentEvent e) {
		}
	}

	/**  reacts to changes in fullTextField
	 */
	class FulltextDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			updateFTLiteratureList(fullTextField.getText());
		}
		public void removeUpdate(DocumentEvent e) {
			updateFTLiteratureList(fullTextField.getText());
		}
		public void changedUpdate(DocumentEvent e) {
		}
	}

	/** update the literature list
	 */
	public void reload() {
		allLiteratures = Literature.getAllLiteratures();
		selectionList.setListData(allLiteratures);
	}

}
