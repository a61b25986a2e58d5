/*
 * Shows the program's HTML help in a non-modal dialog. The constructor loads doc/index.html from
 * the working directory into an editor pane, places it above an OK button and shows itself. The
 * button's action event disposes the dialog.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Help extends JDialog implements ActionListener {

    private JEditorPane textArea;
    private JScrollPane sp;

    public Help(Frame parent) {
        super(parent, "Help", false);
        getContentPane().setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();

        textArea = new JEditorPane();
        JScrollPane scr = new JScrollPane(textArea);
        String homeDir=System.getProperty("user.dir");

        try {
            // The URL is built from the user.dir property, so a working directory of /opt/app
            // gives file:/opt/app/doc/index.html. A load failure is passed to Error with the
            // exception text, and the dialog is still built and shown.
            textArea.setPage("file:"+homeDir+File.separator+"doc"+File.separator+"index.html");

        }
        catch (Exception e) {
            new Error(MainFrame.getInstance(),"Helploading Error",e.toString());
        }
        JButton OK_Button = new JButton("OK");
        OK_Button.addActionListener(this);
        buttonPanel.add(OK_Button);

        getContentPane().add(scr, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setSize(600, 500);

        setLocationRelativeTo(MainFrame.getInstance());
        show();
    }

    public void actionPerformed(ActionEvent ev) {

        // A button's action command defaults to its label, so "OK" identifies the button.
        if (ev.getActionCommand() == "OK") {
            dispose();
        }
    }
}
