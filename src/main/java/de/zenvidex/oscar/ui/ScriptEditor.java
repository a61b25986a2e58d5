/*
 * Panel for editing the current script: a ScriptList of its items, a row of navigation buttons, a
 * column of item-editing buttons and a toggle button that names the loaded script. The editing and
 * navigation buttons only carry action commands and send them to one ScriptListListener, which
 * also hears list selection changes; the back button goes to CommandActionListener instead. The
 * panel registers with ModuleChangeDelegate and, in moduleChanged, reads ModuleClipboard to show
 * the script key or blank the toggle. The saveRequest flag lets lock(false) restore the save
 * button to its last requested state.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ScriptEditor extends JPanel implements ActionListener,ModuleChangeListener
{
	/**
	 * Holds the last setSaveButtonEnabled value; lock(false) restores the save button from it, and
	 * moduleChanged resets it to false.
	 */
	private boolean saveRequest = false;
	
	private ScriptList scriptList;
	private JButton gotoItem;
	private JButton toLeftButton, toRightButton, upButton, downButton, upChButton, downChButton;
	private JButton deleteScriptItem;
	private JButton saveButton;
	private JButton testButton, linkButton, backButton;
	private JToggleButton tb;
		
	/**
	 * Shared instance created lazily by getInstance; the constructor is private.
	 */
	private static ScriptEditor exemplar;	
	
	public static ScriptEditor getInstance()
	{
		if (exemplar==null)
			exemplar = new ScriptEditor();
			
		return exemplar;
	}
	
	private ScriptEditor()
	{
		scriptList = ScriptList.getInstance();
   	// One listener instance handles both the editing buttons' commands and the list's selection
   	// changes, and is handed this editor.
   	ScriptListListener scriptListener = new ScriptListListener(this);

	   // registering this editor as listener for module changes
		ModuleChangeDelegate.add(this);

		this.addFocusListener(MainFrameFocusListener.getInstance());
		// Toggle showing the loaded script's key; its own clicks come to this editor's
		// actionPerformed.
		tb = new JToggleButton();
		tb.setBackground(Color.white);
		tb.setForeground(Color.black);
		tb.setPreferredSize(new Dimension(250,25));
		tb.addActionListener(this);
		

  	linkButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "links.gif"));
  	linkButton.addFocusListener(MainFrameFocusListener.getInstance());
	linkButton.setPreferredSize(new Dimension(35,30));

  	testButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "toPre.gif"));
  	testButton.addFocusListener(MainFrameFocusListener.getInstance());
	testButton.setPreferredSize(new Dimension(35,30));

  	toLeftButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "toleft.gif"));
  	toLeftButton.addFocusListener(MainFrameFocusListener.getInstance());
	toLeftButton.setPreferredSize(new Dimension(35,30));

  	toRightButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "toright.gif"));
  	toRightButton.addFocusListener(MainFrameFocusListener.getInstance());
	toRightButton.setPreferredSize(new Dimension(35,30));

  	upButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "up.gif"));
  	upButton.addFocusListener(MainFrameFocusListener.getInstance());
	upButton.setPreferredSize(new Dimension(35,30));

  	downButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "down.gif"));
  	downButton.addFocusListener(MainFrameFocusListener.getInstance());
	downButton.setPreferredSize(new Dimension(35,30));

  	upChButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "upChapter.gif"));
  	upChButton.addFocusListener(MainFrameFocusListener.getInstance());
	upChButton.setPreferredSize(new Dimension(35,30));

  	downChButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "downChapter.gif"));
  	downChButton.addFocusListener(MainFrameFocusListener.getInstance());
	downChButton.setPreferredSize(new Dimension(35,30));

	deleteScriptItem = new JButton(new ImageIcon(Main.imageDir + File.separator + "delete.gif"));
  	deleteScriptItem.addFocusListener(MainFrameFocusListener.getInstance());
	deleteScriptItem.setPreferredSize(new Dimension(35,30));

  	saveButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "save.gif"));
  	saveButton.addFocusListener(MainFrameFocusListener.getInstance());
	saveButton.setPreferredSize(new Dimension(35,30));
	// Save starts disabled; setSaveButtonEnabled switches it on.
	saveButton.setEnabled(false);

  	gotoItem = new JButton("go to");
  	gotoItem.addFocusListener(MainFrameFocusListener.getInstance());
	gotoItem.setPreferredSize(new Dimension(65,30));

	backButton = new JButton("back");
	backButton.addFocusListener(MainFrameFocusListener.getInstance());
	backButton.setPreferredSize(new Dimension(65,30));
	backButton.setActionCommand("back");
	backButton.setToolTipText("go back to the script");
	// Back starts disabled and reports to CommandActionListener rather than to the script
	// listener, so its "back" command is handled there.
	backButton.setEnabled(false);
	
	CommandActionListener cal = CommandActionListener.getInstance();
	backButton.addActionListener(cal);	

		

   toLeftButton.setActionCommand("toleft");
   toRightButton.setActionCommand("toright");
   upButton.setActionCommand("up");
   downButton.setActionCommand("down");
   upChButton.setActionCommand("upCh");
   downChButton.setActionCommand("downCh");
   deleteScriptItem.setActionCommand("delete");
   gotoItem.setActionCommand("goto");
   saveButton.setActionCommand("save");
   testButton.setActionCommand("toPre");
   linkButton.setActionCommand("links");

   toLeftButton.addActionListener(scriptListener);
   toRightButton.addActionListener(scriptListener);
   upButton.addActionListener(scriptListener);
   downButton.addActionListener(scriptListener);
   upChButton.addActionListener(scriptListener);
   downChButton.addActionListener(scriptListener);
   deleteScriptItem.addActionListener(scriptListener);
   gotoItem.addActionListener(scriptListener);
   saveButton.addActionListener(scriptListener);
   testButton.addActionListener(scriptListener);
   linkButton.addActionListener(scriptListener);
   
   toLeftButton.setToolTipText("one level up");
   toRightButton.setToolTipText("one level down");
   upButton.setToolTipText("moves the item up");
   downButton.setToolTipText("moves the item down");
   upChButton.setToolTipText("moves the complete chapter up");
   downChButton.setToolTipText("moves the complete chapter down");
   deleteScriptItem.setToolTipText("delete a script item");
   gotoItem.setToolTipText("go to the selected item and load it");
   saveButton.setToolTipText("save the script");
   testButton.setToolTipText("copy entry to the preselection-list");
   linkButton.setToolTipText("shows the links in the current script");

   JScrollPane sp_scriptList = new JScrollPane(scriptList);
   sp_scriptList.addFocusListener(MainFrameFocusListener.getInstance());

   // A fixed width keeps the list from sizing its cells from each item's content.
   scriptList.setFixedCellWidth(100);
   sp_scriptList.setPreferredSize(new Dimension(250,550));
   scriptList.addListSelectionListener(scriptListener);

   JPanel buttonsP = new JPanel();
   buttonsP.addFocusListener(MainFrameFocusListener.getInstance());
   
   // Ten rows: eight button panels plus two empty labels as spacers, in the order they are added
   // below.
   buttonsP.setLayout(new GridLayout(10,1));
   
   JPanel jp10 = new JPanel();
   jp10.addFocusListener(MainFrameFocusListener.getInstance());
   jp10.add(linkButton);
   buttonsP.add(jp10);

   JPanel jp0 = new JPanel();
   jp0.addFocusListener(MainFrameFocusListener.getInstance());
   jp0.add(testButton);
   buttonsP.add(jp0);

   JPanel jp1 = new JPanel();
   jp1.addFocusListener(MainFrameFocusListener.getInstance());
   jp1.add(deleteScriptItem);
   buttonsP.add(jp1);

   buttonsP.add(new JLabel(""));

   JPanel jp3 = new JPanel();
   jp3.addFocusListener(MainFrameFocusListener.getInstance());
   jp3.add(upButton);
   buttonsP.add(jp3);

   JPanel jp4 = new JPanel();
   jp4.addFocusListener(MainFrameFocusListener.getInstance());
   jp4.add(downButton);
   buttonsP.add(jp4);

   JPanel jp6 = new JPanel();
   jp6.addFocusListener(MainFrameFocusListener.getInstance());
   jp6.add(upChButton);
   buttonsP.add(jp6);

   JPanel jp7 = new JPanel();
   jp7.addFocusListener(MainFrameFocusListener.getInstance());
   jp7.add(downChButton);
   buttonsP.add(jp7);

   buttonsP.add(new JLabel(""));

   JPanel jp9 = new JPanel();
   jp9.addFocusListener(MainFrameFocusListener.getInstance());
   jp9.add(saveButton);
   buttonsP.add(jp9);

   // GridBag rows: first an empty cell, left, right, a spacer, back and go to; second an empty
   // cell and the script toggle; third the button column and the scrolled list. REMAINDER ends
   // each row.
   this.setLayout(new GridBagLayout());
   GridBagConstraints gbc = new GridBagConstraints();
   gbc.anchor = GridBagConstraints.NORTHWEST;
   gbc.gridwidth=1;
   this.add(new JLabel(""),gbc);

   gbc.gridwidth=1;
   this.add(toLeftButton,gbc);

   gbc.gridwidth=1;
   this.add(toRightButton,gbc);

   gbc.gridwidth=1;
   this.add(new JLabel("         ") ,gbc);

   // gridwidth is still 1 here, so back stays in the first row before go to closes it.
   this.add(backButton,gbc);

   gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
   this.add(gotoItem,gbc);

   gbc.gridwidth=1;
   this.add(new JLabel(""),gbc);

   gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
   this.add(tb,gbc);

   gbc.anchor = GridBagConstraints.WEST;
   gbc.gridwidth=1;
   this.add(buttonsP,gbc);

   gbc.anchor = GridBagConstraints.NORTHWEST;
   gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
   this.add(sp_scriptList,gbc);
	}
	

	public ScriptItem getSelectedScriptItem()
	{
		return scriptList.getSelectedScriptItem();	
	}
	
	/**
	 * Switches the go-to button between loading the selected item and returning to the script by
	 * swapping its label, command and tooltip; the "goto" command gives go-to mode and anything
	 * else gives back mode.
	 */
	public void setGotoButton(String command)
	{
		if (command == "goto")
		{
   		gotoItem.setActionCommand("goto");
   		gotoItem.setToolTipText("go to the selected item and load it");
   		gotoItem.setText("go to");
		}
		else 
		{
			gotoItem.setText("back");
			gotoItem.setActionCommand("back");
			gotoItem.setToolTipText("go back to the script");
		}
	}

