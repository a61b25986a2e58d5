/*
 * Shows a modal dialog with a combo box of the languages from ModuleKey.getLangs, drawn by
 * BaseListRenderer, between an optional info label and an OK button. Because the dialog is modal
 * and shown inside the constructor, construction blocks until OK disposes it; the caller then
 * reads the chosen entry with getLanguage.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class LanguageDialog extends JDialog implements ActionListener {
    private JComboBox langCBox;
    public LanguageDialog() {
      // Delegates with an empty info label, so the label above the combo box shows no text.
      this("");
    }

    public LanguageDialog(String info) {
      super(MainFrame.getInstance(), "Language-Chooser");

      // The window's close control does nothing, so OK is the only way out of the modal dialog.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      JPanel inputPanel=new JPanel();
      JPanel buttonPanel=new JPanel();
      JPanel mainPanel=new JPanel();
      mainPanel.setLayout(new BorderLayout());
      Vector langs = ModuleKey.getLangs();
      langCBox=new JComboBox();
      langCBox.setRenderer(new BaseListRenderer());
      for(int i = 0; i < langs.size(); i++) {
        langCBox.addItem((RecordLanguage)langs.elementAt(i));
      }
      JButton OK_Button = new JButton("OK");
      OK_Button.addActionListener(this);
      inputPanel.add(langCBox);
      buttonPanel.add(OK_Button);
      mainPanel.add(new JLabel(info), BorderLayout.NORTH);
      mainPanel.add(inputPanel, BorderLayout.CENTER);
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      getContentPane().add(mainPanel);
      setModal(true);
      setSize(300, 150);
      setLocationRelativeTo(MainFrame.getInstance());
      show();
    } // constructor

    public RecordLanguage getLanguage() {
      // This can still be read after dispose; with an empty language list nothing is selected and
      // this returns null.
      return ((RecordLanguage)langCBox.getSelectedItem());
    }

    public void actionPerformed(ActionEvent ev){
      if (ev.getActionCommand()=="OK"){
        dispose();
      }
    } // actionPerformed

}
