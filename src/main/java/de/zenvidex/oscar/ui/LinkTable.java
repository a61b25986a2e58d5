/*
 * Shows the links of one module in a read-only table and lets the user delete a link by
 * double-clicking its row. The table builds its own LinkTableModel from the module. A double click
 * reads the record for the selected row from that model and asks whether to change or delete it.
 * Change only shows a notice; a confirmed delete removes the link through the database connection
 * and reloads the model so the row disappears.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class LinkTable extends JTable {
  private  LinkTableModel model;
  private String t;

  public LinkTable(InfoModule im) {


    Log.notice("linktable key:"+im.getKey().getInfobitPk().getIdInfobit());
    model=new LinkTableModel(im);
    setModel(model);

    // The column is looked up by header name, so this must match the first of the model's column
    // names, or getColumn throws IllegalArgumentException; it is pinned at 80 pixels.
    TableColumn proofColumn = getColumn("LinkId");
    proofColumn.setMinWidth(80);
    proofColumn.setMaxWidth(80);

    setCellSelectionEnabled(false);
    getTableHeader().setReorderingAllowed(false);
    sizeColumnsToFit(3);

      addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {

              if (e.getClickCount() == 2) {
                  JTable theTable = (JTable) e.getSource();
                  LinkTableModel model=(LinkTableModel) theTable.getModel();
                 int selectedRow = theTable.getSelectedRow();

                  RecordInfobitLink rec=model.getRecord(selectedRow);
                  int from=rec.getIdInfobit();
                  int linkId=rec.getIdLink();
                  Object[] options = { "Change", "Delete", "Cancel" };
                  // Returns the index into options: 0 is Change, 1 is Delete, 2 is Cancel. Closing
                  // the dialog gives -1, which matches no branch and does nothing.
                  int n = JOptionPane.showOptionDialog(null,
                          "Edit or delete the Link "+linkId+" ?",
                          "Edit "+linkId,
                          JOptionPane.YES_NO_CANCEL_OPTION,
                          JOptionPane.QUESTION_MESSAGE,
                          null,
                          options,
                          options[2]);
                  if(n==0){
                        JOptionPane.showMessageDialog(null,"function not available !");
                  }
                  else if (n==1){
                      int answer = JOptionPane.showConfirmDialog(null, "This command delete the entry ! Are you sure ?");
                      // The confirm dialog offers Yes, No and Cancel; OK_OPTION has the same value
                      // as YES_OPTION (0), so only Yes deletes.
                      if (answer == JOptionPane.OK_OPTION) {
                         Log.message(rec.getIdLink()+"- delete");
                         InfoModuleDB.getConnection().delLink(rec);
                         // Refetches the links from the database so the deleted row no longer
                         // shows.
                         reload();

                      }
                  }

              }
          }
      });

  }

    public void reload(){
        model.reload();
        this.repaint();
    }

}