/**
 * Pressing the toggle greys and disables it, clears the list selection and fires a module change;
 * releasing it restores the white look and enables it.
 */
public void actionPerformed(ActionEvent e)
{
	if (tb.isSelected())
	{
	  tb.setBackground(Color.lightGray);
		tb.setForeground(Color.white);
		tb.setEnabled(false);
		scriptList.clearSelection();
		ModuleChangeDelegate.fireModuleHasChanged();		
	} else
	{
		tb.setBackground(Color.white);
		tb.setEnabled(true);
		tb.setForeground(Color.black);
	}		
}


/**
 * Resets the toggle to enabled, released and white without firing any change, unlike a user click.
 */
public void toggleScriptButton()
{
	tb.setEnabled(true);
	tb.setSelected(false);
	tb.setBackground(Color.white);
	tb.setForeground(Color.black);
}

/**
 * A script in the clipboard shows its short key and the script icon on a selected blue toggle;
 * anything else, including no module, leaves it grey and empty. Both paths disable the toggle and
 * save and clear saveRequest, and go to is disabled afterwards in either case.
 */
public void moduleChanged()
{
 	ModuleClipboard cb = ModuleClipboard.getInstance();
	InfoModule im = cb.getModule();

	Log.message("moduleChanged()");
	if ((im!=null)&&(im.isScript()))
	{
		tb.setEnabled(false);
		saveButton.setEnabled(false);
		  saveRequest = false;
	  
		tb.setSelected(true);		
		tb.setBackground(Color.blue);
		tb.setForeground(Color.black);
		tb.setIcon(new ImageIcon(Main.scriptIcon));
		
		String txt = im.getKey().getShortKeyString();
		tb.setText(txt);
  } else
	{
		tb.setEnabled(false);
		saveButton.setEnabled(false);
		  saveRequest = false;

		tb.setSelected(false);		
		tb.setBackground(Color.gray);
		tb.setForeground(Color.black);
		tb.setIcon(null);
		tb.setText("");
	}

	gotoItem.setEnabled(false);		
 }

 public void setGotoEnable(boolean e)
 {
 	gotoItem.setEnabled(e);
 }

