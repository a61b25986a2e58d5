/*
 * Shows and edits the catchwords of the current info module. Main keywords and additive keywords
 * are loaded from the database and filtered by prefix as the user types. A selection list holds
 * catchword records, each pairing a main keyword with an additive. One shared instance registers
 * for module changes; moduleChanged and itemHasChanged set the current module, and updateInfo
 * reloads its catchwords. Each edit calls saveRequest to enable the save button, whose action
 * writes this panel's state and that of two sibling panels to the database, then refreshes the
 * preselection and script lists.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.ChangeSensitiveCheckBox;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.MainFrameFocusListener;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.dialogs.KeywordTakeover;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Information panel for infobit oriented catchword addition
 */
public class CatchwordsPanel extends JPanel implements ActionListener, ModuleChangeListener, SaveRequestListener
{
	/**
	 * Its text is the prefix that filters mainKeywordList on every edit, and on "newkeyword" it is
	 * stored as a new main keyword.
	 */
	private JTextField mainKeyword;
	private JTextField additive;
	
	/**
	 * Shows the entries of keywords whose names start with the mainKeyword text, ignoring case;
	 * clicking one appends a catchword to selectionList.
	 */
	private JList mainKeywordList;
	/**
	 * Shows either the additives matching the typed prefix or the most used additives for the last
	 * clicked main keyword; its model is modelAdditiveList.
	 */
	private JList additiveList;
	/**
	 * Holds the RecordCatchWord entries of the current module in display order; many methods cast
	 * its model to DefaultListModel, so that model type must be kept.
	 */
	private JList selectionList;
	
	/**
	 * Both New buttons are disabled in search mode and re-enabled when it ends.
	 */
	private NotFocusTraversableButton newKeywordButton;
	private NotFocusTraversableButton newAdditiveButton;
	private JButton selectionUpButton;
	private JButton selectionDownButton;
		
	/**
	 * Holds RecordAttribute entries, as updateMainKeywordList casts them; prefix filtering always
	 * starts again from this full vector.
	 */
	private Vector keywords; //For the selection of main keywords
	private Vector additives; //For the selection of additive keywords	
	private ChangeSensitiveCheckBox completedCheckbox;
	private JButton updateExposeButton;

	private DefaultListModel modelSelectionList;
	/**
	 * The same model object stays on additiveList; filtering, keyword clicks, new additives and
	 * reloads all clear and refill it.
	 */
	private DefaultListModel modelAdditiveList;

	// Document Listener for additive text field
	private AdditiveDocumentListener addDocList;

	/**
	 * Module being edited; it is null until moduleChanged or itemHasChanged runs, and
	 * actionPerformed ignores every command while it is null.
	 */
	private InfoModule im;
	/**
	 * Set by saveRequest(); setSearchMode(false) uses it to decide whether the save button comes
	 * back enabled.
	 */
	private boolean saveRequest=false;
		
	//singleton
	private static CatchwordsPanel exemplar;
	private BaseListRenderer renderer=null;
        /**
         * Created once per panel; updateInfo sets its infobit key before reading catchwords, and
         * the main keyword listener uses it for the most used additives.
         */
        private AttributeInfobitManager attrInfManager=null;

	/**
	* Constructor
	*/
	private CatchwordsPanel()
	{
		//Add as a listener for module changes
		ModuleChangeDelegate.add(this);
		exemplar=this;

		// One connection serves both keyword loads and is closed at the end; both vectors must be
		// loaded before initInfoPanel, which copies keywords into the list model.
		InfoModuleDB db=InfoModuleDB.getConnection();
                attrInfManager=new AttributeInfobitManager(db.getFactory());
		
                addFocusListener(MainFrameFocusListener.getInstance());
		
		if (keywords != null)
			keywords.removeAllElements();
		keywords=db.getMainKeywords();
		if (additives != null)
			additives.removeAllElements();
		additives=db.getAdditiveKeywords();
		
		//INIT CONTEXT PANEL
		initInfoPanel();
		db.close();
	}
	
	/**
	* get Instance (Singleton)
	*/
	public static CatchwordsPanel getInstance()
	{
		// Created on the first call; every later call returns the same panel, so its state is
		// shared by all callers.
		if (exemplar == null)
			exemplar = new CatchwordsPanel();

		return exemplar;
	}
		
