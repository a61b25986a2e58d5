/*
 * Modal About dialog: the constructor builds a scroll pane holding a version label above an OK
 * button, packs it to the contents' preferred size, centres it over the main frame and shows it,
 * and the OK button is routed to actionPerformed.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class About extends JDialog implements ActionListener {
	public About (Frame parent) {
		super (parent, "About", true);

		JPanel inputPanel = new JPanel ();
		JPanel buttonPanel = new JPanel ();

		JPanel mainPanel = new JPanel ();
		
		JPanel p = helpLabels();
		JScrollPane scr = new JScrollPane(p);
	
		mainPanel.setLayout (new BorderLayout ());
		
		JButton OK_Button = new JButton ("OK");
		OK_Button.addActionListener (this);

		inputPanel.add(scr);
				
		buttonPanel.add (OK_Button);

		mainPanel.add (inputPanel, BorderLayout.CENTER);
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		getContentPane ().add (mainPanel);
		pack ();
		setLocationRelativeTo (MainFrame.getInstance ());
		// Modal, so show blocks the caller until the dialog is disposed.
		show ();
	}

	public void actionPerformed (ActionEvent ev) {
		if (ev.getActionCommand () == "OK")
			dispose ();
	}

	/**
	 * Three-row grid with a 5 pixel vertical gap; the empty first and third panels are spacers
	 * that keep the label row in the middle.
	 */
	private JPanel helpLabels() {
		JPanel panel = new JPanel();
		GridLayout grid =new GridLayout(3,1);
		grid.setVgap(5);
		panel.setLayout(grid); 
		JPanel p1=new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));		
		p1.add(new JLabel("            Version 1.0 2.06.02     "));
		panel.add(new JPanel());
		panel.add(p1);
		panel.add(new JPanel());
		return panel;
	}
}
