/*
 * Collects a subtype, name and description for a new script in a modal dialog parented to the main
 * frame. The constructor loads the "SC" infobit subtypes into the combo box, lays out the fields
 * and shows the dialog, so it returns only after Save or Cancel closes it. actionPerformed stores
 * the field texts and sets OKpressed, which the caller then reads through the getters.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.moduleinfo.SubTypeComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog for entering subtype, name and description of a new script.
 */
public class NewScriptDialog
	extends JDialog
	implements ActionListener, SaveRequestListener {
	/** "Save" button pressed or not */
	private boolean OKpressed = false;

	/** name */
	private String name = "";

	/** description */
	private String description = "";

	/** JTextField for name */
	private JTextField nameField;

	/** combo box for script subtype */
	private SubTypeComboBox moduleSubType;

	/** text area for script description */
	private JTextArea descriptionField;


	/** Constructor.
	 */
	public NewScriptDialog() {
		// Delegates with an empty description, so the description area starts blank.
		this("");
	}

	/** Constructor.
	 */
	public NewScriptDialog(String description) {
		super(MainFrame.getInstance(), "Save new Script");

		// The close button does nothing, so the dialog closes only through Save with a non-blank
		// name or through Cancel; both call dispose.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		nameField = new JTextField(20);

		// Registers this dialog as the listener whose saveRequest fills in the name prefix.
		// nameField must already exist, because the width match below reads its preferred size.
		moduleSubType = new SubTypeComboBox(this);
		moduleSubType.setPreferredSize(
			new Dimension(
				nameField.getPreferredSize().width,
				moduleSubType.getPreferredSize().height));
		de.zenvidex.oscar.database.InfoModuleDB db =
			de.zenvidex.oscar.database.InfoModuleDB.getConnection();
		de.zenvidex.content.infobit.db.record.RecordInfobitType type =
			db.getInfTypeByName("SC");
		java.util.Vector subTypes =
			db.getInfobitSubtypes(type);

		// Clears any entries and puts a blank-labelled record first, ahead of the database
		// subtypes added in the loop.
		moduleSubType.removeAllItems();
		moduleSubType.addItem(new de.zenvidex.content.infobit.db.record.RecordBehave(0, " ", 0, " "));


		for (int i = 0; i < subTypes.size(); i++) {
			moduleSubType.addItem(subTypes.elementAt(i));
		}
		this.descriptionField = new JTextArea(description, 4, 27);
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		JScrollPane descrScrollPane = new JScrollPane(descriptionField);

		JPanel inputPanel = new JPanel();
		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel buttonPanel = new JPanel(); // Panel zur Aufnahme der beiden Save/Cancel-Buttons
		JPanel mainPanel = new JPanel();
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel descrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		inputPanel.setLayout(new BorderLayout());

		mainPanel.setLayout(new BorderLayout());

		JButton OK_Button = new JButton("Save");
		OK_Button.addActionListener(this);

		JButton cancel_Button = new JButton("Cancel");
		cancel_Button.addActionListener(this);

		typePanel.add(new JLabel("Subtype:"));
		typePanel.add(moduleSubType);

		namePanel.add(new JLabel("Name:"));
		namePanel.add(nameField);

		descrPanel.add(new JLabel("Description:"));
		descrPanel.add(descrScrollPane);

		inputPanel.add(typePanel, BorderLayout.NORTH);
		inputPanel.add(namePanel, BorderLayout.CENTER);
		inputPanel.add(descrPanel, BorderLayout.SOUTH);

		buttonPanel.add(OK_Button);
		buttonPanel.add(cancel_Button);

		mainPanel.add(new JLabel(""), BorderLayout.NORTH);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.getContentPane().add(mainPanel);

		// Modal is set before show, so show blocks the caller until dispose. The caller can then
		// read isOKpressed, getName and getDescription right after construction.
		this.setModal(true);

		this.setSize(420, 220);
		this.setLocationRelativeTo(MainFrame.getInstance());

		this.show();
	}

	/** Reads ActionEvents.
	 * @param ev an ActionEvent (click one of the 2 buttons Save or Cancel)
	 */
	public void actionPerformed(ActionEvent ev) {

		if (ev.getActionCommand() == "Save") {

			name = nameField.getText();
			description = descriptionField.getText();

			// A whitespace-only name such as "  " trims to length 0. The dialog then stays open
			// and the user can correct the entry.
			if (name.trim().length() > 0) {
				OKpressed = true;
				dispose();
			} else {
				new Error(MainFrame.getInstance(), "no valid name");
			}
		} else {
			// Any other command, such as Cancel, closes with OKpressed false. name and description
			// keep the texts stored by an earlier blank-name Save attempt, or "" if there was
			// none.
			OKpressed = false;
			dispose();
		}
	}

	/** Get the new script name.
	 * @return the new script name
	 */
	public String getName() {
		return name;
	}

	/** Get the new script description.
	 * @return the new script description
	 */
	public String getDescription() {
		return description;
	}

	/** Get information if the Save button has been pressed. */
	public boolean isOKpressed() {
		return OKpressed;
	}

	/** Sets the name field to the prefix belonging to the selected subtype. */
	public void saveRequest() {
		de.zenvidex.content.infobit.db.record.RecordBehave rec =
			(de.zenvidex.content.infobit.db.record.RecordBehave) moduleSubType.getSelectedItem();
		// Writes a prefix only when an item is selected.
		if ((rec != null) & (nameField != null)) {
			String shortCut = rec.getDescription();
			String prefix = "";
			// Maps the subtype description to a fixed prefix. For example, "FI" gives "IvK_", and
			// any unlisted code leaves the prefix empty.
			if (shortCut.equals("HA"))
				prefix = "HA_";
			else if (shortCut.equals("DC"))
				prefix = "DO_";
			else if (shortCut.equals("FI"))
				prefix = "IvK_";
			else if (shortCut.equals("FG"))
				prefix = "GL_";
			else if (shortCut.equals("NE"))
				prefix = "NE_";
			else if (shortCut.equals("AT"))
				prefix = "AR_";
			else if (shortCut.equals("FV"))
				prefix = "FO_";
			else if (shortCut.equals("UT"))
				prefix = "UE_";

			// Replaces everything the user had typed as the name, not only a leading prefix.
			nameField.setText(prefix);
		}
	}

}