	/**
	* initialize gui of this panel
	*/
	private void initInfoPanel()
	{
		// Its action events also reach actionPerformed, which has no branch for them, so they
		// change nothing there.
		completedCheckbox=new ChangeSensitiveCheckBox ("completed",this);
		completedCheckbox.addFocusListener(MainFrameFocusListener.getInstance());
		//Reacting to select action to activate the button "Update"
		completedCheckbox.addActionListener(this);
		
		// Icons are read from files under Main.imageDir; the button stays disabled until
		// saveRequest runs.
		updateExposeButton	=new JButton(new ImageIcon(Main.imageDir+File.separator+"save.gif"));
		updateExposeButton.addFocusListener(MainFrameFocusListener.getInstance());
		updateExposeButton.setPreferredSize(new Dimension(35,30));
		//Disabled until one item changes
		updateExposeButton.setActionCommand("updateexpose");
		updateExposeButton.addActionListener(this);
		updateExposeButton.setToolTipText("Save Expose");
		updateExposeButton.setEnabled(false);
		
		//Takeover keywords from another item of the script
		JButton keywordOvertake=new JButton(new ImageIcon(Main.imageDir+File.separator+"takeover.gif"));
		keywordOvertake.addFocusListener(MainFrameFocusListener.getInstance());
		keywordOvertake.setPreferredSize(new Dimension(35,30));
		keywordOvertake.setActionCommand("takeover");
		keywordOvertake.addActionListener(this);
		keywordOvertake.setToolTipText("Takeover keywords");

		//Deletes item in the list
		JButton deleteButton=new JButton(new ImageIcon(Main.imageDir+File.separator+"delete.gif"));
		deleteButton.addFocusListener(MainFrameFocusListener.getInstance());
		deleteButton.setPreferredSize(new Dimension(35,30));
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText("Delete keyword");
		
		// Stores the mainKeyword text as a new main keyword and reloads the list.
		newKeywordButton=new NotFocusTraversableButton("New");
		newKeywordButton.setActionCommand("newkeyword");		
		newKeywordButton.setToolTipText("Adding the new word");
		newKeywordButton.addActionListener(this);
		newKeywordButton.setPreferredSize(new Dimension(55,21));
		newKeywordButton.setFont(new Font("Arial",Font.PLAIN,10));

		
		newAdditiveButton=new NotFocusTraversableButton("New");
		newAdditiveButton.setActionCommand("newadditive");		
		newAdditiveButton.setToolTipText("Adding the new word");
		newAdditiveButton.addActionListener(this);
		newAdditiveButton.setPreferredSize(new Dimension(55,21));
		newAdditiveButton.setFont(new Font("Arial",Font.PLAIN,10));
		
		//Up button to move selection item up
		JButton selectionUpButton=new JButton(new ImageIcon(Main.imageDir+File.separator+"up.gif"));
		selectionUpButton.addFocusListener(MainFrameFocusListener.getInstance());
		selectionUpButton.setActionCommand("up");
		selectionUpButton.setToolTipText("Adding the new word");
		selectionUpButton.addActionListener(this);
		selectionUpButton.setPreferredSize(new Dimension(35,30));
		
		//Down button to move selection item down
		JButton selectionDownButton=new JButton(new ImageIcon(Main.imageDir+File.separator+"down.gif"));
		selectionDownButton.addFocusListener(MainFrameFocusListener.getInstance());
		selectionDownButton.setActionCommand("down");		
		selectionDownButton.setToolTipText("Adding the new word");
		selectionDownButton.addActionListener(this);
		selectionDownButton.setPreferredSize(new Dimension(35,30));

		//Init gui elements
		mainKeywordList=new JList();
		mainKeywordList.setCellRenderer(new BaseListRenderer());
                
                // A DefaultListModel is needed because updateMainKeywordList, newkeyword and
                // reloadKeywords cast this list's model to it and refill it.
                DefaultListModel mkewmodel=new DefaultListModel();
		mkewmodel.removeAllElements();
                
		for (int i=0; i < keywords.size(); i++ )
		     mkewmodel.addElement(keywords.elementAt(i));
                
                mainKeywordList.setModel(mkewmodel);
		
		mainKeywordList.addFocusListener(MainFrameFocusListener.getInstance());
		
		additiveList=new JList();
		additiveList.setCellRenderer(new BaseListRenderer());
		// The empty model set just below replaces this data, so the additive list shows nothing
		// until a prefix is typed, a main keyword is clicked or reloadKeywords runs.
		additiveList.setListData(additives);
		additiveList.addFocusListener(MainFrameFocusListener.getInstance());
		
		modelAdditiveList=new DefaultListModel();
		additiveList.setModel(modelAdditiveList);
		
		selectionList=new JList();
		selectionList.setCellRenderer(new BaseListRenderer());
		selectionList.addFocusListener(MainFrameFocusListener.getInstance());
		// Starts empty; updateInfo fills it once a module is set.
		selectionList.setModel(new DefaultListModel());
		
		//Keywordlist ListListener
		mainKeywordList.addListSelectionListener(new MainKeywordListListener());
		//ListListener for additive list
		additiveList.addListSelectionListener(new AdditiveListListener());
		
		//Add the list to scroll pane
		JScrollPane asp=new JScrollPane(additiveList);		
		asp.addFocusListener(MainFrameFocusListener.getInstance());
		JScrollPane mksp=new JScrollPane(mainKeywordList);
		mksp.addFocusListener(MainFrameFocusListener.getInstance());
		JScrollPane ssp=new JScrollPane(selectionList);
		ssp.addFocusListener(MainFrameFocusListener.getInstance());
		
		// The additive pane's width follows the main frame: a 1290-pixel-wide frame gives 1290 /
		// 8.6 = 150 pixels, so the frame should have its size before the first getInstance call.
		Dimension frameSize=MainFrame.getInstance().getSize();
		int w=(int)(frameSize.width / 8.6);
		asp.setPreferredSize(new Dimension(w,300));
		mksp.setPreferredSize(new Dimension(150,300));
		ssp.setPreferredSize(new Dimension(300,180));
		
                mainKeyword=new JTextField("",10);		
		mainKeyword.addFocusListener(MainFrameFocusListener.getInstance());

		additive=new JTextField("",10);
		additive.addFocusListener(MainFrameFocusListener.getInstance());
		
		//Preffered sizes for Items
		mainKeyword.setPreferredSize(new Dimension(50,21));

		//Add document listener for keyword
		mainKeyword.getDocument().addDocumentListener(new MainKeywordDocumentListener());

		addDocList=new AdditiveDocumentListener();
		additive.getDocument().addDocumentListener(addDocList);
		additive.setPreferredSize(new Dimension(50,21));
		
		//Compose all into panel
		JPanel inputKeywordPanel=new JPanel();
		inputKeywordPanel.addFocusListener(MainFrameFocusListener.getInstance());
		
		JPanel moveButtonPanel=new JPanel();
		moveButtonPanel.setLayout(new GridLayout(2,1));
		moveButtonPanel.add(selectionUpButton);
		moveButtonPanel.add(selectionDownButton);
		
		JPanel editButtonPanel=new JPanel();
		GridLayout butlayout=new GridLayout(2,1);
		editButtonPanel.setLayout(butlayout);
		editButtonPanel.add(deleteButton);
		editButtonPanel.add(keywordOvertake);
		
		// Row 0 holds the labels, row 1 the text fields and New buttons, row 2 the keyword and
		// additive lists, row 3 the selection list and the button columns, and row 4 the checkbox.
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER and ends the row.
		JPanel allPanel=new JPanel();
		allPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		allPanel.add(new JLabel("Main Keyword"), gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		allPanel.add(new JLabel(""), gbc);

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		allPanel.add(new JLabel("Additive"), gbc);

		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 0;
		allPanel.add(new JLabel(""), gbc);
		
		//Line 1
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		allPanel.add(mainKeyword, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		allPanel.add(newKeywordButton, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		allPanel.add(additive, gbc);

		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 0;
		allPanel.add(newAdditiveButton, gbc);
		
		//Line 2
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		allPanel.add(mksp, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 0;
		allPanel.add(asp, gbc);
		
		//Line 3
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 0;
		allPanel.add(ssp, gbc);
		
		// The move buttons, edit buttons and save button share cell (3,3); the NORTH, CENTER and
		// SOUTH anchors stack them vertically inside it.
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 3;
		gbc.gridy = 3;
		allPanel.add(moveButtonPanel, gbc);				
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 3;
		gbc.gridy = 3;
		allPanel.add(editButtonPanel, gbc);				
		
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 0;
		allPanel.add(updateExposeButton, gbc);			

		//Line 5
		gbc.gridwidth = 0;
		gbc.gridx = 0;
		gbc.gridy = 4;
		allPanel.add(completedCheckbox,gbc);
		
		//add all into this panel as final component
		add(allPanel);
	}
	
	/**
	 * Passes the selection list's elements, in their current order, to the database as the current
	 * module's keywords. Any exception is only logged, so the caller goes on as if the write had
	 * succeeded.
	 */
	public void takeCatchwords()
	{
		try
		{
			InfoModuleDB db=InfoModuleDB.getConnection();
                        db.updateKeywords(im,((DefaultListModel)selectionList.getModel()).elements());
			db.close();
		}
		catch(Exception e)
		{
			Log.error("", e);
		}
	}
	
	/**
	 * Read by the save action to set the module's catchwords-complete mark.
	 */
	public boolean getCompleteFlag()
	{
		return completedCheckbox.isSelected();
	}
	
	////////////////////////
	//Listener for keywords
	///////////////////////
	
	/**
	* Implementation of ActionListener delegate methods
	*/
	public void actionPerformed(ActionEvent ev)
	{
		// A connection is opened for every command, but only while a module is shown.
		if (im != null)
		{
			InfoModuleDB db=InfoModuleDB.getConnection();

			// UPDATE EXPOSE ON THE SERVER AND REFRESH VISUALISATION	
			if (ev.getActionCommand().equals("updateexpose"))
			{
				//Update for all infobit fields
				InnerPanel.getInstance().putInfoIntoModule();
				// The order matters: InnerPanel copies its fields into the module first, then the
				// catchwords and classifications are written, then all three complete flags are
				// copied, and only then does updateExpose store the module. updateInfo then
				// reloads and disables the save button.
				takeCatchwords();
				// This call passes the user record found by its shortcut, whereas
				// putInfoIntoModule passes the shortcut string.
				im.setLastUser(InfoModuleDB.getUser(Main.user.getShortcut()));
				UsingPanel.getInstance().takeClassifications();
				im.setMarkCompleteClass(UsingPanel.getInstance().getCompleteFlag());
				im.setMarkCompleteInner(InnerPanel.getInstance().getCompleteFlag());
				im.setMarkCompleteCatchwords(getCompleteFlag());
				Log.message(im.getDescription());
				db.updateExpose(im);
				updateInfo();		//Refreshing

				//Refreshes preselection list if entry is prescent
				PreSelModuleList prelist=PreSelModuleList.getInstance();
				//Update PreSelection List
				DefaultListModel model=(DefaultListModel)prelist.getModel();
				// Every preselection entry whose key string equals the current module's is
				// replaced by the current module object, so that list shows the saved state.
				for (int i=0; i < model.size(); i++ )
				{
					if (((InfoModule)model.getElementAt(i)).getKey().getKeyString().equals(im.getKey().getKeyString()))
					{
						model.setElementAt(im,i);
					}
				}

				ScriptList scriptList=ScriptList.getInstance();
				Script script=scriptList.getScript();
				// The script list is refreshed only when a script is loaded.
				if (script != null)
				{
					script.update(im.getKey());
					scriptList.repaint();
				}
				
			}
			else if (ev.getActionCommand().equals("takeover")) //TAKE OVER KEYWORDS FROM ANOTHER ITEM OF THE SCRIPT
			{
				ModuleClipboard cb=ModuleClipboard.getInstance();							
				Script script=cb.getScript();
				ScriptItem scriptItem=cb.getSelectedScriptItem();
			    // Nothing happens unless the clipboard has both a script and a selected item. The
			    // catchwords of the module returned by succIM for that item are loaded and handed
			    // to the dialog together with this panel.
			    if ((script != null) && (scriptItem != null))
				{
					ScriptItem preItem = script.succIM(scriptItem);
					InfoModule preIM = preItem.getModule();
					ModuleKey key=preIM.getKey();
					Vector catchwords=db.getCatchwords(key);
					db.close();
					new KeywordTakeover(catchwords,key.getKeyString(),this);
				}				
				
			}
			else if (ev.getActionCommand().equals("up"))
			{
				// With index 0 or no selection (-1), nothing moves. For index 2, the item is
				// removed and reinserted at 1, and the selection follows it.
				int index=selectionList.getSelectedIndex();
				int before=index-1;
				
				if (index > 0)
				{
					//Detach item and reorder it
					RecordCatchWord item=(RecordCatchWord)((DefaultListModel)selectionList.getModel()).get(index);			
					((DefaultListModel)selectionList.getModel()).remove(index);
					((DefaultListModel)selectionList.getModel()).insertElementAt(item,before);
					selectionList.setSelectedIndex(before);
					//set saverequest to activate the update fields
					saveRequest();
				}								
			}
			else if (ev.getActionCommand().equals("delete"))
			{
				int index=selectionList.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected, so deleting without a
				// selection does nothing.
				if (index != -1)
				{
					((DefaultListModel)selectionList.getModel()).remove(index);
					saveRequest();
					
					Log.message("catchwordpanel "+ index);
				}
			}
			else if (ev.getActionCommand().equals("down"))
			{
				int index=selectionList.getSelectedIndex();
				int next=index+1;
				// Nothing moves for no selection or the last item: with 4 entries, index 3 fails 3
				// < 3. Index 1 moves to 2, and the selection follows.
				if (index != -1 && index < ((DefaultListModel)selectionList.getModel()).size()-1)
				{
					//Detach item and reorder it
					RecordCatchWord item=(RecordCatchWord)((DefaultListModel)selectionList.getModel()).get(index);			
					((DefaultListModel)selectionList.getModel()).remove(index);
					((DefaultListModel)selectionList.getModel()).insertElementAt(item,next);
					//Reset select highlighting
					selectionList.setSelectedIndex(next);
					//set saverequest to activate the update fields
					saveRequest();
				}				
				
				
			}
			else if (ev.getActionCommand().trim().equals("newkeyword"))
			{
				// The text is stored in the database, then keywords is replaced by a fresh
				// database read and the list model rebuilt from it; clearing the field afterwards
				// refilters the list with an empty prefix.
				String newWord=mainKeyword.getText();
				keywords.add(newWord);
				db.putMainKeyword(newWord);
				keywords=db.getMainKeywords();

				DefaultListModel model=(DefaultListModel)mainKeywordList.getModel();
				model.removeAllElements();
				for(int i=0; i < keywords.size(); i++)
				{
					model.addElement(keywords.elementAt(i));
				}
				
				mainKeyword.setText("");
				db.close();				
				
			}
			else if (ev.getActionCommand().equals("newadditive"))
			{
				// The additive list is rebuilt from a fresh database read, so it shows all
				// additives rather than a filtered or most-used set. Reassigning modelAdditiveList
				// afterwards yields the same model object.
				String newWord=additive.getText();
				additives.add(newWord);
				db.putAdditiveKeyword(newWord);

				additives=db.getAdditiveKeywords();
				db.close();

				modelAdditiveList.clear();
				Enumeration en=additives.elements();
				while (en.hasMoreElements())
				{
					RecordAttribute w = (RecordAttribute)en.nextElement();
					modelAdditiveList.addElement(w);
				}
								
				modelAdditiveList=(DefaultListModel) additiveList.getModel();
				additive.setText("");				
				
			}				
			
		}
		
	}
		
	private boolean isAlreadyIn(String word)
	{
		return false;
	}
	
	/**
	* Implementation of ModuleChangeListener delegate methods
	*/
	public void moduleChanged()
	{
		// The clipboard's module may be null; updateInfo then leaves selectionList as it is but
		// clears the checkbox.
		ModuleClipboard cb=ModuleClipboard.getInstance();
		im=cb.getModule();
		updateInfo();
	}
	
	/**
	* Puts the state of this panel into the module
	*/
	public void putInfoIntoModule()
	{
		// Records the current user's shortcut and the checkbox state on the module without writing
		// anything to the database.
		if (im != null)
		{
			im.setLastUser(Main.user.getShortcut());
			im.setMarkCompleteCatchwords(completedCheckbox.isSelected());
		}
	}
	/**
	* used for updating info
	*/
	public void updateInfo()
	{
		// Catchwords are read through attrInfManager after it is keyed to the module's infobit, so
		// the manager must be set again for each module. A null result leaves the selection list
		// empty.
		InfoModuleDB db=InfoModuleDB.getConnection();
		boolean complete=false;
						
		if (im != null)
		{
			complete = im.isCatchwordsComplete();

			attrInfManager.setPkInfobit(im.getKey().getInfobitPk());
        		Vector catchwords = attrInfManager.getCatchWords();
			                 
			((DefaultListModel)selectionList.getModel()).removeAllElements();
			if (catchwords != null)
			{
				Enumeration en=catchwords.elements();
				while (en.hasMoreElements())
				{
					((DefaultListModel)selectionList.getModel()).addElement((RecordCatchWord)en.nextElement());
				}
			}
		}
		
		// The editing state is reset and the save button disabled, so a freshly loaded module
		// shows no pending change; itemHasChanged may switch to read-only afterwards.
		completedCheckbox.setSelected(complete);
		
		setReadAndWrite();
		
		db.close();
		updateExposeButton.setEnabled(false);
	}

	/**
	 * Empties only the selection list; the keyword lists and the checkbox are left as they are.
	 */
	public void clear()
	{
		((DefaultListModel)selectionList.getModel()).removeAllElements();
	}

	/**
	 * Entering search mode (true) empties the selection list and disables the New and save
	 * buttons. Leaving it (false) re-enables New and restores the save button from the saveRequest
	 * flag.
	 */
	public void setSearchMode(boolean mode)
	{
		if (mode)
		{
			clear();
			newAdditiveButton.setEnabled(false);
			newKeywordButton.setEnabled(false);		
			updateExposeButton.setEnabled(false);
		
		}
		else
		{
			newAdditiveButton.setEnabled(true);
			newKeywordButton.setEnabled(true);
			updateExposeButton.setEnabled(saveRequest);			
		}
	}
	
	/**
	* Inner class - Document listener  for main keyword
	*/
	class MainKeywordDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			// Refilters on every keystroke using the field's whole text.
			updateMainKeywordList( mainKeyword.getText());
		}
		
		public void removeUpdate(DocumentEvent e)
		{
			updateMainKeywordList(mainKeyword.getText());
		}
		
		public void changedUpdate(DocumentEvent e) {}
	}

	/**
	* Inner class - Document listener for additive keyword
	*/
	class AdditiveDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			// Refilters the additive list on every insertion and logs it.
			updateAdditiveList( additive.getText());
			Log.message("insert");
		}
		
		public void removeUpdate(DocumentEvent e)
		{
			updateAdditiveList( additive.getText());
		}
		
		public void changedUpdate(DocumentEvent e) {}
	}

