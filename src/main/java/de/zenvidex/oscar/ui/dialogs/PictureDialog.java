/*
 * Builds a modal dialog that asks for a picture caption, a language and a category path. The
 * constructor blocks until OK or Cancel disposes the dialog. The caller then checks isOKPressed
 * and reads the values through the getters, which query the widgets directly. The window's close
 * button is disabled, so only these two buttons end the dialog.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Category;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for input of caption and picture-info.
 */
public class PictureDialog extends JDialog implements ActionListener {

  private JComboBox langCBox;
  private JTextField captionText;
  /**
   * Set only by OK. It stays false after Cancel, so callers can tell the two apart.
   */
  private boolean okPressed = false;
  private PathComboBox modulePath;

  /**
   * Constructor.
   */
  public PictureDialog() {
    this("");
  }

  /**
   * @param info String
   */
  public PictureDialog(String info) {
    super(MainFrame.getInstance(), "Picture-Dialog for " + info);

    getContentPane().setLayout(new BorderLayout());

    // Closing the window does nothing; OK or Cancel must be used.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    JPanel inputPanel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    inputPanel.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();

    JPanel buttonPanel = new JPanel();
    // The language list comes from ModuleKey, and getLanguage expects its items to be language
    // records.
    langCBox = new JComboBox(ModuleKey.getLangs());
    JButton OK_Button = new JButton("OK");
    OK_Button.addActionListener(this);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);

    captionText = new JTextField(30);
    // No listener is passed to this combo box.
    modulePath = new PathComboBox(null);

    gbc.anchor = GridBagConstraints.NORTHWEST;
    Insets insets = new Insets(3, 3, 3, 3);
    gbc.insets = insets;
    // Each label takes one cell, and REMAINDER makes the field after it end the row, giving three
    // label/field rows.
    gbc.gridwidth = 1;
    inputPanel.add(new JLabel("caption:"), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    inputPanel.add(captionText, gbc);
    gbc.gridwidth = 1;
    inputPanel.add(new JLabel("Language:"), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    inputPanel.add(langCBox, gbc);
    gbc.gridwidth = 1;
    inputPanel.add(new JLabel("Path:"), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    inputPanel.add(modulePath, gbc);

    buttonPanel.add(OK_Button);
    buttonPanel.add(cancelButton);

    getContentPane().add(inputPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    setModal(true);
    setSize(450, 200);
    setLocationRelativeTo(MainFrame.getInstance());
    show();
  }

  public String getLanguage() {
    // Casts the selected item to a language record and returns its name. A null selection or an
    // item of another type fails here.
    String lang = ((de.zenvidex.content.infobit.db.record.RecordLanguage) langCBox.getSelectedItem()).getName();
    return lang;
  }

  /**
   * Returns the caption.
   *
   * @return String
   */
  public String getCaption() {
    String caption = captionText.getText();
    return caption;
  }

  /**
   * Returns the selected path.
   *
   * @return String
   */
  public String getPath() {
    // Returns the shortcut of the selected category; the selected item must be a Category.
    String path = ( (Category) modulePath.getSelectedItem()).getShortCut();
    return path;
  }

  /**
   * Handles ActionEvents of the Buttons.
   *
   * @param ev ActionEvent
   */
  public void actionPerformed(ActionEvent ev) {

    // The button labels serve as action commands, since none are set explicitly.
    if (ev.getActionCommand() == "OK") {
      okPressed = true;
      dispose();
    } else if (ev.getActionCommand() == "Cancel") {
      dispose();
    }
  }

  /**
   * Returns true, if the OK-Button was pressed.
   *
   * @return boolean
   */
  public boolean isOKPressed() {
    return okPressed;
  }

}