/**
 * Unlike toggleScriptButton, leaves the text colour unchanged.
 */
public void clearSelections()
{
	scriptList.clearSelection();
	tb.setSelected(false);
	tb.setEnabled(true);
	tb.setBackground(Color.white);
}


/**
 * Locking disables the list and every editing button but not link, go to or back; unlocking
 * enables them again except save, which returns to saveRequest so a pending save is not lost.
 */
public void lock(boolean l)
{
	if (l)
	{		
		scriptList.lock(true);
		tb.setEnabled(false);
		toLeftButton.setEnabled(false);
		toRightButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		upChButton.setEnabled(false);
		downChButton.setEnabled(false);
		deleteScriptItem.setEnabled(false);
		saveButton.setEnabled(false);
		testButton.setEnabled(false);
	}
	else
	{
		scriptList.lock(false);		
		tb.setEnabled(true);
		toLeftButton.setEnabled(true);
		toRightButton.setEnabled(true);
		upButton.setEnabled(true);
		downButton.setEnabled(true);
		upChButton.setEnabled(true);
		downChButton.setEnabled(true);
		deleteScriptItem.setEnabled(true);
		saveButton.setEnabled(saveRequest);
		testButton.setEnabled(true);		
	}
}


/**
 * Asks the clipboard's Script for the next text item after the selected index, selects that index
 * and fires an item change; with no selection the index passed in is -1.
 */
