/*
 * Modal editor for a lingo pack's list of module keys. It copies the pack's keys into a working
 * list plus a parallel list of their record keys that the JList displays, then lets the user add a
 * module picked through SelectText, remove the selected entry, or copy the selected entry into the
 * preselection list. Only OK writes back: it empties the pack, re-adds the working keys in order
 * and saves it through the database; Cancel or closing the window drops the edits.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.LingoPack;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

public class EditLingoPack extends JDialog implements ActionListener {
	private JButton OK_Button;
	private JButton CancelButton;
	
    private ModuleKey pack;
	
	private LingoPack lingoPack;	
	
	private JPanel tnPanel;

	private Vector deleteVector= new Vector();
	
	/**
	 * Parallel lists: entry i of lingoRecList is the record key of entry i of lingoKeyList, so
	 * every add and remove must touch both at the same index.
	 */
	private Vector lingoRecList;
	private Vector lingoKeyList;

	private JList list;
		
	public EditLingoPack (LingoPack lp) {
		super (
			MainFrame.getInstance (), 
			"Edit Lingo-Pack "+lp.getModuleKey().getShortKeyString()
		);
		lingoPack=lp;
		pack=lp.getModuleKey();
		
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
		
		
		list = new JList();

		// Copied element by element so edits stay local until OK; Cancel leaves the pack
		// unchanged.
		lingoKeyList=new Vector();
		Vector lkl=lingoPack.getElements();
		for(int i=0;i<lkl.size();i++){
			lingoKeyList.add(lkl.elementAt(i));
			}

		lingoRecList=new Vector();
		for(int i=0;i<lingoKeyList.size();i++){
			ModuleKey k=(ModuleKey)lingoKeyList.elementAt(i);
			lingoRecList.add((Object)k.getRecordStringKey());
		}

		list.setCellRenderer(new BaseListRenderer());
			list.setListData(lingoRecList);

		mainPanel.add (list,BorderLayout.CENTER);

		JPanel rightPanel = new JPanel ();
		// One row per tool button: pick from the database, delete, copy to preselection.
		rightPanel.setLayout (new GridLayout (3, 1));

	    JButton dbButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "database.gif"));
		dbButton.setToolTipText ("Select a existing Module from the Database");
		dbButton.setActionCommand ("textModules");
		dbButton.addActionListener (this);
		rightPanel.add(dbButton);

        JButton delButton = new JButton (new ImageIcon (Main.imageDir + File.separator + "deleteSmall.gif"));
		delButton.setToolTipText ("Delete a Module");
		delButton.setActionCommand ("delete");
		delButton.addActionListener (this);
		rightPanel.add(delButton);

        JButton copyToPre = new JButton ("P");
		copyToPre.setActionCommand ("copyPre");
        copyToPre.setToolTipText("copy to preselection");
		copyToPre.addActionListener (this);
		rightPanel.add(copyToPre);

		mainPanel.add (rightPanel,BorderLayout.EAST);		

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
            // The pack is rebuilt wholesale in list order; e.g. keys A, B, C with B deleted end up
            // as A, C.
            int s=lingoKeyList.size();
            lingoPack.deleteAllModules();
            for(int i=0;i<s;i++){
                ModuleKey k=(ModuleKey)lingoKeyList.elementAt(i);
				lingoPack.addInfoModule(k);
			}
			InfoModuleDB db=InfoModuleDB.getConnection();
            db.updateLingoPack(lingoPack);
			db.delete(deleteVector);
			dispose ();
		} else if (ev.getActionCommand ().equals ("Cancel")) {
			dispose ();	
		} else if (ev.getActionCommand().equals("delete")) {
			if(!list.isSelectionEmpty()){
				// The list model reads lingoRecList directly but gets no change event, so the
				// selection index is unchanged by the first remove and the second call removes the
				// matching key; setListData then refreshes the view.
				lingoRecList.remove(list.getSelectedIndex());
				lingoKeyList.remove(list.getSelectedIndex());
				list.setListData(lingoRecList);
			}
        } else if (ev.getActionCommand().equals("textModules")) {
            SelectText sp = new SelectText();
			ModuleKey key= sp.getText();
			// A null key adds nothing; the list is refreshed either way.
			if(key!=null){
               RecordStringKeyInfobit rec =key.getRecordStringKey();
               lingoRecList.add((Object)rec);
               lingoKeyList.add(key);
			}
			list.setListData(lingoRecList);
		} else if (ev.getActionCommand().equals("copyPre")) {
			if(!list.isSelectionEmpty()){
				// Builds a fresh module from the selected record, loads its expose data from the
				// database and adds it to the preselection list; this dialog's own lists stay as
				// they are.
				PreSelModuleList preList = PreSelModuleList.getInstance();	
				RecordStringKeyInfobit rec =  (RecordStringKeyInfobit)list.getSelectedValue();
				ModuleKey k= new ModuleKey(rec);
				if(k!=null){
					InfoModule im =new InfoModule(k);
					im.getExposeFromDB();
					im.getExposeAtrFromDB();
					preList.addItem(im);
				}
			}
		}
	}
	


	private ModuleKey getLoadedPic(ModuleKey ik) {
		ModuleKey pic = null;
		return pic;
	}
	
	private void contentLoad(ModuleKey key) {
		
	}
		

	private void replaceContent(InfoModule module, File contentFile){
	}
}
