/*
 * A Swing panel for choosing a script and then one of that script's modules, to create or update
 * an infobit link from the script being edited. Typing in the name field narrows the left list to
 * scripts whose names start with that text. Selecting a script fills the center list with its
 * modules, filtered by the type combo box. Selecting a module enables Insert, which stores the
 * link through InfoModuleDB and, for a new link, inserts tagged markup at the caret of
 * ModuleEditor or InnerPanel. The list of all scripts is cached in a static field shared by every
 * panel and reloaded only when the database's script count changes.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.ProgressDialog;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.TypeComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InfoModuleLinkPanel
    extends JPanel
    implements ActionListener, ItemListener {
    private JList selectionList;
    private JList selectionListScripts;
    /**
     * Key of the module chosen in the center list; set by Insert and cleared by Cancel.
     */
    private ModuleKey selectedKey;

    /**
     * Key of the chosen script, or null if no script was selected when Insert was pressed.
     */
    private ModuleKey selectedScript;
    private JButton insert_Button;
    /**
     * Mandatory maps to kind 0 in getKind and to the tag "sm"; Optional maps to kind 1 and "so".
     */
    private JRadioButton mButton;
    private JRadioButton oButton;

    /**
     * the type of the new infomodul
     */
    private TypeComboBox typeOfIM;

    /**
     * All scripts from the database
     */

    private static Vector allScripts;

    private JTextField nameField;
    private JLabel nameLabel;

    /**
     * Script being edited: its infobit pk is the source of every link stored here, and its key
     * picks which script is preselected on the left.
     */
    private Script script;

    /**
     * true if the caller is the ModuleEditor, false if it is the InnerPanel
     */
    private boolean editor;

    /**
     * shows if a linkEditDialog is called. 0 if a new link will inserted, or
     * else the id of the link to edit.
     */
    private int editLinkId;

    /**
     * true if a modal Dialog called this panel
     */
    private boolean modal;

    /**
     * The parameters e, eli and mo fill editor, editLinkId and modal. Construction order matters
     * because the name field listener and the list listeners call back into updateScriptList and
     * updateIMList while the panel is still being built.
     */
    public InfoModuleLinkPanel(Script script, boolean e,
                               int eli, boolean mo) {
            this.script=script;
            editor=e;
            modal=mo;
            editLinkId=eli;
        InfoModuleDB db = InfoModuleDB.getConnection();

        selectionListScripts = new JList();
        selectionList = new JList();
        // The search asks for modules whose attribute 1 equals the "SC" info type, and that result
        // is the script list.
        Vector searchExpressions = new Vector();
        SearchExpression ex = new SearchExpression();
        ex.attribute = 1;
        ex.value = db.getInfTypeByName("SC");
        searchExpressions.add(ex);
        int amountOfScripts = db.getAmountOfScripts();
            Log.message(" S C R I P T  A M O U N T="+amountOfScripts);



        // Only the count is compared: for example, 10 cached scripts against 11 in the database
        // causes a reload, while equal counts reuse the cache. The progress dialog stays open only
        // during the search.
        if (allScripts == null || allScripts.size() != amountOfScripts) {
            ProgressDialog d = new ProgressDialog(MainFrame.getInstance(),
                "searching scripts...");

            allScripts = db.searchModules(searchExpressions,true,false);
            Log.message("SEARH MODULES zize="+allScripts.size());


            d.dispose();
        }

        JPanel mainPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel searchPanel = new JPanel();

        nameField = new JTextField(15);
        nameField.getDocument().
            addDocumentListener(new NameDocumentListener());
        // The document listener is already attached, so setting the text here runs
        // updateScriptList. The script list's selection listener is added later, so no module list
        // is built yet.
        nameField.setText(script.getName());

        nameLabel = new JLabel("Name:");

        searchPanel.add(nameLabel);
        searchPanel.add(nameField);

        setLayout(new BorderLayout());

        selectionList.setCellRenderer(
            new ModuleListCellRenderer(this));
        selectionList.addListSelectionListener(new SelectionListListener());

        selectionListScripts.setCellRenderer(
            new ModuleListCellRenderer(this));
        selectionListScripts.
            addListSelectionListener(new SelectionListListenerScripts());

        JScrollPane ssp = new JScrollPane(selectionList);
        ssp.setPreferredSize(new Dimension(200, 230));

        JScrollPane ssp1 = new JScrollPane(selectionListScripts);
        ssp1.setPreferredSize(new Dimension(200, 230));

        // Buttons
        insert_Button = new JButton("Insert");
        insert_Button.addActionListener(this);
        insert_Button.setEnabled(false);

        // ComboBox for selection of the infomodultype
        typeOfIM = new TypeComboBox();
        typeOfIM.setEnabled(true);
        // Asks the combo to drop its "SC" and "LI" entries. The item listener is added only after
        // this, so these edits do not call updateIMList.
        typeOfIM.removeItem("SC");
        typeOfIM.removeItem("LI");
        typeOfIM.addItemListener(this);

        // The script list's selection listener and typeOfIM both exist at this point, so the
        // first-row selection in updateScriptList can trigger updateIMList and fill the module
        // list.
        updateScriptList(nameField.getText());


        //Select this script for setting the link

        ListModel m = selectionListScripts.getModel();
        String keyStr=script.getIM().getKey().getShortKeyString();

        // Selects the entry whose short key matches the edited script, scrolling it into view. If
        // several match, the last one stays selected; if none match, the first-row selection from
        // updateScriptList remains.
        for (int i = 0; i < m.getSize(); i++) {
            InfoModule imm = (InfoModule)m.getElementAt(i);
            if(imm.getKey().getShortKeyString().equals(keyStr)) {
                selectionListScripts.setSelectedValue(imm,true);
            }
        }



        searchPanel.add(typeOfIM);

        mButton = new JRadioButton("Mandatory");
        oButton = new JRadioButton("Optional");
        ButtonGroup group = new ButtonGroup();
        group.add(mButton);
        group.add(oButton);

        mButton.setSelected(false);
        // Optional is preselected, so getKind returns 1 unless the user switches to Mandatory.
        oButton.setSelected(true);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridLayout(4, 1));
        rightPanel.add(mButton);
        rightPanel.add(oButton);

        buttonPanel.add(insert_Button);

        // Add buttons and selectionList to the panel.
        add(searchPanel, BorderLayout.NORTH);
        // Modules fill the center, with the script list to their left and the radio buttons to
        // their right.
        add(ssp, BorderLayout.CENTER);
        add(ssp1, BorderLayout.WEST);

        add(rightPanel, BorderLayout.EAST);
        add(buttonPanel, BorderLayout.SOUTH);
        setSize(500, 340);


    }

    public ModuleKey getSelectedKey() {
        return selectedKey;
    }

    public ModuleKey getSelectedScript() {
        return selectedScript;
    }


    /**
     * Insert is enabled only while a module is selected, so the center list's selected value is
     * expected to be present here.
     */
    public void actionPerformed(ActionEvent ev) {

        if (ev.getActionCommand() == "Insert") {
            InfoModule im = (InfoModule)selectionList.getSelectedValue();
            selectedKey = im.getKey();
            InfoModule script = (InfoModule)selectionListScripts.
                getSelectedValue();
            if (script != null) {
                selectedScript = script.getKey();
            }
            else {
                selectedScript = null;
            }

        InfoModuleDB db=InfoModuleDB.getConnection();
            // An editLinkId of 0 means a new link: a link record is created and its id is written
            // into markup at the caret.
            if (editLinkId==0) {    // ==> make a infobitlink
                RecordInfobitLink link = db.getNewRecordInfobitLink(this.script.getIM().getKey().
                    getInfobitPk(),
                    selectedScript,
                    selectedKey);
                String target = null;
                if (link != null) {
                    target = "" + link.getIdLink();
                }

                // Kind 0 becomes "sm" and kind 1 becomes "so". For example, an optional link with
                // id 42 produces <so><a linkid="42"></a></so>.
                int kindOfLink = getKind();
                String kindString = "";
                if (kindOfLink == 0) {
                    kindString = "sm";
                }
                else if (kindOfLink == 1) {
                    kindString = "so";
                }
                else {
                    kindString = "sl";
                }

                String insertString= "<" + kindString + "><a linkid=\"" + target +
                    "\"></a></" + kindString + ">";

                Log.notice("action InfoModuleLinkPanel");
                // If no link record came back, no markup is inserted. The editor flag decides
                // whether the text goes into ModuleEditor or into InnerPanel's caption text.
                if (target != null) {
                    Log.notice("target isnt null");
                    if (editor) {
                        ModuleEditor ed=ModuleEditor.getInstance();
                        ed.insert(insertString,ed.getCaretPosition());
                    }
                    else {
                        Log.notice("insert into InnerPanel");
                        InnerPanel ip=InnerPanel.getInstance();
                        ip.captionText.insert(insertString,ip.captionText.getCaretPosition());
                    }
                }
            }
            else {  // ==> store the link under the existing link id
                // In edit mode the link is stored under the existing id, and no markup is
                // inserted.
                db.getNewRecordInfobitLinkWithExistId(this.script.getIM().getKey().getInfobitPk(),
                                                      selectedScript,
                                                      selectedKey,
                                                      this.editLinkId);
            }

            // Only a panel opened from a modal dialog closes the dialog held in
            // LinkChoice.instance.
            if (modal)
                 LinkChoice.instance.dispose();

        }
        else if (ev.getActionCommand() == "Cancel") {
            // Clearing both keys makes getSelectedKey and getSelectedScript return null after a
            // cancel.
            selectedKey = null;
            selectedScript = null;
        }
    }

    /**
     * A single JLabel is reused to paint every cell of both lists. It is opaque so that the
     * selection background colours actually show.
     */
    static class ModuleListCellRenderer
        extends JLabel
        implements ListCellRenderer {
        private final InfoModuleLinkPanel owner;

        public ModuleListCellRenderer(InfoModuleLinkPanel owner) {
            this.owner = owner;
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

            setFont(new Font("Courier", Font.PLAIN, 12));
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            }
            else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }
            InfoModule im = (InfoModule)value;
            Log.message("CellRenderer ID Infobit" + im.getKey().getInfobitPk().getIdInfobit());

            // Expose data is loaded from the database each time a cell is painted, before the
            // completeness flags and names are read.
            im.getExposeFromDB();
            im.getExposeAtrFromDB();
            String completeString = "";
            // Builds three 3-character columns, each blank when complete, or " I ", " K " and " C
            // " when not. For example, complete inner data but incomplete catchwords and classes
            // gives "    K  C ".
            if (im.isInnerComplete())
                completeString = "   ";
            else
                completeString = " I ";

            if (im.isCatchwordsComplete())
                completeString += "   ";
            else
                completeString += " K ";

            if (im.isClassComplete())
                completeString += "   ";
            else
                completeString += " C ";

            // The first matching test picks the icon, and the document icon is the fallback.
            if (im.isPicture()) {
                setIcon(new ImageIcon(Main.pictureIcon));
            }
            else if (im.isPicBundle()) {
                setIcon(new ImageIcon(Main.pictureBundleIcon));
            }
            else if (im.isScript())
                setIcon(new ImageIcon(Main.scriptIcon));
            else if (im.isAnimation())
                setIcon(new ImageIcon(Main.animationIcon));
            else if (im.isTable()) {
                setIcon(new ImageIcon(Main.tableIcon));
            }
            else if (im.isVideo())
                setIcon(new ImageIcon(Main.filmIcon));
            else
                setIcon(new ImageIcon(Main.documentIcon));

            im.getModuleDate();
            String name = "";
            // Script names are padded with spaces and cut to 25 characters so the columns line up.
            // "Intro" gets 20 trailing spaces, and longer names are truncated.
            if (im.isScript())
                name = (im.getNameOfModule() + "                         ").
                    substring(0, 25);
            else
                name = im.getNameOfModule();

            String description = im.getDescription();
            im.getLanguage();

            // Pictures and picture bundles show their caption instead of their description. A null
            // or blank result falls back to the module's short key string.
            if ( (im.isPicture()) | (im.isPicBundle())) {
                description = im.getCaption();
            }
            if (description == null || description.trim().length() < 1)
                description = im.getKey().getShortKeyString();

            // Scripts show name, flags and description; text and picture modules show only the
            // description; everything else shows name and description.
            if (im.isScript())
                setText(name + " " + completeString + " " + description);
            else if (im.isText())
                setText(description);
            else if (im.isPicture())
                setText(description);
            else
                setText(name + " " + description);

            return this;
        }
    }

    class SelectionListListener
        implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Ignoring adjusting events means the button state changes only once a selection has
            // settled.
            if (e.getValueIsAdjusting() == true) { // The mouse button has not yet been released
                return;
            }
            JList theList = (JList)e.getSource();
            if (theList.isSelectionEmpty()) { // No selection, disable insert button.
                insert_Button.setEnabled(false);
            }
            else { // Selection, enable the insert button.
                insert_Button.setEnabled(true);
            }
        }
    }

    class SelectionListListenerScripts
        implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting() == true) { // The mouse button has not yet been released
                return;
            }
            JList theList = (JList)e.getSource();
            // An empty script selection leaves the previous module list as it is.
            if (! (theList.isSelectionEmpty())) {
                updateIMList();
            }
        }
    }

    /**
     * Loads the selected script's content, wraps it in a Script, and lists the modules of its
     * items. Nothing changes if no script is selected.
     */
    private void updateIMList() {
        InfoModuleDB db = InfoModuleDB.getConnection();

        //Ueberpruefe ob im Type selektiert wurde oder nicht
        boolean typeSelection = false;

        // Scripts sollen nicht dargestellt werden

        InfoModule im = (InfoModule)selectionListScripts.getSelectedValue();
        if (im == null) {
            return;
        }

        im.getExposeFromDB();

        im.getOnlyContentFromDB();

        Script selectedScript = new Script(im);
        RecordInfobitType type = (RecordInfobitType)typeOfIM.getSelectedItem();
        // A type counts as chosen only when its name is not blank. Otherwise items of every type
        // are kept.
        if (type != null && type.getName().trim().length() > 0) {
            typeSelection = true;
        }

        Vector displayList = new Vector();
        for (Enumeration en = selectedScript.elements(); en.hasMoreElements(); ) {
            ScriptItem item = (ScriptItem)en.nextElement();

            // Script, literature and caption items are never offered as link targets. Other items
            // are kept when no type is chosen or when their type name equals the chosen one.
            if (! (item.isScript())
                && (! (item.isLiterature()))
                && (! (item.isCaption()))) {

                if ( (typeSelection
                      && item.getType().getName().equals(type.getName()))
                    || ( (typeSelection) == false)) {
                    displayList.add(item.getModule());
                }
            }
        }
        // Replacing the list data clears the module selection, so SelectionListListener disables
        // Insert until a module is picked again.
        selectionList.setListData(displayList);
    }

    /**
     * Reads the radio group: 0 for Mandatory and 1 for Optional. It falls back to 0 if neither
     * button is selected.
     */
    public int getKind() {
        if (mButton.isSelected()) {
            return 0;
        }
        else if (oButton.isSelected()) {
            return 1;
        }

        return 0;
    }

    /**
     * Refreshes the shared cache under the same count rule as the constructor, then keeps the
     * scripts whose names start with begin, ignoring case. For example, "int" matches "Intro", and
     * an empty begin matches every non-null name.
     */
    private void updateScriptList(String begin) {
        Log.message("updateScript>List1");
        Vector subList = new Vector();

        InfoModuleDB db=InfoModuleDB.getConnection();
        Vector searchExpressions = new Vector();
        SearchExpression ex = new SearchExpression();
        ex.attribute = 1;
        ex.value = db.getInfTypeByName("SC");
        searchExpressions.add(ex);
        int amountOfScripts = db.getAmountOfScripts();
            Log.message(" S C R I P T  A M O U N T="+amountOfScripts);

        if (allScripts == null || allScripts.size() != amountOfScripts) {
            ProgressDialog d = new ProgressDialog(MainFrame.getInstance(),
                "searching scripts...");

            allScripts = db.searchModules(searchExpressions,true,false);
            Log.message("SEARH MODULES zize="+allScripts.size());


            d.dispose();
        }

        Log.message("updateScript>List2");
        for (Enumeration en = allScripts.elements(); en.hasMoreElements(); ) {
            Log.message("updateScript>List");
            InfoModule im = (InfoModule)en.nextElement();
            Log.message("updateScript>List:"+im.getKey().getKeyString());
            String name = im.getNameOfModule();
            Log.message("updateScript>List3");
            // Scripts with a null name are never listed.
            if (name != null &&
                name.regionMatches(true, 0,begin, 0,begin.length()) ) {
                Log.message("updateScript>List4");
                subList.add(im);
                Log.message("updateScript>List5");
            }
        }
        Log.message("updateScript>List6");
        selectionListScripts.setListData(subList);
        // Preselects the first script so that its modules appear at once. On an empty list the
        // index is out of range and nothing is selected.
        selectionListScripts.setSelectedIndex(0);
    }

    /**
     * JComboBox reports both the deselected and the selected item, so one type change can rebuild
     * the module list twice.
     */
    public void itemStateChanged(ItemEvent e) {
        updateIMList();
    }

    class NameDocumentListener
        implements DocumentListener {

        // Gives notification that a document has changed.
        public void insertUpdate(DocumentEvent e) {
            // Each insertion or removal of text refilters the script list from the full field
            // text.
            updateScriptList(nameField.getText());
        }

        public void removeUpdate(DocumentEvent e) {
            updateScriptList(nameField.getText());
        }

        /**
         * Attribute changes do not alter the text, so they do not refilter.
         */
        public void changedUpdate(DocumentEvent e) {
        }

    }
}
