/*
 * Builds a free-standing window that sends typed SQL text to the database and shows the returned
 * text. Each press of "execute" fetches the connection from InfoModuleDB and passes the whole
 * input, trimmed, to executeSQL. Statements that look like data changes need a confirmation first.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SQL
    extends JFrame implements ActionListener {
  private JTextArea input;
  private JTextArea output;
  private JButton execute;

  public SQL() {
    super("SQL-Interface");

    // The adapter adds no behaviour; closing falls back to the frame's default close operation.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e){
      }
    });

    Image img = getToolkit().getImage(Main.prgLogoIcon);
    // Waits until the logo image is fully loaded before using it as the window icon. An
    // interruption is ignored, and the icon is set anyway.
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(img, 0);
    try {
      mt.waitForAll();
    }
    catch (InterruptedException e) {
    }
    // setup Icon:
    setIconImage(img);

    JPanel gesamtPanel = (JPanel) this.getContentPane();
    gesamtPanel.setLayout(new BorderLayout());

    execute = new JButton("execute");
    execute.addActionListener(this);

    input = new JTextArea();
    output = new JTextArea();

    JScrollPane sp_input = new JScrollPane(input);
    JScrollPane sp_output = new JScrollPane(output);

    // Input at the top, result in the middle, execute button at the bottom.
    gesamtPanel.add(sp_input, BorderLayout.NORTH);
    gesamtPanel.add(sp_output, BorderLayout.CENTER);
    gesamtPanel.add(execute, BorderLayout.SOUTH);

    setSize(400, 300);
    setVisible(true);
  }

  /**
   * Executes the entered SQL statement and shows the result. Statements that
   * modify data have to be confirmed first.
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    String result = "";
    InfoModuleDB db = InfoModuleDB.getConnection();
    String sqlStatement = input.getText().trim();
    // The check is a substring match on the lowercase words insert, delete, drop and update. Any
    // statement containing one of them asks first, even if the word is only part of a name.
    if (sqlStatement.indexOf("insert") > -1 |
        sqlStatement.indexOf("delete") > -1 |
        sqlStatement.indexOf("drop") > -1 |
        sqlStatement.indexOf("update") > -1) {
      int answer = JOptionPane.showConfirmDialog(
          this,
          "This modifies some data",
          "Are you sure ?",
          JOptionPane.YES_NO_OPTION);
      // If the user declines, result stays empty and the output area is cleared.
      if (answer == JOptionPane.YES_OPTION) {
        result = db.executeSQL(sqlStatement);
      }
    }
    else {
      result = db.executeSQL(sqlStatement);
    }
    // Replaces the previous output with this statement's result.
    output.setText(result);
  }

}
