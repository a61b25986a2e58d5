/*
 * Modal editor for the two pictures of a picture bundle, slot 0 shown as the photo version and
 * slot 1 as the tech version. The constructor reads both slots into working fields, and the
 * read-only text fields only mirror those fields' short key strings. The pick buttons replace a
 * slot with a bundle chosen through SelectPicBundle, the delete buttons clear it, and OK writes
 * both slots back and saves the pack through the database; Cancel or closing the window discards
 * the changes.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PicPack;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditPicPack extends JDialog implements ActionListener {
	private JTextField photoField;	
	private JTextField techField;

	private JButton OK_Button;
	private JButton CancelButton;
	
    private ModuleKey key;
	
	private PicPack picPack;	
	/**
	 * Working copies of slots 0 and 1; either may be null when the slot is empty, and only OK
	 * writes them back.
	 */
	private ModuleKey photo;
	private ModuleKey tech;

	
	private JPanel tnPanel;
	
	public EditPicPack (PicPack pb) {
		super (
			MainFrame.getInstance (), 
			"Edit Picture-Bundle "+pb.getModuleKey().getShortKeyString()
		);
		picPack=pb;
		key=pb.getModuleKey();
		 photo=pb.getPicture(0);
		 tech=pb.getPicture(1);
		
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e) {
				dispose ();
			}
		});
		
		getContentPane ().add (createPanel ());
		setModal(true);
		setSize (400, 250);
		setResizable (false);
		setLocationRelativeTo (MainFrame.getInstance ());
		show ();
	}
	
	private JPanel createPanel () {
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout ());
		
		JPanel inputPanel = new JPanel ();
		inputPanel.setLayout (new GridLayout (2, 1));

		photoField = new JTextField (20);
		// Not editable: the text changes only through the buttons, so it tracks photo.
		photoField.setEditable(false);
		if(photo != null) {
			photoField.setText(photo.getShortKeyString());
		}

		techField = new JTextField (20);
		techField.setEditable(false);
		if(tech != null) {
			techField.setText(tech.getShortKeyString());
		}
		
		inputPanel.add(photoField);
		inputPanel.add(techField);
			
		JPanel labelPanel = new JPanel ();
		labelPanel.setLayout (new GridLayout (2, 1));
		labelPanel.add(new JLabel ("Photo-Version"));
		labelPanel.add(new JLabel ("Tech-Version"));
	
		JPanel dirButtonPanel = new JPanel ();
		// 2 by 2 grid: the first row holds the photo pick and delete buttons, the second the tech
		// ones, lining up with the label and field rows.
		dirButtonPanel.setLayout(new GridLayout(2,2));
		JButton phototButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "database.gif"));
		phototButton.setActionCommand("photoPic");
		phototButton.setToolTipText("set an existing Picture");
		phototButton.addActionListener(this);
		dirButtonPanel.add(phototButton);
		
		JButton photoDelButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "deleteSmall.gif"));
		photoDelButton.setActionCommand("delPhotoPic");
		photoDelButton.setToolTipText("delete the picture from the bundle");
		photoDelButton.addActionListener(this);
		dirButtonPanel.add(photoDelButton);
		
		JButton techButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "database.gif"));
		techButton.setActionCommand("techPic");
		techButton.setToolTipText("set an existing Picture");
		techButton.addActionListener(this);
		dirButtonPanel.add(techButton);

		JButton techDelButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "deleteSmall.gif"));
		techDelButton.setActionCommand("delTechPic");
		techDelButton.setToolTipText("delete the picture from the bundle");
		techDelButton.addActionListener(this);
		dirButtonPanel.add(techDelButton);
		
		tnPanel = new JPanel();
		
		// Labels on the left, fields in the centre and buttons on the right each use two grid
		// rows, so each picture's label, field and buttons line up.
		mainPanel.add (labelPanel, BorderLayout.WEST);
		mainPanel.add (tnPanel, BorderLayout.NORTH);
		mainPanel.add (inputPanel, BorderLayout.CENTER);
		mainPanel.add (dirButtonPanel, BorderLayout.EAST);

		JPanel buttonPanel = new JPanel ();
		
		OK_Button = new JButton ("OK");
		OK_Button.setActionCommand ("OK");
		OK_Button.addActionListener (this);
		
		JButton CancelButton = new JButton ("Cancel");
		CancelButton.addActionListener (this);

		buttonPanel.add (OK_Button);
		buttonPanel.add (CancelButton);
		
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		return mainPanel;
	}

	public void actionPerformed (ActionEvent ev) {
		if (ev.getActionCommand ().equals ("OK")) {
			
			// Both slots are written, including a null one cleared by a delete button, before the
			// pack is saved.
			picPack.addPicture(photo,0);
			picPack.addPicture(tech,1);
			InfoModuleDB db=InfoModuleDB.getConnection();
			db.updatePicPack(picPack);
	
			dispose ();
		} else if (ev.getActionCommand ().equals ("Cancel")) {
			dispose ();	
		} else if (ev.getActionCommand().equals("photoPic")) {
			SelectPicBundle sp = new SelectPicBundle();
			ModuleKey k =sp.getBundle();
			// A null result keeps the current picture; e.g. with photo already set to key A and
			// the picker returning null, the field still shows A.
			if(k != null) photo = k;
			if(photo != null){
				photoField.setText(photo.getShortKeyString());
			} else {
				photoField.setText("");
			}
		} else if (ev.getActionCommand().equals("techPic")) {
			SelectPicBundle sp = new SelectPicBundle();
			ModuleKey k =sp.getBundle();
			if(k != null) tech = k;
			if(tech != null){
				techField.setText(tech.getShortKeyString());
			} else {
				techField.setText("");
			}
		} else if (ev.getActionCommand().equals("delPhotoPic")) {
			// Clears only the working field; the pack itself changes on OK.
			photo = null;
			photoField.setText("");
		} else if (ev.getActionCommand().equals("delTechPic")) {
			tech = null;
			techField.setText("");
		}
	}
}
