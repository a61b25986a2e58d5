/*
 * Single tab holding the module result list in a scroll pane, with a toggle button on its east
 * side that picks the search source. While the toggle is pressed the list shows InfoModuleDB's
 * last result; when it is released the list is emptied, and newSearch reports the released state
 * to callers. getInstance builds one shared instance on first call, and setResultCount rewrites
 * the tab title with an item count.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.database.InfoModuleDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

public class ResultListTabbedPane extends JTabbedPane implements ActionListener
{
	private JToggleButton sourceOfSearch;
	private ModuleList moduleList; 

	/**
	 * Shared instance created lazily by getInstance; the constructor is private.
	 */
	private static ResultListTabbedPane exemplar;	
	
	public static ResultListTabbedPane getInstance()
	{
		if (exemplar==null)
			exemplar = new ResultListTabbedPane();
			
		return exemplar;
	}
	
private ResultListTabbedPane()
{
  JPanel jp = new JPanel();
  jp.addFocusListener(MainFrameFocusListener.getInstance());
  // Eight rows of one column, so the single toggle button takes only the top eighth of the east
  // panel instead of stretching over its full height.
  GridLayout gl = new GridLayout(8,1,0,0);
	jp.setLayout(gl);
  
	sourceOfSearch = new JToggleButton("DB-Search");
	sourceOfSearch.setActionCommand("searchsource");
	sourceOfSearch.setToolTipText("switches the search-source DB/Result-List");
	sourceOfSearch.addFocusListener(MainFrameFocusListener.getInstance());
	sourceOfSearch.addActionListener(this);
	jp.add(sourceOfSearch);
	
	
  JPanel jp2 = new JPanel();
  jp2.addFocusListener(MainFrameFocusListener.getInstance());
  jp2.setLayout(new BorderLayout());
  moduleList = ModuleList.getInstance();

  this.addFocusListener(MainFrameFocusListener.getInstance());
  JScrollPane sp_moduleList = new JScrollPane(moduleList);
  sp_moduleList.addFocusListener(MainFrameFocusListener.getInstance());
  sp_moduleList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
  sp_moduleList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  sp_moduleList.setPreferredSize(new Dimension(500,200));
  jp2.add(sp_moduleList,"Center");
  jp2.add(jp,"East");

  this.addTab("Search Results",jp2);	
}


public boolean newSearch()
{
	// True while the toggle is up, meaning the database is the search source; false while it is
	// down and the list shows the last result.
	return !sourceOfSearch.isSelected();
}



public void actionPerformed(ActionEvent ae)
{
   if (ae.getActionCommand() == "searchsource")
   { // search source has been selected
   	// Pressed loads the last result into the list; released clears the list with an empty Vector
   	// and restores the button label.
   	if (sourceOfSearch.isSelected())
   	{
	   	InfoModuleDB db = InfoModuleDB.getConnection();
		   moduleList.setList(db.getLastResult());
   		sourceOfSearch.setText("Last Result");  
   	} else
   	{
   		moduleList.setList(new Vector());
    	sourceOfSearch.setText("DB-Search");   		  	
    }
  }   
}


public void setResultCount(int i)
{
   // Renames tab index 0, the only tab this pane adds; for example 12 gives "Search Results / 12
   // Items".
   this.setTitleAt(0,"Search Results / "+i+" Items"); 
}


}
