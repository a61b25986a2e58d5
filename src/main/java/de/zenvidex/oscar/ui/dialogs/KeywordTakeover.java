/*
 * Lets the user review offered keywords before adopting them. The constructor fills a list with
 * the given RecordCatchWord records in a non-modal dialog. The delete button removes the selected
 * entry from the list model. OK hands the remaining model to the CatchwordsPanel passed in and
 * disposes the dialog, and Cancel disposes it without handing anything over. The window listener
 * only logs activation and deactivation.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.moduleinfo.CatchwordsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class KeywordTakeover
    extends JDialog
    implements ActionListener, WindowListener {

    /**
     * Receiver of the takeover, set once in the constructor and used only when OK is pressed.
     */
    private CatchwordsPanel catchwordsPanel;
    private JList selectionList;
    private BaseListRenderer renderer = null;
    /**
     * This same model is installed on selectionList, so deletions show at once and the list handed
     * over on OK is the edited one.
     */
    private DefaultListModel modelSelectionList;

    public KeywordTakeover(Vector keywords, String info, CatchwordsPanel catchwordsPanel) {
        super(MainFrame.getInstance(), "Keyword Takeover");
        this.catchwordsPanel = catchwordsPanel;
        addWindowListener(this);

        // Closing through the window frame does nothing, since windowClosing is empty, so the
        // dialog is left only through OK or Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel inputPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel mainPanel = new JPanel();
        renderer = new BaseListRenderer();
        mainPanel.setLayout(new BorderLayout());
        selectionList = new JList();
        selectionList.setCellRenderer(renderer);
        modelSelectionList = new DefaultListModel();

        // Every element is cast to RecordCatchWord, so the vector must hold only such records. An
        // empty vector gives an empty list.
        for (Enumeration en = keywords.elements(); en.hasMoreElements(); ) {
            RecordCatchWord rec = (RecordCatchWord)en.nextElement();
            modelSelectionList.addElement(rec);
        }

        selectionList.setModel(modelSelectionList);

        JScrollPane ssp = new JScrollPane(selectionList);
        ssp.setPreferredSize(new Dimension(330, 230));

        // Create Buttons
        JButton OK_Button = new JButton("OK");
        OK_Button.addActionListener(this);

        JButton cancel_Button = new JButton("Cancel");
        cancel_Button.addActionListener(this);

        //Create buttons with icons
        JButton deleteButton = new JButton(new ImageIcon(Main.imageDir +
            File.separator + "delete.gif"));
        deleteButton.setPreferredSize(new Dimension(35, 30));
        // The icon button has no label to supply a default action command, so it gets "delete"
        // explicitly. OK and Cancel use their labels as commands.
        deleteButton.setActionCommand("delete");
        deleteButton.addActionListener(this);
        deleteButton.setToolTipText("Delete keyword");

        JPanel rightPanel = new JPanel();

        rightPanel.add(deleteButton);

        inputPanel.add(ssp);
        buttonPanel.add(OK_Button);
        buttonPanel.add(cancel_Button);

        // The info argument is used only in this header text, e.g. "Keywords from" followed by the
        // source name.
        mainPanel.add(new JLabel("Keywords from " + info), BorderLayout.NORTH);
        mainPanel.add(inputPanel, BorderLayout.CENTER);
        mainPanel.add(rightPanel, BorderLayout.EAST);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        setModal(false);
        setSize(430, 320);

        setLocationRelativeTo(MainFrame.getInstance());
        show();
    }

    public Vector getWords() {
        Vector v=new Vector();
        return v;
    }

    public void actionPerformed(ActionEvent ev) {

        if (ev.getActionCommand() == "OK") {
            // The whole list model is passed rather than the selection, so every keyword not
            // deleted is taken over.
            catchwordsPanel.addKeywords(selectionList.getModel());
            dispose();
        }

        else if (ev.getActionCommand() == "Cancel") {
            dispose();
        }
        else if (ev.getActionCommand() == "delete") {
            int index=selectionList.getSelectedIndex();
            // With no selection, getSelectedIndex returns -1 and nothing is removed.
            if (index >= 0) {
                modelSelectionList.remove(index);
            }
        }
    }

    public void windowActivated(WindowEvent e) {

        Log.message("windowActivated");

    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {

        Log.message("windowDeactivated");
    }


    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }


}
