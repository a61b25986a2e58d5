/*
 * Builds a three-tab link dialog: each tab holds a link panel built from the same script, editor
 * flag, link id and modality. Selecting the glossary or literature tab reloads that panel. The
 * constructor stores the newly built dialog in the static instance field and then shows itself, so
 * with modal true it returns only after the dialog is hidden. The nested renderer draws info
 * modules as an icon plus fixed-width text, and the two selection listeners either toggle the OK
 * button or run a module search based on the chosen script and radio buttons.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkChoice extends JDialog {
	private LiteratureLinkPanel litLinkPanel;
	private GlossaryLinkPanel glosLinkPanel;
	private InfoModuleLinkPanel ibLinkPanel;
	/**
	 * Points at the most recently constructed dialog; each constructor overwrites it.
	 */
	public static LinkChoice instance;
	private JButton buttonOK;
	private JList scriptSelectionList;
	private JRadioButton radioButtonText;
	private JRadioButton radioButtonPicture;
	private JList searchSelectionList;
	
	
	
	public LinkChoice (Script script,
					   boolean editor, int editLinkId, boolean modal) {
		super (MainFrame.getInstance (), "Link to ...");
		LinkChoice.instance = this;
		addWindowListener (new WindowAdapter() {
	            public void windowClosing (WindowEvent e) {
	                dispose ();
	            }
		    }
				);
		// With the default close operation disabled, the listener's dispose is the only thing that
		// happens when the user closes the window.
		setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE );
		JTabbedPane tabbedPane = new JTabbedPane ();
		tabbedPane.addChangeListener (new MyChangeListener ());
		
		

		this.ibLinkPanel = new InfoModuleLinkPanel (script,
													  editor, editLinkId, modal);
		tabbedPane.addTab ("InfoModule", this.ibLinkPanel);
		// Tooltip indices must follow the addTab order: 0 InfoModule, 1 Glossary, 2 Literatur.
		tabbedPane.setToolTipTextAt (0, "insert a link to a infobit");
		
		this.glosLinkPanel = new GlossaryLinkPanel (script,
												   editor, editLinkId, modal);
		tabbedPane.addTab ("Glossary", this.glosLinkPanel);
		tabbedPane.setToolTipTextAt (1, "insert a link to a glossary-element");
		
		this.litLinkPanel = new LiteratureLinkPanel (script,
												   editor, editLinkId, modal);
		tabbedPane.addTab ("Literatur", this.litLinkPanel);
		tabbedPane.setToolTipTextAt (2, "insert a link to a literature-element");
		
		getContentPane ().add (tabbedPane);
		setModal (modal);
		this.setSize (500,320);
		this.setLocationRelativeTo (MainFrame.getInstance ());
		// show() comes last so all tabs exist before display; for a modal dialog the call blocks
		// here until the dialog is hidden.
		this.show ();
	}
	
	class MyChangeListener implements ChangeListener {
		
		/**
		 * Index 0 triggers no reload, so the change fired when the first tab is added, before the
		 * other panels exist, touches nothing; tabs 1 and 2 refresh their panel every time they
		 * are chosen.
		 */
		public void stateChanged (ChangeEvent e) {
			JTabbedPane tp = (JTabbedPane) e.getSource ();
			int actualTab = tp.getSelectedIndex ();
			if (actualTab == 1) {
				LinkChoice.this.glosLinkPanel.reload ();
			} else {
				if (actualTab == 2) {
					LinkChoice.this.litLinkPanel.reload ();
				}
			}
			
		}
		
	}
	
	/**
	 * One label instance is reused for every cell, so each call resets font, colours, icon and
	 * text; setOpaque(true) lets the chosen background paint.
	 */
	static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {
		private final LinkChoice owner;
		
		
		
		
		public ModuleListCellRenderer (LinkChoice owner) {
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
			im.getExposeFromDB ();
			// Builds three 3-character markers that are blank when complete and I, K or C when
			// not; e.g. inner complete but catchwords and class incomplete gives "   " + " K " + "
			// C ".
			String completeString = "";
			
			if (im.isInnerComplete ()) { 
				completeString = "   ";
			} else {
				completeString = " I ";
			}
			if (im.isCatchwordsComplete ()) {
				completeString = completeString + "   ";
			} else {
				completeString = completeString + " K ";
			}
			if (im.isClassComplete ()) {
				completeString = completeString +  "   ";
			} else {
				completeString = completeString + " C ";
			}
			
			// The icon comes from the first matching type in the order picture, script, animation,
			// table, video, literature, otherwise the document icon; literature also sets its text
			// here as "[shortcut] description".
			if (im.isPicture ()) {
				setIcon (new ImageIcon (Main.pictureIcon));
			} else {
				if (im.isScript ()) {
					setIcon (new ImageIcon (Main.scriptIcon));
				} else {
					if (im.isAnimation ()) {
						setIcon (new ImageIcon (Main.animationIcon));
					} else {
						if (im.isTable ()) {
							setIcon (new ImageIcon (Main.tableIcon));
						} else {
							if (im.isVideo ()) {
								setIcon (new ImageIcon (Main.filmIcon));
							} else {
								if (im.isLiterature ()) {
									im.getExposeFromDB ();
									im.getOnlyContentFromDB ();
									Literature lit = new Literature (im);
									setText ("[" + lit.getShortcut () + "] " +  lit.getDescription ());
									setIcon (new ImageIcon (Main.literatureIcon));
								} else {
									setIcon (new ImageIcon (Main.documentIcon));
								}
							}
						}
					}
				}
				
			}
			// Literature text was already set above, so this block only fills text for the other
			// module types.
			if (!im.isLiterature ()) {
				String date = im.getModuleDate ();
				// Pads with 25 spaces and then cuts to 25 characters so names line up in Courier:
				// "Intro" becomes Intro plus 20 spaces, and a 30-character name loses its last 5.
				String name = (im.getNameOfModule () + "                         ").substring (0,25);
				String description = im.getDescription ();
				im.getLanguage ().getName ();
			
				// Scripts show name, markers and description; texts and pictures show only the
				// description; everything else also adds the module date.
				if (im.isScript ()) {
					setText (name + " " + completeString + " " + description);
				} else {
					if (im.isText ()) {
						setText (description);
					} else {
						if (im.isPicture ()) {
							setText (description);
						} else {
							setText (name + " " + date + " " +  completeString + " " +  description);
						}
					}
				}
			}
				
			return this;
		}
	}
	
	class SelectionListListener implements ListSelectionListener {
		
		public void valueChanged (final ListSelectionEvent e) {
			// Skips intermediate events while the selection is still moving and reacts only to the
			// settled selection.
			if (e.getValueIsAdjusting ()) {
				return;
			}
			
			JList theList = (JList) e.getSource ();
			// The OK button is enabled exactly while the list has a selection.
			if (theList.isSelectionEmpty ()) {
				LinkChoice.this.buttonOK.setEnabled (false);
			} else {
				LinkChoice.this.buttonOK.setEnabled (true);
			}
		}
	}
	
	class SelectionListListener1 implements ListSelectionListener {
		
		public void valueChanged (final ListSelectionEvent e) {
			if (e.getValueIsAdjusting ()) {
				return;
			}
			
			JList theList = (JList) e.getSource ();
			// With an empty selection the search list is left unchanged; otherwise two expressions
			// are built, attribute 11 holding the selected script's key string and attribute 1
			// holding "T_" or "I_" according to the selected radio button.
			if (!theList.isSelectionEmpty ()) {
				Vector searchExpressions = new Vector ();
				SearchExpression ex = new SearchExpression ();
				InfoModule im = (InfoModule) LinkChoice.this.scriptSelectionList.getSelectedValue ();
				String scriptKey = im.getKey ().getKeyString ();
				ex.attribute = 11;
				ex.value = scriptKey;
				searchExpressions.add (ex);
				ex = new SearchExpression ();
				ex.attribute = 1;
				if (LinkChoice.this.radioButtonText.isSelected ()) {
					ex.value = "T_";
				} else {
					// If neither radio button is selected, the second expression keeps the value
					// it was constructed with.
					if (LinkChoice.this.radioButtonPicture.isSelected ()) {
						ex.value = "I_";
					}
				}
				searchExpressions.add (ex);
				InfoModuleDB db = InfoModuleDB.getConnection ();
				Vector modules = db.searchModules (searchExpressions, true, false);
				// The search result replaces the whole content of the search list.
				LinkChoice.this.searchSelectionList.setListData (modules);
			}
		}
	}
}