	// Managing of all lists /////////
	public void updateMainKeywordList(String begin )
	{
		// Rebuilds the visible list from the full keywords vector with a prefix match that ignores
		// case. For begin "ca", "Catalog" matches and "Arcade" does not. An empty prefix matches
		// every entry, and a name shorter than the prefix never matches.
		DefaultListModel model=(DefaultListModel)mainKeywordList.getModel();
		model.removeAllElements();
		Enumeration en=keywords.elements();
		while (en.hasMoreElements())
		{
			RecordAttribute kw = (RecordAttribute)en.nextElement();
			if ( kw.getName().regionMatches( true, 0, begin, 0, begin.length() ) ) 
			{
		     	model.addElement(kw);
	    	}
		}									
	}
	
	/**
	*	Update additive list
	*/
	public void updateAdditiveList(String begin )
	{
		// Applies the same prefix match that ignores case to the full additives vector; setModel
		// is called with the model the list already has.
		modelAdditiveList.clear();
		Enumeration en=additives.elements();
		while (en.hasMoreElements())
		{
			RecordAttribute w = (RecordAttribute)en.nextElement();
			String kw = w.getName();
			if ( kw.regionMatches( true, 0, begin, 0, begin.length() ) )
			{
				modelAdditiveList.addElement(w);
			}
		}								
		additiveList.setModel(modelAdditiveList);		
		modelAdditiveList=(DefaultListModel) additiveList.getModel();
	}
	
