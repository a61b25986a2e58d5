/*
 * Swing panel, kept as one shared instance, that shows and edits the descriptive data of one
 * information module and also turns the same fields into search criteria. A module arrives through
 * moduleChanged (taken from the module clipboard) or itemHasChanged (reloaded from the database).
 * Both store it in im and call updateInfo, which fills the widgets and then applies
 * setReadAndWrite. The change-sensitive widgets get this panel as their SaveRequestListener, and
 * saveRequest enables the save button unless search mode is on. Saving copies the widgets into the
 * module, gathers flags from the catchword and usage panels, writes to the database and refreshes
 * the preselection and script lists, while clear and getSearchFields serve search mode.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.DateTime;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.ChangeSensitiveArea;
import de.zenvidex.oscar.ui.ChangeSensitiveCheckBox;
import de.zenvidex.oscar.ui.ChangeSensitiveField;
import de.zenvidex.oscar.ui.DateValidator;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.MainFrameFocusListener;
import de.zenvidex.oscar.ui.MainFrameMenuBar;
import de.zenvidex.oscar.ui.ModuleList;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.UserComboBox;
import de.zenvidex.oscar.ui.dialogs.LinkChoice;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class InnerPanel extends JPanel
    implements ActionListener, ModuleChangeListener, SaveRequestListener
{
    /**
     * Renders entries of the mandatory-linkage box in a 12-point plain Courier font. Plain
     * strings, such as the blank placeholder, appear as they are; InfoModule entries appear as
     * their key's short form.
     */
    static class ModuleListCellRenderer extends JLabel
        implements ListCellRenderer
    {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            setFont(new Font("Courier", 0, 12));
            if(isSelected)
            {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else
            {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }
            // A null value sets no text, so the label keeps whatever it showed for the previous
            // cell.
            if(value instanceof String)
                setText((String)value);
            else
            {
                InfoModule im = (InfoModule)value;
                if(im != null)
                    setText(im.getKey().getShortKeyString());
            }
            return this;
        }

        private final InnerPanel panel;

        public ModuleListCellRenderer(InnerPanel panel)
        {
            this.panel = panel;
            // JLabel is transparent by default; without this the selection and list backgrounds
            // set above would not be painted.
            setOpaque(true);
        }
    }


    /**
     * Private, so getInstance is the only way in. It registers with ModuleChangeDelegate before
     * the widgets exist and stores itself in exemplar before initGUI runs.
     */
    private InnerPanel()
    {
        cpanel = null;
        ModuleChangeDelegate.add(this);
        exemplar = this;
        addFocusListener(MainFrameFocusListener.getInstance());
        initGUI();
    }

    /**
     * Lazily creates the one shared panel on the first call; later calls return the same object.
     */
    public static InnerPanel getInstance()
    {
        if(exemplar == null)
            exemplar = new InnerPanel();
        return exemplar;
    }

    /**
     * Builds all widgets and lays them out as rows of label and field. Fields that only show
     * stored data, such as the ID and the dates, start grey and non-editable; setReadAndWrite and
     * clear later switch single ones on or off.
     */
    private void initGUI()
    {
        JButton scriptToPre = new JButton("P");
        scriptToPre.setActionCommand("copytopre");
        scriptToPre.addActionListener(this);
        scriptToPre.setToolTipText("sets the selected script to the preselectionlist");
        // The save icon is read from Main.imageDir. The button starts disabled until saveRequest
        // enables it.
        updateExposeButton = new JButton(new ImageIcon((new StringBuffer()).append(Main.imageDir).append(File.separator).append("save.gif").toString()));
        updateExposeButton.addFocusListener(MainFrameFocusListener.getInstance());
        updateExposeButton.setPreferredSize(new Dimension(35, 30));
        updateExposeButton.setActionCommand("updateexpose");
        updateExposeButton.addActionListener(this);
        updateExposeButton.setToolTipText("Save Expose");
        updateExposeButton.setEnabled(false);
        linkInTitle = new JButton("L");
        linkInTitle.setActionCommand("L");
        linkInTitle.addActionListener(this);
        linkInTitle.setToolTipText("insert link into title");
        JPanel categoryInputPanel = new JPanel();
        categoryInputPanel.addFocusListener(MainFrameFocusListener.getInstance());
        FlowLayout fl = new FlowLayout();
        fl.setHgap(0);
        fl.setVgap(0);
        categoryInputPanel.setLayout(fl);
        // Change-sensitive widgets receive this panel, which implements SaveRequestListener.
        completedCheckbox = new ChangeSensitiveCheckBox("completed", this);
        completedCheckbox.addFocusListener(MainFrameFocusListener.getInstance());
        completedCheckbox.addActionListener(this);
        scriptList = new JList();
        scriptList.addFocusListener(MainFrameFocusListener.getInstance());
        scriptList.setFixedCellWidth(140);
        scriptList.setBackground(Color.lightGray);
        JScrollPane slsp = new JScrollPane(scriptList);
        slsp.addFocusListener(MainFrameFocusListener.getInstance());
        slsp.setPreferredSize(new Dimension(150, 100));
        Log.message((new StringBuffer()).append("innerpanel").append(slsp.getPreferredSize()).toString());
        moduleSubType = new SubTypeComboBox(this);
        moduleType = new TypeComboBox();
        Log.message((new StringBuffer()).append("innerpanel").append(moduleType.getPreferredSize()).toString());
        moduleDateField = new JTextField("", 10);
        moduleDateField.addFocusListener(new DateValidator("1.1.2000"));
        toDateField = new JTextField("", 10);
        toDateField.addFocusListener(MainFrameFocusListener.getInstance());
        toDateField.addFocusListener(new DateValidator("31.12.2100"));
        sourceField = new ChangeSensitiveField("", 25, this);
        sourceField.addFocusListener(MainFrameFocusListener.getInstance());
        sourceField.setText("");
        sourceField.setBackground(Color.lightGray);
        sourceField.setEnabled(false);
        // The connection is only needed to read the user list once, and it is closed right after.
        InfoModuleDB db = InfoModuleDB.getConnection();
        lastUser = new UserComboBox(db.getUsers());
        db.close();
        lastUser.addFocusListener(MainFrameFocusListener.getInstance());
        lastUser.setEnabled(false);
        lastUser.setEditable(false);
        fileInfo = new JTextField("", 20);
        fileInfo.addFocusListener(MainFrameFocusListener.getInstance());
        sizeInfo = new JTextField("", 15);
        sizeInfo.addFocusListener(MainFrameFocusListener.getInstance());
        idField = new JTextField("", 25);
        idField.addFocusListener(MainFrameFocusListener.getInstance());
        moduleName = new ChangeSensitiveField("", 20, this);
        moduleName.addFocusListener(MainFrameFocusListener.getInstance());
        // A blank RecordLanguage is placed first. Its name trims to empty, so getSearchFields
        // leaves language out when it is selected, and clear selects it as index 0.
        Vector langs = ModuleKey.getLangs();
        langs.add(0, new RecordLanguage(0, " ", " "));
        langCBox = new JComboBox(langs);
        langCBox.setRenderer(new BaseListRenderer());
        langCBox.addFocusListener(MainFrameFocusListener.getInstance());
        langCBox.setEnabled(false);
        moduleDescription = new ChangeSensitiveArea(5, 22, this);
        moduleDescription.setLineWrap(true);
        moduleDescription.setWrapStyleWord(true);
        moduleDescription.addFocusListener(MainFrameFocusListener.getInstance());
        JScrollPane desp = new JScrollPane(moduleDescription);
        desp.addFocusListener(MainFrameFocusListener.getInstance());
        // 22 and 30 are the Swing ScrollPaneConstants for an always-visible vertical bar and an
        // as-needed horizontal bar.
        desp.setVerticalScrollBarPolicy(22);
        desp.setHorizontalScrollBarPolicy(30);
        modulePath = new PathComboBox(this);
        modulePath.setPreferredSize(new Dimension(200, modulePath.getPreferredSize().height));
        categoryInputPanel.add(modulePath);
        mandatoryLinkage = new LinkageComboBox(this);
        mandatoryLinkage.setRenderer(new ModuleListCellRenderer(this));
        captionText = new ChangeSensitiveArea(3, 17, this);
        captionText.addFocusListener(MainFrameFocusListener.getInstance());
        JScrollPane casp = new JScrollPane(captionText);
        casp.addFocusListener(MainFrameFocusListener.getInstance());
        moduleDateField.setBackground(Color.lightGray);
        toDateField.setBackground(Color.lightGray);
        fileInfo.setBackground(Color.lightGray);
        idField.setBackground(Color.lightGray);
        sizeInfo.setBackground(Color.lightGray);
        idField.setEditable(false);
        moduleDateField.setEditable(false);
        toDateField.setEditable(false);
        fileInfo.setEditable(false);
        sizeInfo.setEditable(false);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // 18 is GridBagConstraints.NORTHWEST, so each component sits at the top left of its cell.
        gbc.anchor = 18;
        Insets insets = new Insets(3, 3, 3, 3);
        gbc.insets = insets;
        gbc.gridwidth = 1;
        add(new JLabel("ID:"), gbc);
        // A gridwidth of 0 is GridBagConstraints.REMAINDER: the component closes the current row,
        // so each label and field pair forms one row.
        gbc.gridwidth = 0;
        add(idField, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Reviser"), gbc);
        gbc.gridwidth = 0;
        add(lastUser, gbc);
        JPanel datePanel = new JPanel();
        ((FlowLayout)datePanel.getLayout()).setHgap(1);
        ((FlowLayout)datePanel.getLayout()).setVgap(0);
        datePanel.add(moduleDateField);
        datePanel.add(toDateField);
        gbc.gridwidth = 1;
        add(new JLabel("Date:"), gbc);
        gbc.gridwidth = 0;
        add(datePanel, gbc);
        JPanel typePanel = new JPanel();
        ((FlowLayout)typePanel.getLayout()).setHgap(1);
        ((FlowLayout)typePanel.getLayout()).setVgap(0);
        typePanel.add(moduleType);
        typePanel.add(moduleSubType);
        gbc.gridwidth = 1;
        add(new JLabel("Type:"), gbc);
        gbc.gridwidth = 0;
        add(typePanel, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Language:"), gbc);
        gbc.gridwidth = 0;
        add(langCBox, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Source:"), gbc);
        gbc.gridwidth = 0;
        add(sourceField, gbc);
        gbc.gridwidth = 1;
        // The Scripts and Title rows have three cells: the label, a scroll pane and a button that
        // ends the row.
        add(new JLabel("Scripts:"), gbc);
        add(slsp, gbc);
        gbc.gridwidth = 0;
        add(scriptToPre, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Name:"), gbc);
        gbc.gridwidth = 0;
        add(moduleName, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Description:"), gbc);
        gbc.gridwidth = 0;
        add(desp, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Title:"), gbc);
        add(casp, gbc);
        gbc.gridwidth = 0;
        add(linkInTitle, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("Shortcut:"), gbc);
        gbc.gridwidth = 0;
        add(categoryInputPanel, gbc);
        gbc.gridwidth = 1;
        add(new JLabel("mand. Linkage:"), gbc);
        gbc.gridwidth = 0;
        add(mandatoryLinkage, gbc);
        gbc.gridwidth = 1;
        add(completedCheckbox, gbc);
        gbc.gridwidth = 0;
        add(updateExposeButton, gbc);
    }

    /**
     * Copies the editable text widgets and the selected path into the current module and stamps
     * the current user's shortcut as last user. It does nothing when no module is loaded, and it
     * writes nothing to the database; the save action does that after calling it.
     */
    public void putInfoIntoModule()
    {
        if(im != null)
        {
            im.setModuleName(moduleName.getText());
            im.setModuleDescription(moduleDescription.getText());
            im.setStructurePath(modulePath.getPath());
            im.setSource(sourceField.getText());
            im.setLastUser(Main.user.getShortcut());
            im.setCaption(captionText.getText());
        }
    }

    /**
     * Loads the current module into every widget. The locals start as defaults, so with im null
     * the fields are reset to blanks, zero and no type. The linkage box is refilled from the
     * clipboard script before the stored linkage is matched against it.
     */
    public void updateInfo()
    {
        fillInTheLinkage();
        String filename = "";
        int linkage = 0;
        String description = "";
        String moduleTypeStr = "";
        RecordInfobitType type = null;
        int subType = 0;
        String moduleDate = "";
        String path = "";
        String lastUserStr = "";
        String keyStr = "";
        String source = "";
        boolean complete = false;
        int objectSize = 0;
        ModuleKey mk = null;
        if(im != null)
        {
            mk = im.getKey();
            linkage = im.getLinkage();
            filename = im.getFilename();
            keyStr = mk.getKeyString();
            source = im.getSource();
            path = im.getStructurePath();
            Log.message((new StringBuffer()).append("StructurePath: ").append(path).toString());
            description = im.getDescription();
            type = im.getRecordModuleType();
            subType = im.getRecordModuleSubType();
            // The subtype choices depend on the module's type, so the box is rebuilt for each
            // module with a blank RecordBehave first.
            InfoModuleDB db = InfoModuleDB.getConnection();
            Vector subTypes = db.getInfobitSubtypes(type);
            moduleSubType.removeAllItems();
            moduleSubType.addItem(new RecordBehave(0, " ", 0, " "));
            for(int i = 0; i < subTypes.size(); i++)
                moduleSubType.addItem(subTypes.elementAt(i));
            Log.message((new StringBuffer()).append("behave:").append(subType).toString());
            // Starts at 1 to skip the blank entry. Each item whose id equals the stored subtype is
            // selected, so with duplicate ids the last one wins; with no match the selection left
            // from the refill stands.
            for(int i = 1; i < moduleSubType.getItemCount(); i++)
            {
                RecordBehave cbi = (RecordBehave)moduleSubType.getItemAt(i);
                int id = cbi.getId();
                Log.message((new StringBuffer()).append("behave:").append(id).append(subType).toString());
                if(id == subType)
                    moduleSubType.setSelectedIndex(i);
            }

            moduleTypeStr = type.getName();
            moduleDate = im.getModuleDate();
            complete = im.isInnerComplete();
            // Selects the user whose id equals the module's last-user id; if none matches, the
            // previous selection stays.
            ComboBoxModel model = lastUser.getModel();
            for(int i = 0; i < model.getSize(); i++)
            {
                User u = (User)model.getElementAt(i);
                if(u.getIdUser() == im.getLastUser())
                    lastUser.setSelectedItem(u);
            }

            langCBox.setSelectedItem(im.getLanguage());
            if(scriptList != null)
                scriptList.setCellRenderer(new BaseListRenderer());
            scriptList.setListData(new Vector(db.getScriptsUses(im.getKey().getInfobitPk())));
            // A blank path, or the literal text "null", resets the path box to its default
            // category instead of looking up a category.
            if(path != null)
            {
                path = path.trim();
                Log.message((new StringBuffer()).append("Path: ").append(path).toString());
                if(path.length() > 0 & !path.equals("null"))
                    modulePath.setCategory(path);
                else
                    modulePath.setCategory();
            } else
                modulePath.setCategory();
            // The next three branches mirror setReadAndWrite: a field that the module type does
            // not use is blanked here and disabled there. For example, a table gets its source and
            // caption but no name.
            if(im.isTable())
                sourceField.setText(source);
            else
                sourceField.setText("");
            if(im.isScript() || im.isLiterature())
                moduleName.setText(im.getNameOfModule());
            else
                moduleName.setText("");
            if(im.isAniBundle() || im.isTable() || im.isPicture() || im.isVideo() || im.isAnimation() || im.isPicBundle())
                captionText.setText(im.getCaption());
            else
                captionText.setText("");
            // Index 0 is the blank String placeholder from fillInTheLinkage, so the loop starts at
            // 1 and casts only InfoModule entries. A module matches when its key number equals the
            // stored linkage number.
            for(int i = 1; i < mandatoryLinkage.getItemCount(); i++)
            {
                InfoModule cbi = (InfoModule)mandatoryLinkage.getItemAt(i);
                int id = cbi.getKey().getNumber();
                if(id == linkage)
                    mandatoryLinkage.setSelectedIndex(i);
            }

        }
        if(filename != null)
            fileInfo.setText(filename);
        // The ID shown is the key string up to the first "|", so "A12|7" becomes "A12". A key
        // without "|" leaves the previous ID text in place.
        if(keyStr != null && keyStr.indexOf("|") != -1)
            idField.setText(keyStr.substring(0, keyStr.indexOf("|")));
        completedCheckbox.setSelected(complete);
        moduleDescription.setText(description);
        sizeInfo.setText((new StringBuffer()).append("").append(objectSize).toString());
        moduleType.setSelectedItem(type);
        moduleDateField.setText(moduleDate);
        toDateField.setText("");
        // setReadAndWrite runs after the fill, so the enabled states match the loaded module's
        // type.
        setReadAndWrite();
        // Disabled last, so filling the widgets leaves nothing marked as unsaved; saveRequest
        // enables it again.
        updateExposeButton.setEnabled(false);
    }

    /**
     * Read by the save action as the module's inner-complete flag.
     */
    public boolean getCompleteFlag()
    {
        return completedCheckbox.isSelected();
    }

    /**
     * Handles the save, copy-to-preselection and link buttons. Every command is ignored while no
     * module is loaded.
     */
    public void actionPerformed(ActionEvent ev)
    {
        MainFrame main = MainFrame.getInstance();
        Log.message("InnerPanel.actionPerformed()");
        if(im != null)
        {
            InfoModuleDB db = InfoModuleDB.getConnection();
            if(ev.getActionCommand().equals("updateexpose"))
            {
                // Order matters here. The widget values go into the module first, then the
                // catchword and usage panels add theirs, and only then is the module written.
                putInfoIntoModule();
                CatchwordsPanel.getInstance().takeCatchwords();
                // Replaces the shortcut set by putInfoIntoModule with the value
                // InfoModuleDB.getUser returns for that shortcut.
                im.setLastUser(InfoModuleDB.getUser(Main.user.getShortcut()));
                UsingPanel.getInstance().takeClassifications();
                // The chosen subtype id is stored in the module key; the blank entry gives id 0.
                RecordBehave recBehave = (RecordBehave)moduleSubType.getSelectedItem();
                int idBehave = recBehave.getId();
                im.getKey().setBehaveId(idBehave);
                InfoModule linkIM = null;
                // The blank placeholder is a String, so choosing it leaves the module's existing
                // linkage unchanged.
                Object o = mandatoryLinkage.getSelectedItem();
                if(o instanceof InfoModule)
                    linkIM = (InfoModule)o;
                if(linkIM != null)
                {
                    int linkImId = linkIM.getKey().getNumber();
                    Log.message((new StringBuffer()).append("link: ").append(linkImId).toString());
                    im.setLinkage(linkImId);
                }
                im.setMarkCompleteClass(UsingPanel.getInstance().getCompleteFlag());
                im.setMarkCompleteCatchwords(CatchwordsPanel.getInstance().getCompleteFlag());
                im.setMarkCompleteInner(getCompleteFlag());
                // The expose data and the caption are written in two separate database calls.
                db.updateExpose(im);
                db.updateCaption(im);
                PreSelModuleList prelist = PreSelModuleList.getInstance();
                DefaultListModel model = (DefaultListModel)prelist.getModel();
                // Every preselection entry with the same infobit key is replaced by this module
                // object, so the list shows the saved data.
                for(int i = 0; i < model.size(); i++)
                    if(((Object)((InfoModule)model.elementAt(i)).getKey().getInfobitPk()).equals(im.getKey().getInfobitPk()))
                        model.setElementAt(im, i);
                ScriptList scriptList1 = ScriptList.getInstance();
                Script script = scriptList1.getScript();
                // Only a script currently loaded in the script list is updated with the saved key
                // and repainted.
                if(script != null)
                {
                    script.update(im.getKey());
                    scriptList1.repaint();
                }
                // Reloading refreshes the widgets from the saved module and disables the save
                // button again. The return keeps the other commands from being tested.
                updateInfo();
                return;
            }
            if(ev.getActionCommand().equals("copytopre"))
            {
                PreSelModuleList preList = PreSelModuleList.getInstance();
                // Takes the selected script-list row, which holds the RecordStringKeyInfobit
                // values loaded by updateInfo, and adds a new module built from it to the
                // preselection list.
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit)scriptList.getSelectedValue();
                ModuleKey k = new ModuleKey(rec);
                InfoModule imO = new InfoModule(k);
                preList.addItem(imO);
            } else
            if(ev.getActionCommand().equals("L"))
            {
                Log.message("InnerPanel.actionPerformed() linkchoice");
                // Reads the caption caret position and text and the short key of the clipboard
                // script, then creates a LinkChoice for that script.
                int cp = captionText.getCaretPosition();
                String innerText = captionText.getText();
                ModuleClipboard cb = ModuleClipboard.getInstance();
                Script script = cb.getScript();
                String scriptID = "";
                if(script != null)
                {
                    ModuleKey k = script.getModuleKey();
                    if(k != null)
                        scriptID = k.getShortKeyString();
                }
                LinkChoice linkChoice = new LinkChoice(script, false, 0, false);
            }
        }
    }

    /**
     * Called through ModuleChangeDelegate. Unlike itemHasChanged, it shows the clipboard module as
     * it is, without reloading it from the database.
     */
    public void moduleChanged()
    {
        Log.message("MODULE CHANGED CALL ++++");
        im = ModuleClipboard.getInstance().getModule();
        updateInfo();
        Log.message("modHaCI");
    }

    /**
     * Adds one SearchExpression to the given vector for each filled-in field and returns that same
     * vector. Each field has its own attribute number, and it is added only when its trimmed text
     * or selected record name is non-blank.
     */
    public Vector getSearchFields(Vector searchFields)
    {
        SearchExpression ex = new SearchExpression();
        ex.attribute = 0;
        ex.value = idField.getText();
        if(idField.getText().trim().length() > 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 4;
        ex.value = (RecordLanguage)langCBox.getSelectedItem();
        // Selecting the blank language placeholder gives an empty trimmed name, so no language
        // criterion is added.
        if(((RecordLanguage)langCBox.getSelectedItem()).getName().trim().length() > 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 1;
        ex.value = (RecordInfobitType)moduleType.getSelectedItem();
        RecordInfobitType rectype = (RecordInfobitType)moduleType.getSelectedItem();
        if(rectype != null && rectype.getName().trim().length() > 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 13;
        ex.value = (RecordBehave)moduleSubType.getSelectedItem();
        RecordBehave recSubtype = (RecordBehave)moduleSubType.getSelectedItem();
        if(recSubtype != null && recSubtype.getName().trim().length() > 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 5;
        ex.value = moduleName.getText();
        if(moduleName.getText().trim().length() != 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 2;
        ex.value = modulePath.getPath();
        if(modulePath.getPath().trim().length() != 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 6;
        // The user criterion carries the numeric user id, but it is added only when the user's
        // shortcut is non-blank.
        User u = (User)lastUser.getSelectedItem();
        ex.value = new Integer(u.getIdUser());
        if(u.getShortcut().trim().length() != 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 7;
        ex.value = moduleDescription.getText();
        if(moduleDescription.getText().trim().length() != 0)
            searchFields.add(ex);
        ex = new SearchExpression();
        ex.attribute = 8;
        ex.value = captionText.getText();
        if(captionText.getText().trim().length() != 0)
            searchFields.add(ex);
        DateTime dateTime = null;
        try
        {
            // Both date fields feed one expression under attribute 9: the first date goes to value
            // and the second to value2. With only the second field filled, value stays unset.
            if(!moduleDateField.getText().trim().equals("") || !toDateField.getText().trim().equals(""))
            {
                ex = new SearchExpression();
                Date uDate = null;
                java.sql.Date date = null;
                if(!moduleDateField.getText().trim().equals(""))
                {
                    dateTime = new DateTime(moduleDateField.getText());
                    uDate = dateTime.getTime();
                    date = new java.sql.Date(uDate.getTime());
                    ex.attribute = 9;
                    ex.value = date;
                }
                if(!toDateField.getText().trim().equals(""))
                {
                    dateTime = new DateTime(toDateField.getText());
                    uDate = dateTime.getTime();
                    date = new java.sql.Date(uDate.getTime());
                    ex.attribute = 9;
                    ex.value2 = date;
                }
                searchFields.add(ex);
            }
        } catch(Exception exc)
        {
            // A date that cannot be parsed is logged and the date expression is dropped.
            // Expressions added earlier stay in the vector.
            Log.error("", exc);
        }
        return searchFields;
    }

    /**
     * Prepares the panel for entering search criteria. It empties the module list, blanks the
     * fields and enables fields that setReadAndWrite locks, such as ID, type, language, dates and
     * reviser.
     */
    public void clear()
    {
        ModuleList list = ModuleList.getInstance();
        list.setList(new Vector());
        idField.setText("");
        idField.setEnabled(true);
        idField.setEditable(true);
        idField.setBackground(Color.white);
        moduleType.setSelectedIndex(0);
        moduleType.setEnabled(true);
        // Unlike updateInfo, this fills the subtype box with all subtypes rather than those of one
        // type.
        Vector subTypes = InfoModuleDB.getConnection().getAllInfobitSubtypes();
        moduleSubType.removeAllItems();
        moduleSubType.addItem(new RecordBehave(0, " ", 0, " "));
        for(int i = 0; i < subTypes.size(); i++)
            moduleSubType.addItem(subTypes.elementAt(i));
        moduleSubType.setSelectedIndex(0);
        langCBox.setEnabled(true);
        langCBox.setSelectedIndex(0);
        moduleName.setText("");
        moduleName.setEnabled(true);
        moduleName.setEditable(true);
        moduleName.setBackground(Color.white);
        // An index of -1 clears the path selection.
        modulePath.setSelectedIndex(-1);
        scriptList.setListData(new Vector());
        sourceField.setEnabled(false);
        sourceField.setBackground(Color.lightGray);
        moduleDescription.setEnabled(true);
        moduleDescription.setBackground(Color.white);
        moduleDescription.setText("");
        captionText.setEnabled(true);
        captionText.setBackground(Color.white);
        captionText.setText("");
        moduleDateField.setEnabled(true);
        moduleDateField.setEditable(true);
        moduleDateField.setBackground(Color.white);
        moduleDateField.setText("");
        toDateField.setEnabled(true);
        toDateField.setEditable(true);
        toDateField.setBackground(Color.white);
        toDateField.setText("");
        lastUser.setEnabled(true);
        lastUser.setSelectedIndex(0);
        updateExposeButton.setEnabled(false);
    }

    /**
     * Disables the main inputs and the save button. itemHasChanged calls it for scripts after
     * updateInfo, whose setReadAndWrite would otherwise leave fields enabled.
     */
    public void setReadOnly()
    {
        modulePath.setEnabled(false);
        moduleName.setEnabled(false);
        moduleName.setBackground(Color.lightGray);
        captionText.setEnabled(false);
        idField.setEnabled(false);
        moduleDescription.setEnabled(false);
        moduleDescription.setBackground(Color.lightGray);
        moduleDateField.setEnabled(false);
        toDateField.setEnabled(false);
        lastUser.setEnabled(false);
        sourceField.setEnabled(false);
        scriptList.setEnabled(false);
        completedCheckbox.setEnabled(false);
        langCBox.setEnabled(false);
        moduleType.setEnabled(false);
        updateExposeButton.setEnabled(false);
    }

    /**
     * Sets edit mode for a loaded module. Fields whose use depends on the module type are enabled
     * per type, while ID, reviser, type, language and dates are always locked. With no module, the
     * type-dependent fields keep their current state.
     */
    public void setReadAndWrite()
    {
        if(im != null)
        {
            if(im.isTable())
            {
                sourceField.setBackground(Color.white);
                sourceField.setEnabled(true);
            } else
            {
                sourceField.setBackground(Color.lightGray);
                sourceField.setEnabled(false);
            }
            if(im.isScript() || im.isLiterature())
            {
                moduleName.setBackground(Color.white);
                moduleName.setEnabled(true);
            } else
            {
                moduleName.setBackground(Color.lightGray);
                moduleName.setEnabled(false);
            }
            if(im.isAniBundle() || im.isTable() || im.isPicture() || im.isVideo() || im.isAnimation() || im.isPicBundle())
            {
                captionText.setEnabled(true);
                captionText.setBackground(Color.white);
            } else
            {
                captionText.setEnabled(false);
                captionText.setBackground(Color.lightGray);
            }
        }
        lastUser.setEnabled(false);
        idField.setEditable(false);
        idField.setBackground(Color.lightGray);
        moduleDescription.setEnabled(true);
        moduleDescription.setBackground(Color.white);
        moduleType.setEnabled(false);
        langCBox.setEnabled(false);
        moduleDateField.setBackground(Color.lightGray);
        moduleDateField.setEnabled(false);
        toDateField.setBackground(Color.lightGray);
        toDateField.setEnabled(false);
        modulePath.setEnabled(true);
        scriptList.setEnabled(true);
        completedCheckbox.setEnabled(true);
        updateExposeButton.setEnabled(false);
    }

    /**
     * Loads the module's expose and attributes from the database before filling the widgets. For
     * scripts, setReadOnly must come after updateInfo, because updateInfo ends by re-enabling
     * fields.
     */
    public void itemHasChanged(InfoModule aim)
    {
        im = aim;
        im.getExposeFromDB();
        im.getExposeAtrFromDB();
        updateInfo();
        if(im.isScript())
        {
            Log.message("itemHaCI Scxript");
            setReadOnly();
        }
        Log.message("itemHaCI");
    }

    /**
     * SaveRequestListener callback. While search mode is selected in the menu bar, the save button
     * stays off.
     */
    public void saveRequest()
    {
        Log.message("saveRequest");
        if(!MainFrameMenuBar.getInstance().searchModeIsSelected())
            updateExposeButton.setEnabled(true);
    }

    // Fills the linkage box with the non-script modules of the clipboard script.
    private void fillInTheLinkage()
    {
        Log.message("1!");
        ModuleClipboard cb = ModuleClipboard.getInstance();
        Log.message("2!");
        Script script = cb.getScript();
        Log.message("3!");
        // Clearing first drops the entries of the previous script; with no script or an empty one,
        // the box stays empty.
        mandatoryLinkage.removeAllItems();
        Log.message("4!");
        if(script == null || script.isEmpty())
            return;
        Log.message("5!");
        Log.message(script.getModuleKey().getKeyString());
        Log.message("5.5!");
        // A blank String goes first so that "no linkage" can be chosen; updateInfo and the save
        // action skip it.
        mandatoryLinkage.addItem(" ");
        Log.message("6!");
        for(int i = 0; i < script.size(); i++)
        {
            ModuleKey key = script.getKey(i);
            ScriptItem item = script.getItem(i);
            InfoModule module = item.getModule();
            // Only entries with a non-null key that is not a script key are offered.
            if(key != null && !key.isScript())
            {
                Log.message(key.getKeyString());
                mandatoryLinkage.addItem(module);
            }
        }

        return;
    }

    /**
     * The single shared instance, set by the constructor.
     */
    private static InnerPanel exemplar;
    /**
     * The module on display. It is null until moduleChanged or itemHasChanged supplies one, and
     * most methods check it before use.
     */
    private InfoModule im;
    private PathComboBox modulePath;
    private ChangeSensitiveField moduleName;
    private JTextField fileInfo;
    private JTextField sizeInfo;
    public ChangeSensitiveArea captionText;
    private JTextField idField;
    private ChangeSensitiveArea moduleDescription;
    private JTextField moduleDateField;
    private JTextField toDateField;
    /**
     * Holds User objects read from the database. It is locked in edit mode and enabled by clear.
     */
    private JComboBox lastUser;
    private ChangeSensitiveField sourceField;
    private JList scriptList;
    private ChangeSensitiveCheckBox completedCheckbox;
    private JComboBox langCBox;
    private TypeComboBox moduleType;
    /**
     * Its items depend on the module type and are rebuilt by updateInfo and by clear.
     */
    private SubTypeComboBox moduleSubType;
    private JButton updateExposeButton;
    private JButton linkInTitle;
    /**
     * Holds a blank String at index 0 and InfoModule entries after it, refilled by
     * fillInTheLinkage.
     */
    private LinkageComboBox mandatoryLinkage;
    CatchwordsPanel cpanel;

}
