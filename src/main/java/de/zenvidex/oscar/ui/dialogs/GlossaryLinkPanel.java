/*
 * Panel that lists glossary InfoModules for one script and, on Insert, records a link from that
 * script to the chosen module. With editLinkId 0 a new link record is created, and a <sg> snippet
 * carrying its id is inserted at the caret of either the module editor or the info panel's caption
 * text, chosen by the editor flag. With any other id the link is written under that existing id
 * and no text is inserted. The glossary list lives in a static cache filled by reload, and later
 * panels reuse it. When modal, Insert also disposes the LinkChoice window.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.ProgressDialog;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GlossaryLinkPanel extends JPanel implements ActionListener {

	private JList selectionList;

	private ModuleKey selectedKey;
	private ModuleKey selectedScript;

	private JButton insert_Button;
	
	/**
	 * Static cache: null until the first reload, then shared by all panels.
	 */
	private static Vector allGlossary;

	private ModuleKey scriptId;

	private boolean editor;
	
	/**
	 * 0 means create a new link; any other value is reused as the link id.
	 */
	private int editLinkId;
	/**
	 * When true, Insert also disposes the shared LinkChoice instance.
	 */
	private boolean modal;


	public GlossaryLinkPanel(Script script, boolean e, int eli, boolean m) {

		scriptId = script.getModuleKey();
		editor = e;
		modal = m;
		editLinkId = eli;
				
		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		setLayout(new BorderLayout());

		selectionList = new JList();
		// Before the first reload the list is given an empty Vector instead of the null cache.
		if(allGlossary == null){
			selectionList.setListData(new Vector());
		}else{
			selectionList.setListData(allGlossary);
		}
		selectionList.setCellRenderer(new ModuleListCellRenderer(this));
		selectionList.addListSelectionListener(new SelectionListListener());

		JScrollPane ssp = new JScrollPane(selectionList);
		ssp.setPreferredSize(new Dimension(430, 230));


		insert_Button = new JButton("Insert");
		insert_Button.addActionListener (this);
		// Insert is enabled only while a list entry is selected, via SelectionListListener.
		insert_Button.setEnabled(false);


		inputPanel.add(ssp);
		buttonPanel.add(insert_Button);


		add(inputPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(500, 340);
	}

	public ModuleKey getSelectedKey(){
		return selectedKey;
	}


	public ModuleKey getSelectedScript()
	{
		return selectedScript;
	}

	public void actionPerformed (ActionEvent ev) {

		if (ev.getActionCommand() == "Insert")
		{

			String insertString;
			String target = null;
			
			InfoModuleDB db = InfoModuleDB.getConnection();
			
			InfoModule im = (InfoModule)selectionList.getSelectedValue();
			im.getKey().createRecordKeyString();
			selectedKey = im.getKey();
			
			
			if(editLinkId == 0){

				
				RecordInfobitLink link = db.getNewRecordInfobitLink(
											scriptId.getInfobitPk(),
											selectedKey,
											selectedKey);
				
				if(link != null){
					// Concatenating with the empty string turns the link id into text. If no link
					// comes back, target stays null and nothing is inserted.
					target = "" + link.getIdLink();
				}
				
				// Example: a link id of 17 gives <sg>vergl. auch <a linkid="17"></a></sg>.
				insertString = "<sg>vergl. auch <a linkid=\"" + target + "\"></a></sg>";
			
				if(target != null){
					// The editor flag picks the target: the ModuleEditor instance or the
					// InnerPanel caption text, each at its own caret.
					if(editor == true)
					{
						ModuleEditor ed = ModuleEditor.getInstance();
												
						ed.insert(
							insertString,
							ed.getCaretPosition());
					}
					else
					{
						InnerPanel ip = InnerPanel.getInstance();
												
						ip.captionText.insert(
							insertString,
							ip.captionText.getCaretPosition());
					}
				}
			}else{
				// Only the link record is written here; no text is inserted.
				db.getNewRecordInfobitLinkWithExistId(
						scriptId.getInfobitPk(),
						selectedKey,
						selectedKey,
						editLinkId);
			}
			
			if(modal){
				LinkChoice.instance.dispose();
			}
		}
	}

	static class ModuleListCellRenderer
		extends JLabel
		implements ListCellRenderer {

		private final GlossaryLinkPanel panel;

		public ModuleListCellRenderer(GlossaryLinkPanel panel) {
			this.panel = panel;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			setFont(new Font("Courier", Font.PLAIN, 12));

			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			}
			else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}

			InfoModule im = (InfoModule)value;
			// Refreshes the description from the database each time the cell is painted, before
			// its text is set.
			im.getDescriptionFromDB();

			setText(im.getDescription());

			setIcon(new ImageIcon(Main.documentIcon));



			return this;
		}
	}




	class SelectionListListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Events fired while the selection is still being adjusted are ignored; only the final
			// state toggles Insert.
			if (e.getValueIsAdjusting( ) == true)
				return;

			JList theList = (JList) e.getSource();
			if (theList.isSelectionEmpty()) {
				insert_Button.setEnabled(false);
			} else {
				insert_Button.setEnabled(true);
			}
		}
	}
	
	public void reload(){
		int amountOfGlossary = 0;
		
		// Loads only while the cache is still null. Later calls leave both the cache and this
		// panel's list unchanged.
		if(allGlossary == null)
		{
			// The progress dialog is disposed as soon as the load returns and the list is filled.
			ProgressDialog d = new ProgressDialog(MainFrame.getInstance(), "searching glossary...");
			
			allGlossary = InfoModuleDB.getConnection().getAllGlossary();
			selectionList.setListData(allGlossary);
			d.dispose();
		}
	}
}