	////////////////////////
	//Inner listener classes
	////////////////////////	
	class MainKeywordListListener implements ListSelectionListener
	{		
		/**
		 * Adjusting events are skipped so that each click handles one final selection.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			// Ignore intermediate selection events
			if (e.getValueIsAdjusting())
			{
				return;
			}					
						
			JList theList = (JList)e.getSource();
			if (!theList.isSelectionEmpty())
			{
				Log.message("MainKeywordListListener.valueChanged()");
				//Fill additive list with the most used additives
				modelAdditiveList.clear();
				// The additive list is refilled with the most used additives for this keyword, so
				// the user can pick one next.
				RecordAttribute mainKeyword=(RecordAttribute)theList.getSelectedValue();
				Vector mostUsed=attrInfManager.getMostUsedAdditives(mainKeyword.getId());

				for(int i=0; i < mostUsed.size(); i++)
				{
					modelAdditiveList.addElement(mostUsed.elementAt(i));
				}
				
				// Clearing the selection lets the same keyword be clicked again; the event this
				// fires has an empty selection and is ignored by the check above.
				theList.clearSelection();
                                
                                if (im!=null) {
                                
                                    // The record takes the infobit id and creation date from the
                                    // current module's key and the keyword's id and name, with
                                    // zero or null in the other fields. Selecting it as the last
                                    // entry makes the next additive click apply to it.
                                    RecordCatchWord rec=new RecordCatchWord(
                                                                im.getKey().getInfobitPk().getIdInfobit(),
                                                                im.getKey().getInfobitPk().getDateCreation(),
                                                                0,0L,
                                                                mainKeyword.getId(),0,null,mainKeyword.getName());
                                //Add to selection list
                                ((DefaultListModel)selectionList.getModel()).addElement(rec);
                                saveRequest();
                                selectionList.setSelectedIndex(((DefaultListModel)selectionList.getModel()).size()-1);
                                }else{
                                
                                    // Without a module, the record carries no infobit data and
                                    // saveRequest is not called, so the save button stays as it
                                    // was.
                                    RecordCatchWord rec=new RecordCatchWord(	0,null, 0,
                                                                                0L,mainKeyword.getId(),
                                                                                0,null,mainKeyword.getName());
                                                    //Add to selection list
                                                    ((DefaultListModel)selectionList.getModel()).addElement(rec);
                                                    selectionList.setSelectedIndex(((DefaultListModel)selectionList.getModel()).size()-1);
                                }
			}
		}		
	}
	
	/**
	* Inner class for additive list listener
	*/
	class AdditiveListListener implements ListSelectionListener
	{
		
		
		/**
		 * The clicked additive is applied to the catchword selected in selectionList; without such
		 * a selection, the click changes nothing.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			// Ignore intermediate selection events
			if (e.getValueIsAdjusting())
			{
				return;
			}	
			
			JList theList = (JList)e.getSource();
			if (!theList.isSelectionEmpty())
			{
				int index=selectionList.getSelectedIndex();
				
				if (index != -1)
				{				
				
					RecordCatchWord value;
					value=(RecordCatchWord)((DefaultListModel)selectionList.getModel()).getElementAt(index);
					RecordAttribute additive=(RecordAttribute)theList.getSelectedValue();

					// Clearing the selection lets the same additive be applied again to another
					// catchword.
					theList.clearSelection();
					value.setIdAdditiveKeyword(additive.getId());					
					value.setAdditiveKeyword(additive.getName());

						//Replace item
						((DefaultListModel)selectionList.getModel()).remove(index);
						((DefaultListModel)selectionList.getModel()).add(index,value);
						//set saverequest to activate the update fields
						saveRequest();
				}
			}

		}
		
	}
	/**
	* Enable all elements for editing
	*/	
	public void setReadAndWrite()
	{
		// Enables the text fields, the lists, the New buttons and the checkbox, but leaves the
		// save button disabled until the next edit.
		mainKeyword.setEnabled(true);
		additive.setEnabled(true);
		newAdditiveButton.setEnabled(true);
		mainKeywordList.setEnabled(true);
		additiveList.setEnabled(true);
		newKeywordButton.setEnabled(true);
		selectionList.setEnabled(true);
		completedCheckbox.setEnabled(true);
		updateExposeButton.setEnabled(false);		
	}
	/**
	* Set flag read only and disable elements
	*/
	public void setReadOnly()
	{
		// Disables the fields, lists and checkbox; the New buttons keep their state.
		mainKeyword.setEnabled(false);
		additive.setEnabled(false);
		mainKeywordList.setEnabled(false);
		additiveList.setEnabled(false);
		selectionList.setEnabled(false);
		completedCheckbox.setEnabled(false);
		updateExposeButton.setEnabled(false);		
	}
        /**
	* Shows the given module
	*/
	public void itemHasChanged(InfoModule aim)
	{
		// The expose data and attributes are loaded from the database before updateInfo reads
		// them. The argument must not be null, and modules that are scripts are shown read-only.
		im=aim;
		im.getExposeFromDB();
                im.getExposeAtrFromDB();
		updateInfo();

		if (im.isScript())
		{
			setReadOnly();
		}
	}

