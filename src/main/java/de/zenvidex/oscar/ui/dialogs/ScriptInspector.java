/*
 * Shows the given text in a modal dialog with a scrollable text area and an OK button that
 * disposes it. The constructor blocks until the dialog closes, and the dialog has neither owner
 * nor title.
 */
package de.zenvidex.oscar.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ScriptInspector extends JDialog implements ActionListener{

  public ScriptInspector(String text) {
    setModal(true);
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    JButton OK_Button = new JButton("OK");
    OK_Button.addActionListener(this);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(OK_Button);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    // The text area is editable, but edits are never read back.
    JTextArea textArea = new JTextArea(text);
    JScrollPane sp = new JScrollPane(textArea);
    mainPanel.add(sp, BorderLayout.CENTER);
    getContentPane().add(mainPanel);

    setSize(400, 500);
    show();
  }

  /**
   * Handles ActionEvents of the Buttons.
   *
   * @param ev ActionEvent
   */
  public void actionPerformed(ActionEvent ev) {

    // The button label "OK" is its action command.
    if (ev.getActionCommand() == "OK") {
      dispose();
    }
  }
}
