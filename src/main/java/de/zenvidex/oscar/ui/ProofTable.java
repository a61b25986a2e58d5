/*
 * Lists keywords of one type through a ProofTableModel, with a fixed-width "Proof" column.
 * Double-clicking a row offers three choices: change, delete or cancel the word in column 1.
 * Change updates the model cell and calls updateKeyword in the database. Delete first asks for
 * confirmation, then removes the row's attribute record with delCatchword and reloads the model.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ProofTable extends JTable {

  /**
   * Built from the table's type; the double-click handler reads words and records from it by row.
   */
  ProofTableModel model;
  String type;
  
  public ProofTable( String type ) {
    super();

    this.type = type;
    
    model = new ProofTableModel( type );
    setModel( model );
    
    // getColumn throws IllegalArgumentException if the model has no column named "Proof"; equal
    // min and max keep it at 80 pixels.
    TableColumn proofColumn = getColumn( "Proof" );
    proofColumn.setMinWidth( 80 );
    proofColumn.setMaxWidth( 80 );

    setCellSelectionEnabled( false );
    getTableHeader().setReorderingAllowed( false );

    sizeColumnsToFit(3); 
    
    // double click: change or delete the keyword
     addMouseListener(new MouseAdapter () {
        public void mouseClicked(MouseEvent e) {
            JTable theTable = (JTable)e.getSource() ;
            if (e.getClickCount() == 2) {
              // After a double-click the selected row is the one that was clicked; column 1 holds
              // the keyword.
              int selectedRow = theTable.getSelectedRow();
              String word = (String)model.getValueAt(selectedRow,1);
              Object[] options = {
                "Change",
                "Delete",
                "Cancel" };
                    
              int n = JOptionPane.showOptionDialog( null,
                "Edit or delete the word: '"+word+"' ?",
                "Edit '"+word+"'",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[2]);

              // The option index maps to the button order: YES_OPTION (0) is "Change" and
              // NO_OPTION (1) is "Delete"; Cancel or closing the dialog changes nothing.
              if( n == JOptionPane.YES_OPTION ) {
                String input = JOptionPane.showInputDialog( "Replace '"+word+"'" );
                // Cancelling the input dialog returns null and leaves table and database
                // unchanged; an empty string is still written.
                if(input!=null) {
                  model.setValueAt( input, selectedRow, 1 );
                  // write modified word into Database
                  InfoModuleDB db = InfoModuleDB.getConnection();
                  // Passes the old word, the new word and the type this table was built with.
                  db.updateKeyword( word, input, ProofTable.this.type );
                }
              }
              else if( n == JOptionPane.NO_OPTION ) {
                int answer = JOptionPane.showConfirmDialog( null,
                             "This command delete entries in all infobits where this keyword occurs ! Are you sure ?" );
                if( answer == JOptionPane.YES_OPTION ) {
                  // The record is taken from the model by row, and the reload afterwards removes
                  // the deleted keyword from the table.
                  RecordAttribute rec = (RecordAttribute)model.getRecAt(selectedRow, 1);
                  Log.message( rec.getId()+"-"+rec.getName() );
                  InfoModuleDB.getConnection().delCatchword(rec);
                  reload();
                }
              }
            }
          }
    });
  }

  public void reload() {
    model.reload();
  }
}