	/**
	* Adds all items from external list to own list
	*/
	public void addKeywords(ListModel list)
	{
		// An incoming record is added only if no entry already has the same main and additive
		// keyword ids. For example, with (5,2) in the list, an incoming (5,0) is added and (5,2)
		// is not. saveRequest runs even when nothing was added.
		ListModel selectionListModel=selectionList.getModel();
		int i;
		boolean compares;
		RecordCatchWord tkw, kw;
		for (int ii=0; ii< list.getSize(); ii++)
		{
			tkw=(RecordCatchWord)list.getElementAt(ii);
			kw=null;
			compares=false;
						
			for (i=0; i < selectionListModel.getSize(); i++)
			{
				kw=(RecordCatchWord)selectionListModel.getElementAt(i);				
				Log.message(" ? '"+tkw.getIdMainKeyword()+"':'"+tkw.getIdAdditiveKeyword()+"'");
				
				 if ((kw.getIdAdditiveKeyword() == tkw.getIdAdditiveKeyword()) & (kw.getIdMainKeyword() == tkw.getIdMainKeyword()))
				 {
					 Log.message(" = '"+tkw.getIdMainKeyword()+"':'"+tkw.getIdAdditiveKeyword()+"'");
					 compares=true;
				 }				
			}
			
			if (!compares)
			{
				Log.message("add '"+tkw.getIdMainKeyword()+"':'"+tkw.getIdAdditiveKeyword()+"'");
				((DefaultListModel)selectionList.getModel()).addElement(tkw);
			}			
		}
		
		saveRequest();							
	}
	
