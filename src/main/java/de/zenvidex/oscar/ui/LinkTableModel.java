/*
 * Supplies the rows of the link table for one module from a Vector of Link objects fetched from
 * the database. Each row shows the link id, the short key of the source if it is a script, and the
 * short key of the target. The links are read once when the model is built and again on each
 * reload, which replaces the Vector and fires a structure change so the table rebuilds. Every cell
 * is a read-only string, and getRecord gives the link record behind a row.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.Link;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LinkTableModel extends AbstractTableModel {

  private Vector links;
  private InfoModule script;
  private String[] columnNames={"LinkId", "Script","Infobit"};
  /**
   * Holds the count from the last load; getRowCount reads the Vector directly instead.
   */
  int size=0;

  public LinkTableModel(InfoModule im) {

      Log.notice("tablemodel key:"+im.getKey().getInfobitPk().getIdInfobit());

      InfoModuleDB db=InfoModuleDB.getConnection();

      script=im;
      links=db.getLinks(im);
      size=links.size();
      //TODO notwendig?????
      Log.notice("tablemodel"+size);
      for(int i=0;i<links.size();i++){
          Link link=(Link)links.elementAt(i);
          RecordInfobitLink rec= link.getRec();
          Log.notice("link:"+rec.getIdLink()+rec.getPkFromInfobit().getIdInfobit()+rec.getPkToInfobit().getIdInfobit());
      }

  }

  public int getColumnCount() {
    return 3;
  }

  public Object getValueAt(int row, int column) {

    Object obj = " ";

      Link link=(Link)links.elementAt(row);

      RecordInfobitLink rec=link.getRec();

      // Column 0 is the link id as text, so 42 becomes "42".
      if (column == 0 ) obj = new String("")+rec.getIdLink();
      else if (column == 1) {
          // Column 1 shows the source key only when that key is a script; otherwise the cell is
          // empty.
          ModuleKey k=new ModuleKey(rec.getPkFromInfobit());
          // if of Script give name
          if(k.isScript())obj=k.getShortKeyString();
          else obj="";    //TODO others names???
      }
      else if (column == 2){
             ModuleKey k=new ModuleKey(rec.getPkToInfobit());
             obj=k.getShortKeyString();
      }

    return obj;
  }


  public int getRowCount() { return links.size(); }

  public boolean isCellEditable(int row, int column) {
     return false;

  }

  static Class stringClass;
  public Class getColumnClass(int column) {

    // The String class is looked up once and cached in a static field shared by all models, so
    // every column reports String.
    return (stringClass == null ?
          (stringClass = classForName("java.lang.String")) : stringClass);

  }

  public String getColumnName(int column) {
       return columnNames[column];
  }



  /**
   * Left empty: isCellEditable returns false for every cell, so the table starts no edits that
   * would call it.
   */
  public void setValueAt(Object value, int row, int column) {

  }

   public void reload(){

       InfoModuleDB db=InfoModuleDB.getConnection();
       links=db.getLinks(script);
       size=links.size();

       Log.notice("links sind:"+size);
       for(int i=0;i<links.size();i++){
         Link link=(Link)links.elementAt(i);
         RecordInfobitLink rec= link.getRec();
         Log.notice("link:"+rec.getIdLink()+rec.getPkFromInfobit().getIdInfobit()+rec.getPkToInfobit().getIdInfobit());
     }
       // A structure change rather than a data change, so JTable recreates its columns from the
       // model as well as its rows.
       this.fireTableStructureChanged();
   }

    public RecordInfobitLink getRecord(int i){

        Link link=(Link)links.elementAt(i);

        RecordInfobitLink rec=link.getRec();

        return rec;
    }

  static  Class classForName(String className) {
     try {
      return Class.forName(className);
     } catch (ClassNotFoundException e) {
      // A missing String class cannot be recovered from, so it is turned into an Error.
      throw new NoClassDefFoundError(e.getMessage());
     }
  }


}
