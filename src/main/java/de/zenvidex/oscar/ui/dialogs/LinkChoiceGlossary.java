/*
 * Shows a non-modal dialog listing all glossary modules loaded from the database. Picking one
 * enables Insert, which creates a link record from the dialog's script to that module and inserts
 * a link tag at the editor caret. The dialog stays open after Insert, so several links can be
 * added in a row. Close or the window close box clears the selected key and script and then
 * disposes the dialog. The dialog is its own button and window listener, and it uses a nested
 * renderer for the cells and a selection listener that controls the Insert button.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkChoiceGlossary extends JDialog
		implements ActionListener, WindowListener {
	private JList selectionList;
	ModuleKey selectedKey;
	ModuleKey selectedScript;
	private JButton OK_Button;
	/**
	 * Static, so it is shared by all instances; each constructor reloads it from the database
	 * before filling the list.
	 */
	private static Vector allGlossary;
	private ModuleKey scriptId;
	
	public LinkChoiceGlossary (ModuleKey scrId) {
		super (MainFrame.getInstance (), "Link to Glossary");
		scriptId = scrId;
		// This adapter does the actual close handling; the dialog's own windowClosing below is
		// empty.
		addWindowListener (new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
            	LinkChoiceGlossary.this.selectedKey = null;
            	LinkChoiceGlossary.this.selectedScript = null;
                dispose ();
            }
	    }
				);
		allGlossary = InfoModuleDB.getConnection().getAllGlossary();
		addWindowListener (this);
		setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE );
		JPanel inputPanel = new JPanel ();
		JPanel buttonPanel = new JPanel ();
		
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout ());
		
		this.selectionList = new JList ();
		
		this.selectionList.setListData (allGlossary);
					
		this.selectionList.setCellRenderer (new ModuleListCellRenderer (this));
		this.selectionList.addListSelectionListener (new SelectionListListener ());
		JScrollPane ssp = new JScrollPane (this.selectionList);
		ssp.setPreferredSize (new Dimension (430, 230));
		
		this.OK_Button = new JButton ("Insert");
		
		this.OK_Button.addActionListener (this);
		// Stays disabled until the selection listener sees a non-empty selection, so Insert can
		// only be clicked with a module selected.
		this.OK_Button.setEnabled (false);
		
		JButton cancel_Button = new JButton ("Close");
		
		cancel_Button.addActionListener (this);
		inputPanel.add (ssp);
		buttonPanel.add (this.OK_Button);
		buttonPanel.add (cancel_Button);
		mainPanel.add (inputPanel, BorderLayout.CENTER);
		mainPanel.add (buttonPanel, BorderLayout.SOUTH);
		
		getContentPane ().add (mainPanel);
		setModal (false);
		this.setSize (500,340);
		this.setLocationRelativeTo (MainFrame.getInstance ());
		this.show ();
	}
	
	/**
	 * Returns the key of the last inserted glossary module, or null once the dialog has been
	 * closed.
	 */
	public ModuleKey getSelectedKey () {
		return this.selectedKey;
	}
	
	public ModuleKey getSelectedScript () {
		return this.selectedScript;
	}
	
	/**
	 * Branches on the button's action command, which here is the button label set in the
	 * constructor.
	 */
	public void actionPerformed (final ActionEvent ev) {
		if (ev.getActionCommand () == "Insert") {
			InfoModuleDB db = InfoModuleDB.getConnection ();
			InfoModule im = (InfoModule) this.selectionList.getSelectedValue ();
			
			// The key's record key string is created before the key is stored and passed to the
			// database.
			im.getKey().createRecordKeyString();
			this.selectedKey = im.getKey();
			// Asks the database for a new link record from the script's infobit primary key to the
			// selected key, passing that key for both target arguments; a null result leaves
			// target null.
			RecordInfobitLink link = db.getNewRecordInfobitLink (scriptId.getInfobitPk (),this.selectedKey, selectedKey);
			String target = null;
			if (link != null) {
				target = "" + link.getIdLink();
			}
			String insertString = "<sg>vergl. auch <a linkid=\"" + target + "\"></a></sg>";
			// Nothing is inserted when no link record was created; otherwise the tag carrying the
			// new link id goes in at the editor caret, e.g. link id 42 gives linkid="42".
			if (target != null) {
				ModuleEditor.getInstance ().insert (insertString, ModuleEditor.getInstance ().getCaretPosition ());
				
			}
		} else {
			if (ev.getActionCommand () == "Close") {
				this.selectedKey = null;
				this.selectedScript = null;
				dispose ();
			}
		}
	}
	
	/**
	 * Only activation and deactivation are logged; the other WindowListener methods are empty.
	 */
	public void windowActivated (WindowEvent e) {
		Log.message ("windowActivated");
	}
	
	public void windowClosed (WindowEvent e) {
	}
	
	public void windowClosing (WindowEvent e) {
	}
	
	public void windowDeactivated (WindowEvent e) {
		Log.message ("windowDeactivated");
	}
	
	public void windowDeiconified (WindowEvent e) {
	}
	
	public void windowIconified (WindowEvent e) {
	}
	
	public void windowOpened (WindowEvent e) {
	}
	
	/**
	 * Reuses one opaque label for every cell and resets its colours on each call; every entry gets
	 * the document icon and its description, read after getDescriptionFromDB is called.
	 */
	static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {
		private final LinkChoiceGlossary owner;
		
		
		
		
		public ModuleListCellRenderer (LinkChoiceGlossary owner) {
			this.owner = owner;
			setOpaque (true);
		}
		
		
		public Component getListCellRendererComponent (JList list, 
													   Object value, 
													   int index, 
													   boolean isSelected, 
													   boolean cellHasFocus) {
			setFont (new Font ("Courier", Font.PLAIN, 12));
			if (isSelected) {
				setForeground (list.getSelectionForeground ());
				setBackground (list.getSelectionBackground ());
			} else {
				setForeground (list.getForeground ());
				setBackground (list.getBackground ());
			}
			
			InfoModule im = (InfoModule) value;
			im.getDescriptionFromDB ();
			setText (im.getDescription ());
			setIcon (new ImageIcon (Main.documentIcon));
																				
			return this;
		}
	}

   	class SelectionListListener implements ListSelectionListener {
		
		public void valueChanged (final ListSelectionEvent e) {
			// Waits for the settled selection, then enables Insert only while something is
			// selected.
			if (e.getValueIsAdjusting ()) {
				return;
			}
			
			JList theList = (JList) e.getSource ();
			if (theList.isSelectionEmpty ()) {
				LinkChoiceGlossary.this.OK_Button.setEnabled (false);
			} else {
				LinkChoiceGlossary.this.OK_Button.setEnabled (true);
			}
		}
	}
	
	
}
