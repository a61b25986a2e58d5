/*
 * Asks the user for a script language and name in a modal dialog. The constructor builds a combo
 * box and text field, then shows the dialog and blocks until OK disposes it, so callers read
 * getLanguage and getName after construction returns.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScriptSaveDialog extends JDialog implements ActionListener {
    private JComboBox langCBox;
    private JTextField name;

    public ScriptSaveDialog() {
        super(MainFrame.getInstance(), "Language-Chooser");
        // Closing the window is ignored, so OK is the only way to dismiss the dialog and let the
        // constructor return.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel inputPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel mainPanel = new JPanel();
        name = new JTextField();
        mainPanel.setLayout(new BorderLayout());
        inputPanel.setLayout(new BorderLayout());

        this.langCBox = new JComboBox(ModuleKey.getLangs());
        JButton OK_Button = new JButton("OK");
        OK_Button.addActionListener(this);

        inputPanel.add(langCBox, BorderLayout.NORTH);
        inputPanel.add(name, BorderLayout.CENTER);
        buttonPanel.add(OK_Button);

        mainPanel.add(inputPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        setModal(true);
        this.setSize(200, 100);
        this.setLocationRelativeTo(MainFrame.getInstance());
        // Being modal, this call returns only once the dialog is disposed.
        show();
    }

    public String getLanguage() {
        String lang = (String) this.langCBox.getSelectedItem();
        return lang;
    }

    /**
     * Overrides Component.getName, returning the typed script name instead of the component name.
     */
    public String getName() {
        return name.getText();
    }


    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand() == "OK") {
            dispose();
        }

    }
}
