/*
 * Builds a modal dialog that asks for the number of the first chapter, a top level and a numbering
 * format ("69" or "3-69"). The constructor shows it and blocks. Pressing OK copies the current
 * choices into fields and disposes the dialog, and the getters then return those stored values.
 * Closing the window without OK leaves the numbers at 0 and the format null.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog for the number of the first chapter and the format of numbering (69 or
 * 3-69).
 */
public class PublishingDialog extends JDialog implements ActionListener {

  private JList numberCBox;
  private JComboBox formats;
  private JList levels;
  private int selectedNumber;
  private int selectedTopLevel;
  private String selectedFormat;

  /**
   * Constructor.
   */
  public PublishingDialog() {
    super(MainFrame.getInstance(), "First Number of Chapter");

    JPanel inputPanel1 = new JPanel();
    JPanel inputPanel2 = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    // Entries 1 to 99 fill indices 0 to 98.
    String[] numbers = new String[100];
    for (int i = 1; i < 100; i++) {
      numbers[i - 1] = "" + i;
    }

    String[] levelnumbers = new String[10];
    for (int i = 1; i < 10; i++) {
      levelnumbers[i - 1] = "" + i;
    }

    String[] f = {
        "69", "3-69"};
    formats = new JComboBox(f);

    numberCBox = new JList(numbers);
    levels = new JList(levelnumbers);
    JScrollPane sp = new JScrollPane(numberCBox);
    JScrollPane sp2 = new JScrollPane(levels);
    // Each list sits in a scroll pane only one row high, so scrolling the list sets the value.
    sp.setPreferredSize(new Dimension(50, 25));
    sp2.setPreferredSize(new Dimension(50, 25));
    JButton OK_Button = new JButton("OK");

    OK_Button.addActionListener(this);
    inputPanel1.add(new JLabel("Number of the first chapter"));
    inputPanel1.add(sp);
    inputPanel1.add(sp2);
    inputPanel2.add(new JLabel("Format of numbering"));
    inputPanel2.add(formats);
    buttonPanel.add(OK_Button);

    mainPanel.add(inputPanel1, BorderLayout.NORTH);
    mainPanel.add(inputPanel2, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(mainPanel);
    setModal(true);
    setSize(300, 150);
    setLocationRelativeTo(MainFrame.getInstance());
    show();
  }

  /**
   * Returns the number of the first chapter.
   *
   * @return int
   */
  public int getNumber() {
    return selectedNumber;
  }

  /**
   * Returns the selected format of numbering (69 or 3-69).
   *
   * @return String
   */
  public String getFormat() {
    return selectedFormat;
  }

  /**
   * Handles ActionEvents.
   *
   * @param ev ActionEvent
   */
  public void actionPerformed(ActionEvent ev) {

    if (ev.getActionCommand() == "OK") {
      // The chapter number is taken from the first visible row, not from a selection. Example: if
      // row "5" is at the top, index 4 plus one gives 5.
      selectedNumber = numberCBox.getFirstVisibleIndex() + 1;
      selectedFormat = (String) formats.getSelectedItem();
      // Unlike the chapter number, the level keeps the zero-based index: with row "3" at the top
      // it stores 2.
      selectedTopLevel = levels.getFirstVisibleIndex();
      dispose();
    }
  }

  /**
   * Returns the zero-based level stored when OK was pressed.
   */
  public int getTopLevel() {
    return selectedTopLevel;
  }

}