	/**
	* Inheritated method of SaveRequestListener
	*/
	public void saveRequest()
	{
		// Enables the save button and sets the flag that setSearchMode(false) later reads.
		Log.message("saveRequest");
		saveRequest=true;
		updateExposeButton.setEnabled(true);
	}

	/**
	* Reloads the keyword lists and the catchwords of the current item
	*/
	public void reloadKeywords()
	{
		Log.message("CALL reloadKeywords ");
		// Unlike updateInfo, this reads the module's catchwords through db.getCatchwords(key), and
		// it refills the additive list with all additives.
		InfoModuleDB db=InfoModuleDB.getConnection();
		
		keywords=db.getMainKeywords();

		DefaultListModel model=(DefaultListModel)mainKeywordList.getModel();
		model.removeAllElements();
		for(int i=0; i < keywords.size(); i++)
		{
			model.addElement(keywords.elementAt(i));
		}

		additives=db.getAdditiveKeywords();

		modelAdditiveList.clear();
		Enumeration en=additives.elements();
		while (en.hasMoreElements())
		{
			RecordAttribute w = (RecordAttribute)en.nextElement();
			modelAdditiveList.addElement(w);
		}
		
		//Refreshs all contents of keywords of item
		boolean complete=false;
		if (im != null)
		{
			complete = im.isCatchwordsComplete();
			Vector catchwords=db.getCatchwords(im.getKey());
			((DefaultListModel)selectionList.getModel()).removeAllElements();
			Enumeration en1=catchwords.elements();
			while (en1.hasMoreElements())
			{
				((DefaultListModel)selectionList.getModel()).addElement((RecordCatchWord)en1.nextElement());
			}
		}

		// With no module, complete stays false, so the checkbox is cleared; the save button is
		// disabled because the lists now match the database.
		completedCheckbox.setSelected(complete);
		db.close();
		updateExposeButton.setEnabled(false);
	}

	/**
	* Gathers all data in this panel
	*/
	public Vector getSearchFields(Vector searchFields)
	{
		// Appends one expression whose value is a new vector of the selection list's records in
		// display order, even when that list is empty. It returns the vector passed in.
		SearchExpression ex = new SearchExpression();
		ex.attribute = 15;
		
		Vector allAttr = new Vector();
		DefaultListModel model = (DefaultListModel)selectionList.getModel();
				
		int size = model.getSize();
		for (int i = 0; i < size; i++) 
		{
			RecordCatchWord rec = (RecordCatchWord)model.elementAt(i);
			allAttr.add(rec);
		}

		ex.value = allAttr;
		searchFields.add(ex);
		
		return searchFields;
	}
}
