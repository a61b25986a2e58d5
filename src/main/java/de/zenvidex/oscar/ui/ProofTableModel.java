/*
 * Table model listing keywords or additives that are not yet proofed, as fetched from
 * InfoModuleDB, with an editable Boolean check column beside each name. The type string given at
 * construction ("mainKeywords" or "additiveKeywords") decides which list the constructor and
 * reload fill and which list the accessors read. The values vector runs parallel to the fetched
 * list, with one Boolean per row starting at false, so row i of both refers to the same record.
 * reload refetches the list and resets every check, and getValue lets callers read either the
 * check or the record id of a row.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ProofTableModel extends AbstractTableModel
{
  /**
   * Records fetched for the "mainKeywords" type; stays null while only the additive list has been
   * loaded.
   */
  private Vector mainkeywords;
  private Vector additives;
  /**
   * One Boolean per row, parallel to whichever record list is active; column 0 reads and writes
   * it.
   */
  private Vector values;
  
    private String type;
	private String[] columnNames = { "Proof" , "Name"};
	/**
	 * Row count reported to the table; taken from the fetched list size and left at 0 when the
	 * type matches neither string.
	 */
	int size=0;
	
	
  public ProofTableModel(String stype)
  {
  	super();
  	this.type = stype;
    InfoModuleDB db = InfoModuleDB.getConnection(); 
    // Any other type string fills nothing, so the table has zero rows and values stays null.
    if (stype.equals("mainKeywords"))
     {
       mainkeywords = db.getNotProofedKeywords();
	     size = mainkeywords.size();
	     values = new Vector();
	
	     for (int i=0;i<mainkeywords.size();i++)
	     {
        Boolean b = new Boolean(false);
	     	values.add(b);
	 		Log.message(" MAIN KEYWOR="+((RecordAttribute)mainkeywords.elementAt(i)).getName());
	     }
     } else
     {
     	 if (stype.equals("additiveKeywords"))
     	 	{
     	 		additives = db.getNotProofedAdditives(); 	 		
     	 		size = additives.size();
	     		values = new Vector();

	     		for (int i=0;i<additives.size();i++)
	     		{
        	Boolean b = new Boolean(false);
	     			values.add(b);
			 			Log.message("  ADDITIVE KEYWOR="+((RecordAttribute)additives.elementAt(i)).getName());
	     		}
     		} 
     	}
  }


  public int getColumnCount()
  {

    return 2;
  }

  /**
   * Column 0 gives the row's check flag and column 1 the record's name; any other column, or
   * column 1 with an unknown type, gives a single space.
   */
  public Object getValueAt(int row, int col)
  {
    Object o = " ";
    
    if (col==0)
    	o = (Boolean)values.elementAt(row);
    else
      if (col==1)
      {
      	if (type.equals("mainKeywords"))
      	  o = ((RecordAttribute)mainkeywords.elementAt(row)).getName();
      	else 
      	  if (type.equals("additiveKeywords"))
      	  	o = ((RecordAttribute)additives.elementAt(row)).getName();
      }

    return o;
  }
  
  /**
   * Unlike getValueAt, returns the RecordAttribute itself for column 1 and null for every other
   * column, so callers can reach the whole record.
   */
  public Object getRecAt(int row, int col)
  {
    Object o=null;
    if (col==1)
      {
      	if (type.equals("mainKeywords"))
      	  o = mainkeywords.elementAt(row);
      	else 
      	  if (type.equals("additiveKeywords"))
      	  	o = additives.elementAt(row);
      }
    return o;
  }

  public int getRowCount()
  {
    return size;
  }

  /**
   * Only the check column can be edited; the names are read-only in the table.
   */
  public boolean isCellEditable(int row, int col)
  {
    if (col == 0)
    	return true;
    else
    	return false;
  }

  // resolves a class by name for the cached column classes
  static Class class$(String can)
  {
    try
    {
      return Class.forName(can);
    }
    catch (ClassNotFoundException x)
    {
      // Turns the checked lookup failure into an unchecked error, because getColumnClass cannot
      // throw checked exceptions.
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

  static Class class$java$lang$Boolean;
  static Class class$de$zenvidex$content$infobit$db$record$RecordAttribute;

  /**
   * Column 0 reports Boolean so the table renders a check box; every other column reports
   * RecordAttribute. Each class is looked up on first use and then kept in its static field.
   */
  public Class getColumnClass(int col)
  {
    if (col == 0)
      return (class$java$lang$Boolean == null ? (class$java$lang$Boolean = class$("java.lang.Boolean")) : class$java$lang$Boolean);
    else
      return (class$de$zenvidex$content$infobit$db$record$RecordAttribute == null ? (class$de$zenvidex$content$infobit$db$record$RecordAttribute
          = class$("de.zenvidex.content.infobit.db.record.RecordAttribute")) : class$de$zenvidex$content$infobit$db$record$RecordAttribute);
  }

  public String getColumnName(int col)
  {

  	if (col==0)
		{
		 return "Proof";
		} else
		{
			if (type.equals("mainKeywords"))
     		return "Main Keyword";
     		else
     		if (type.equals("additiveKeywords"))
     		return "Additive";
     	}
     	
     	return "";
  }
   
  /**
   * Column 0 stores the new flag; any other column replaces the record with a new RecordAttribute
   * that keeps the old id and takes the edited text as name, so the id survives a rename. The cell
   * update event then makes the table repaint that cell.
   */
  public void setValueAt(Object obj, int row, int col)
  {
    if (col==0)
      {
      	 	values.setElementAt(obj,row);
	  }
      else
      {
      	if (type.equals("mainKeywords"))      	
	  			mainkeywords.setElementAt(new RecordAttribute(((RecordAttribute)mainkeywords.elementAt(row)).getId(),(String)obj),row);
	  	else
      	  if (type.equals("additiveKeywords"))
			  	additives.setElementAt(new RecordAttribute(((RecordAttribute)additives.elementAt(row)).getId(),(String)obj),row);      	  			
      }
   this.fireTableCellUpdated(row,col);
  }

  /**
   * Refetches the active list and rebuilds values with one false per record, so earlier checks are
   * discarded; fireTableDataChanged then makes the table ask again for the row count and all
   * cells.
   */
  public void reload()
  {
	    InfoModuleDB db = InfoModuleDB.getConnection();	  
		 if (type.equals("mainKeywords"))
		 {
			  mainkeywords = db.getNotProofedKeywords();
			  size = mainkeywords.size();
					
			  values = new Vector();

			  for (Enumeration enu=mainkeywords.elements();enu.hasMoreElements();)
			  {
		    		Boolean b = new Boolean(false);
					values.add(b);
					// The element itself is unused; advancing only keeps the number of flags equal
					// to the number of records.
					enu.nextElement();
			  }
	     } else
		      if (type.equals("additiveKeywords"))
		      	 {
					additives = db.getNotProofedAdditives();
		  		  size = additives.size();
      	 
					values = new Vector();

					for (Enumeration enu=additives.elements();enu.hasMoreElements();)
					{
		    			Boolean b = new Boolean(false);
 						values.add(b);
				 		enu.nextElement();
					}

		      }
    this.fireTableDataChanged();
  }
      
  /**
   * Changes which list the accessors read without refetching, so reload must follow before a list
   * that was never fetched is read.
   */
  public void setType(String numb)
  {
		type = numb;
  }
  
  
  /**
   * Like getValueAt, but column 1 yields the record id as an Integer instead of its name; a column
   * other than 0 or 1 gives a single space.
   */
  public Object getValue(int row, int col)
  {
	Log.message("getValue.type="+type);

  Object o=" ";
    
    if (col==0)
    	o = (Boolean)values.elementAt(row);
    else
      if (col==1)
      	if (type.equals("mainKeywords"))
      	  o =  new Integer(((RecordAttribute)mainkeywords.elementAt(row)).getId());
      	else 
      	  if (type.equals("additiveKeywords"))
      	  	o = new Integer(((RecordAttribute)additives.elementAt(row)).getId());
  
  return o;
  }
}
