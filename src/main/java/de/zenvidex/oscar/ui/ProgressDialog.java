/*
 * Small non-modal "Progress" dialog owned by the main frame, placed relative to the given
 * component and shown by its constructor; the caller removes it with dispose.
 */
package de.zenvidex.oscar.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProgressDialog extends JDialog {
  
  public ProgressDialog( Component c, String title ) {
    super( MainFrame.getInstance(), title );

    // The window close button does nothing, so only dispose removes the dialog.
    setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout( new BorderLayout() );
    mainPanel.add( new JLabel( "Progress"), BorderLayout.CENTER );
    
    getContentPane().add( mainPanel );
    setModal( false );
    setSize( 300, 50 );
    setLocationRelativeTo( c );
    this.show();
  }
}
