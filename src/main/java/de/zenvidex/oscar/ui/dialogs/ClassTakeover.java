/*
 * Non-modal dialog that lists, for each classification type of a module's infobit, the values the
 * classes manager reports for that type, one scrollable list per type. Clicking a value removes it
 * from that type's vector, so the lists shrink to what the user keeps. On OK the remaining vectors
 * are handed to the using panel type by type, paired with the type ids by index; Cancel discards
 * them. The database connection is opened only for loading and closed before the dialog appears.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.managers.InfobitClassesManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.moduleinfo.UsingPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClassTakeover extends JDialog implements ActionListener, WindowListener {

    private UsingPanel usingPanel;

    /**
     * One value vector per class type, in the same order as infClsTypes; actionPerformed relies on
     * index i of both lists describing the same type.
     */
    Vector values = new Vector();
    Vector infClsTypes = null;

    public ClassTakeover(InfoModule im, UsingPanel usingPanel) {
        super(MainFrame.getInstance(), "Classification Takeover");


        this.usingPanel = usingPanel;
        this.addWindowListener(this);
        // With the empty windowClosing, the close box does nothing, so only OK or Cancel close the
        // dialog.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel buttonPanel = new JPanel();
        JPanel mainPanel = new JPanel();

        mainPanel.setLayout(new BorderLayout());

        JButton OK_Button = new JButton("OK");
        OK_Button.addActionListener(this);

        JButton cancel_Button = new JButton("Cancel");
        cancel_Button.addActionListener(this);

        JPanel inputPanel = new JPanel();

        InfoModuleDB db;
        db = InfoModuleDB.getConnection();
        InfobitClassesManager clsMng = new InfobitClassesManager(db.getFactory());
        clsMng.setPkInfobit(im.getInfobitPk());

        infClsTypes = clsMng.getClassTypes();
        values.removeAllElements();

        // One grid row per type; with no types the grid is created with 0 rows, which GridLayout
        // allows, and only the heading and buttons show.
        inputPanel.setLayout(new GridLayout(infClsTypes.size(), 1));


        Log.message("ClassTakeover " + infClsTypes.size());

        int sz = infClsTypes.size();
        // Private copy of the type list, so the later indexing in actionPerformed uses this
        // snapshot.
        infClsTypes = new Vector(infClsTypes);
        for (int i = 0; i < sz; i++) {

            RecordAttribute att = (RecordAttribute) infClsTypes.elementAt(i);
            Log.message("ClassTakeover.init: type= " + att.getName());

            // The same vector is shown in the list, edited by its listener and stored in values,
            // so removals made by clicking are what OK passes on.
            Vector t = new Vector(clsMng.getAddedInfClass(att.getId()));

            Log.message("ClassTakeover.init: values= " + t.size());

            JList bg = new JList();
            bg.setCellRenderer(new BaseListRenderer());
            bg.setListData(t);
            bg.addListSelectionListener(new TargetListListener(t));

            javax.swing.JScrollPane sp = new javax.swing.JScrollPane(bg);
            sp.setPreferredSize(new java.awt.Dimension(100, 200));

            inputPanel.add(sp);

            values.addElement(t);
        }

        db.close();

        buttonPanel.add(OK_Button);
        buttonPanel.add(cancel_Button);

        String info = im.getKey().getKeyString();

        mainPanel.add(new JLabel("Classification from " + info), BorderLayout.NORTH);

        mainPanel.add(inputPanel, BorderLayout.CENTER);



        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);
        // Non-modal: show returns at once and the caller carries on while the user edits.
        setModal(false);

        setSize(210, 650);
        setLocationRelativeTo(MainFrame.getInstance());


        show();
    }

    public Vector getWords() {
        return new Vector();
    }

    public void actionPerformed(ActionEvent ev) {
        // Example: types with ids 3 and 7 lead to addValues(3, values left for the first type) and
        // then addValues(7, values left for the second).
        if (ev.getActionCommand().equals("OK")) {

            int clstype = 0;
            for (int i = 0; i < values.size(); i++) {
                Log.message("ClassTakeover.actionPerformed:i:" + i);
                Vector vec = (Vector) values.elementAt(i);
                clstype = ((RecordAttribute) infClsTypes.elementAt(i)).getId();

                usingPanel.addValues(clstype, vec);
            }


            dispose();
        } else if (ev.getActionCommand() == "Cancel") {
            dispose();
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


    class TargetListListener implements ListSelectionListener {
        private Vector values;

        public TargetListListener(Vector valueList) {
            this.values = valueList;
        }

        /**
         * setListData clears the selection and fires this method again with no selected value,
         * which the null check ignores.
         */
        public void valueChanged(ListSelectionEvent e) {
            JList list = (JList) e.getSource();
            Object value = list.getSelectedValue();

            if (value != null) {
                values.remove(value);
                list.setListData(values);
            }
        }
    }
}
