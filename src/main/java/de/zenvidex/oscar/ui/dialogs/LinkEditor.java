/*
 * Shows a dialog for one info module: a LinkTable of its links, plus a combo box of link ids found
 * in the module's texts that have no saved database entry. The constructor lays out the dialog and
 * also displays it, since it ends with show(). Pressing "New Link" passes the selected id to
 * LinkChoice and then reloads the table.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.publishing.Link;
import de.zenvidex.oscar.ui.LinkTable;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LinkEditor extends JDialog implements ActionListener {

	private LinkTable table;
	private InfoModule script;
	private JComboBox linkIds;

	/**
	 * Constructor
	 */
	public LinkEditor(InfoModule im) {
		super(MainFrame.getInstance(),"Links-Dialog - IM " + im.getKey().getShortKeyString());

		Log.notice("linkeditor key:"+im.getKey().getInfobitPk().getIdInfobit());

		// Must be set before getNotLinkedLinks runs further down, because that method reads this
		// field.
		this.script=im;					  

		// A JButton with no explicit action command reports its label, so "New Link" is also the
		// command that actionPerformed matches.
		JButton submit_Button = new JButton("New Link");	submit_Button.addActionListener(this);

		JPanel buttonPanel = new JPanel(); //creating the button panel

		JPanel mainPanel = new JPanel(); //creating the main panel	

		buttonPanel.add(submit_Button);

		mainPanel.setLayout(new BorderLayout());

		JScrollPane jScrollPane= new JScrollPane();
		
		this.table=new LinkTable(im);
		jScrollPane.getViewport().add(table,null);
		jScrollPane.setPreferredSize( new java.awt.Dimension(350, 300));

		// The id list is built only here, once per dialog.
		linkIds=new JComboBox(getNotLinkedLinks());
		buttonPanel.add(linkIds);

		mainPanel.add(new JLabel(""),BorderLayout.NORTH);
		mainPanel.add(jScrollPane,BorderLayout.CENTER);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);

		this.getContentPane().add(mainPanel);
				
		setSize(500,300);
	    this.setLocationRelativeTo(MainFrame.getInstance());
		show();

	}

	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Close"))	{

			dispose();
		} 
		else if (e.getActionCommand().equals("New Link"))	{
			Log.notice("selected linkid:"+linkIds.getSelectedItem());
			// An empty combo box has no selection, so the click does nothing.
			if (linkIds.getSelectedItem() == null) return;
			// The items are the Integer ids built by getNotLinkedLinks.
			int linkId = ((Integer) linkIds.getSelectedItem()).intValue();
			
			// The script given to LinkChoice comes from the module clipboard, not from the module
			// field.
			Script script=ModuleClipboard.getInstance().getScript();
			new LinkChoice(script,false,linkId,true);

			table.reload();

		}
	}

	/**
	 * Keeps each text link id that matches no saved link id. For example, text ids 3, 5, 5 against
	 * saved id 3 give 5, 5, because duplicates are not merged.
	 */
	private Vector getNotLinkedLinks(){
		Vector potentialNewLinks= new Vector();
		InfoModuleDB db=InfoModuleDB.getConnection();
		Vector savedLinks= db.getLinks(script);
		Vector containedLinks=db.getContaintedLinks(script);


		Log.notice("links in der datenbank:"+savedLinks.size()+"- links in den texten:"+containedLinks.size());

		for (int i=0;i<containedLinks.size();i++){  // schleife über alle links in den texten

			Link textLink=(Link)containedLinks.elementAt(i);
			boolean isIn=false;
			for (int j=0;j<savedLinks.size();j++){   // schleife über alle links aus der datenbank
				Link dbLink=(Link)savedLinks.elementAt(j);

				Log.notice("link in der datenbank:"+dbLink.getId()+
				  "- link im text:"+textLink.getId());

				if (textLink.getId()==dbLink.getId()) isIn=true;
			}

			if (!isIn) potentialNewLinks.add(new Integer(textLink.getId()));

		}
		Log.notice("links nicht in der datenbank:"+potentialNewLinks.size());

		return potentialNewLinks;
	}




}
