/*
 * Modal prompt that asks for one search string and reports whether it was confirmed. The
 * constructor makes the dialog modal and then shows it, so construction blocks until OK or Cancel
 * disposes it. The caller then reads getText and isOKPressed.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FullTextSearchingDialog
	extends JDialog
	implements ActionListener{

	private JTextField searchText;
	/**
	 * Stays false unless the OK branch runs, so Cancel leaves it false.
	 */
	private boolean okPressed = false;
		
	public FullTextSearchingDialog() {
		super(MainFrame.getInstance(), "FullTextSearching-Dialog for ");
					
		getContentPane().setLayout(new BorderLayout());
			
		// The window's close box does nothing, so only the two buttons can end the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		JPanel inputPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		inputPanel.setLayout(gbl);
			
		GridBagConstraints gbc = new GridBagConstraints();
			
		JPanel buttonPanel = new JPanel();
		JButton OK_Button = new JButton("OK");
		OK_Button.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
			
		searchText = new JTextField(30);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("Searchtext:"), gbc);
		// REMAINDER makes the text field the last cell of the row, placed right of the label.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(searchText, gbc);
			
		buttonPanel.add(OK_Button);
		buttonPanel.add(cancelButton);
			
		getContentPane().add(inputPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
		// Modality has to be set before show() so that the call blocks until dispose.
		setModal(true);
		setSize(450, 200);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}

	public String getText(){
		return searchText.getText();
	}
		
	public void actionPerformed(ActionEvent ev) {
		
		// Neither button sets an action command, so each reports its label text, "OK" or "Cancel".
		if (ev.getActionCommand() == "OK") {
			okPressed = true;
			dispose();
		}
		else if (ev.getActionCommand() == "Cancel") {
			dispose();
		}
	}
	
	public boolean isOKPressed(){
		return okPressed;
	}
}
