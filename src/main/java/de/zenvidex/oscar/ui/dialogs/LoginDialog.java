/*
 * Shows a modal dialog for picking a user from the database's user list and an input mode. Since
 * the dialog is modal, the show call in the constructor blocks until OK disposes it, so callers
 * read getUser and getModus once construction returns.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.UserComboBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog for choosing the user and the mode at login.
 */
public class LoginDialog extends JDialog implements ActionListener {
	private UserComboBox userField;
	private JComboBox modusBox;

	public LoginDialog() {
		super();
		setTitle("Login "+Main.databaseURL);
		// Closing from the window frame is ignored, so OK is the only way to end the blocking show
		// call.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setModal(true);

		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel mainPanel = new JPanel();

		modusBox = new JComboBox(new String[] { "Informationseingabemodus" });

		InfoModuleDB db = InfoModuleDB.getConnection();
		Vector users = db.getUsers();
		// The first user in the database list is dropped and never offered; an empty list makes
		// this throw.
		users.remove(0);

		userField = new UserComboBox(users);

		mainPanel.setLayout(new BorderLayout());

		JButton OK_Button = new JButton("OK");
		OK_Button.addActionListener(this);

		inputPanel.add(userField);
		inputPanel.add(modusBox);
		buttonPanel.add(OK_Button);

		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.getContentPane().add(mainPanel);

		this.pack();
		// A label that is not showing makes Swing center the dialog on the screen.
		this.setLocationRelativeTo(new JLabel());
		this.show();
	}

	/** Reads ActionEvents.
	 * @param ev an ActionEvent (click on the OK button)
	 */
	public void actionPerformed(ActionEvent ev) {

		// The button's action command defaults to its label, which is how an OK click is
		// recognised here.
		if (ev.getActionCommand() == "OK") {
			dispose();
		}
	}

	public User getUser() {
		return (User) userField.getSelectedItem();
	}

	public String getModus() {
		return (String) modusBox.getSelectedItem();
	}
}