public void setNextItemSelected()
{
  ModuleClipboard cb;
	cb = ModuleClipboard.getInstance();
	Script script = cb.getScript();

	int selectedIndex = scriptList.getSelectedIndex();
  int nextIndex = script.getNextTextItemIndex(selectedIndex);
	
	scriptList.setSelectedIndex(nextIndex);
	ModuleChangeDelegate.fireItemHasChanged();
}

/**
 * Mirror of setNextItemSelected that moves to the previous text item.
 */
public void setPreItemSelected()
{
  ModuleClipboard cb;
	cb = ModuleClipboard.getInstance();
	Script script = cb.getScript();

	int selectedIndex = scriptList.getSelectedIndex();
  int preIndex = script.getPreTextItemIndex(selectedIndex);
	
	scriptList.setSelectedIndex(preIndex);
	ModuleChangeDelegate.fireItemHasChanged();

}



/**
 * Also stores the flag so that a later lock(false) restores the same state.
 */
public void setSaveButtonEnabled(boolean en)
{
	Log.message("savebuuton"+en);
	saveButton.setEnabled(en); 
	saveRequest=en;
}


/**
 * Enable-only variant; setBackButtonSetEnabled can also disable the button.
 */
public void setBackButtonEnable()
{
	backButton.setEnabled(true);
}


public void setBackButtonSetEnabled(boolean b)
{
	backButton.setEnabled(b);
}

}
