/*
 * Error dialogs in three forms: a titled modal dialog showing a heading and a separate error text,
 * a parentless modal one that logs the message and repeats it in both places, and a small titled
 * one that logs the message and shows it as a label only. Each constructor builds its layout and
 * shows the dialog itself, and the OK button is routed to actionPerformed.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommandError extends JDialog implements ActionListener {
	
	/**
	 * Only this constructor does not log; text becomes the heading and error the body.
	 */
	public CommandError (Frame parent, String text, String error) {
		super (parent, "Error !", true);
		
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout ());
		
		JButton OK_Button = new JButton ("OK");
		OK_Button.addActionListener (this);
		
		JPanel buttonPanel = new JPanel ();
		buttonPanel.add (OK_Button);
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		JLabel label = new JLabel (text);
		mainPanel.add (label, BorderLayout.NORTH);
		
		JTextArea errorMessage = new JTextArea (error);
		// Disabled so the message cannot be edited; word wrapping keeps long lines inside the
		// fixed 400 pixel width, so the pane scrolls only vertically.
		errorMessage.setEnabled (false);
		errorMessage.setLineWrap (true);
		errorMessage.setWrapStyleWord (true);
		errorMessage.setBackground (Color.lightGray);
		errorMessage.setForeground (Color.black);
		
		JScrollPane sp = new JScrollPane (errorMessage);	
		mainPanel.add (sp, BorderLayout.CENTER);

		getContentPane ().add (mainPanel);
		setLocationRelativeTo (MainFrame.getInstance ());

		setSize (400, 250);
		setResizable (false);
		show ();
	}
	
	/**
	 * No owner frame or title is set and no placement call is made; modality comes from setModal
	 * before show, so show blocks until disposal.
	 */
	public CommandError (String text) {
		setModal (true);
		
		Log.error ("ERROR: " + text);
		
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout ());
		
		JButton OK_Button = new JButton ("OK");
		OK_Button.addActionListener (this);

		JPanel buttonPanel = new JPanel ();
		buttonPanel.add (OK_Button);
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		JLabel label = new JLabel (text);
		mainPanel.add (label, BorderLayout.NORTH);
		
		JTextArea errorMessage = new JTextArea (text);
		errorMessage.setEnabled (false);
		errorMessage.setLineWrap (true);
		errorMessage.setWrapStyleWord (true);
		errorMessage.setBackground (Color.lightGray);
		errorMessage.setForeground (Color.black);
		
		JScrollPane sp = new JScrollPane (errorMessage);	
		mainPanel.add (sp, BorderLayout.CENTER);

		getContentPane ().add (mainPanel);

		setSize (400, 250);
		show ();
	}

	/**
	 * 200 by 100 variant placed relative to the given parent, with the message centred as a label.
	 */
	public CommandError (Frame parent, String text) {
		super (parent, "Error !", true);
		
		Log.error ("ERROR: " + text);
		
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout ());
		
		JButton OK_Button = new JButton ("OK");
		OK_Button.addActionListener (this);
		
		JPanel buttonPanel = new JPanel ();
		buttonPanel.add (OK_Button);
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		JLabel label = new JLabel (text);
		mainPanel.add (label, BorderLayout.CENTER);

		getContentPane ().add (mainPanel);
		setLocationRelativeTo (parent);

		setSize (200, 100);
		show ();
	}

	public void actionPerformed (ActionEvent ev) {
		if (ev.getActionCommand () == "OK") 
			dispose ();
	}
}
