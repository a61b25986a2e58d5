/*
 * Builds and immediately shows a non-modal dialog, owned by the main frame, with a "Progress"
 * label above a scrollable text area.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for progress messages.
 */
public class ProgressMessageDialog
    extends JDialog {

  public ProgressMessageDialog(Component c, String title) {
    super(MainFrame.getInstance(), title);
    // Clicking the window's close button does nothing, so the dialog stays open until code
    // disposes of it.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    getContentPane().setLayout(new BorderLayout());

    getContentPane().add(new JLabel("Progress"), BorderLayout.NORTH);
    JTextArea textField = new JTextArea("hallo");
    JScrollPane sp = new JScrollPane(textField);
    getContentPane().add(sp, BorderLayout.CENTER);

    setModal(false);
    setSize(300, 350);
    setLocationRelativeTo(MainFrame.getInstance());
    // The dialog is shown from inside the constructor; because it is non-modal, this call returns
    // at once instead of blocking the caller.
    setVisible(true);
    setModal(false);
  }

}
