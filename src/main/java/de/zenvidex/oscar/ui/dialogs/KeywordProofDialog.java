/*
 * Lets the user mark keywords as proofed. Two ProofTables, for main and additive keywords, sit
 * side by side in a modal dialog. Submit writes the id of every checked row to InfoModuleDB and
 * reloads both tables. Close refreshes the CatchwordsPanel keyword list and then disposes the
 * dialog.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ProofTable;
import de.zenvidex.oscar.ui.ProofTableModel;
import de.zenvidex.oscar.ui.panels.moduleinfo.CatchwordsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class KeywordProofDialog
    extends JDialog
    implements ActionListener {

    /**
     * Left table, built for the mainKeywords name that Submit also passes to the database for its
     * rows.
     */
    private ProofTable table1;
    private ProofTable table2;


    public KeywordProofDialog() {
        super(MainFrame.getInstance(), "Keyword-Proof-Dialog");

        // Create Buttons
        JButton submit_Button = new JButton("Submit");
        submit_Button.addActionListener(this);

        JButton close_Button = new JButton("Close");
        close_Button.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        JPanel mainPanel = new JPanel();
        buttonPanel.add(submit_Button);
        buttonPanel.add(close_Button);
        mainPanel.setLayout(new BorderLayout());
        JScrollPane jScrollPane1 = new JScrollPane();

        table1 = new ProofTable("mainKeywords");

        jScrollPane1.getViewport().add(table1, null);
        jScrollPane1.setPreferredSize(new Dimension(350, 300));

        JScrollPane jScrollPane2 = new JScrollPane();

        table2 = new ProofTable("additiveKeywords");

        jScrollPane2.getViewport().add(table2, null);
        jScrollPane2.setPreferredSize(new Dimension(350, 300));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            jScrollPane1, jScrollPane2);

        mainPanel.add(new JLabel(""), BorderLayout.NORTH);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        // Because the dialog is modal, the show call at the end of the constructor blocks until
        // the dialog is closed, so the constructor returns only after that.
        setModal(true);
        setSize(800, 300);

        setLocationRelativeTo(MainFrame.getInstance());
        show();
    }

    public void actionPerformed(ActionEvent ev) {

        // Only Close pushes proofed changes back into the catchwords panel. Submit writes to the
        // database but does not refresh that panel.
        if (ev.getActionCommand() == "Close") {
            CatchwordsPanel cwp = CatchwordsPanel.getInstance();
            cwp.reloadKeywords();
            dispose();
        }

        else if (ev.getActionCommand() == "Submit") {
            InfoModuleDB db = InfoModuleDB.getConnection();
            ProofTableModel model1 = (ProofTableModel)table1.getModel();
            // Column 0 holds each row's check box value, and column 1, read through the model's
            // getValue, holds the keyword id. Only rows whose box is true are sent. For example,
            // checked rows with ids 4 and 9 give two proofedKeyword calls for mainKeywords.
            for (int i = 0; i < model1.getRowCount(); i++) {
                Boolean proof = (Boolean)model1.getValueAt(i, 0);
                boolean p = proof.booleanValue();
                if (p == true) {
                    int id = ( (Integer)model1.getValue(i, 1)).intValue();
                    //set proofed to true for this id
                    db.proofedKeyword(id, "mainKeywords");
                }
            }

            // Same pass for the right table, with the additiveKeywords name so its ids go to the
            // other keyword set.
            ProofTableModel model2 = (ProofTableModel)table2.getModel();
            for (int i = 0; i < model2.getRowCount(); i++) {
                Boolean proof = (Boolean)model2.getValueAt(i, 0);
                boolean p = proof.booleanValue();
                if (p == true) {
                    int id = ( (Integer)model2.getValue(i, 1)).intValue();
                    //set proofed to true for this id
                    db.proofedKeyword(id, "additiveKeywords");
                }
            }

            // Reloading after the writes re-reads both tables, so rows just proofed show their new
            // state. The dialog stays open for further passes.
            table1.reload();
            table2.reload();
            table1.repaint();
            table2.repaint();
        }
    }
}
