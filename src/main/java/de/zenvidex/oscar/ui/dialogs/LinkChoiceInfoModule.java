package de.zenvidex.oscar.ui.dialogs;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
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

/**
 * the purpose of this class is the selction of an exsiting infobitstructure
 * for example a new created script should be linked to already existing
 * information modules ( pictures, text, procedures,..)
 *
 * it gives only back the ModuleKey objects and 
 * closes the dialog without any other action on the database
 */
public class LinkChoiceInfoModule
    extends JDialog
    implements ActionListener, WindowListener, ItemListener {

    /**
     * list of the modules contained in the selected script
     */
     private JList selectionList;

    /**
     * list of the scripts whose name starts with the text of the name field
     */
     private JList selectionListScripts;
     
     // key of the selected module in the selection_list
     ModuleKey selectedKey;
     ModuleKey selectedScript;

    // the button to end and accept the chosen information module
     private JButton OK_Button;
     private JRadioButton mButton;
     private JRadioButton oButton;

    // the combo box used to select the type of module
     private TypeComboBox typeOfIM;

    // keep the list of all configured scripts
    private static Vector allScripts;

     private JTextField nameField;
     private JLabel nameLabel;

     private Script script;


    public LinkChoiceInfoModule(Script script) {
        super(MainFrame.getInstance(), "Link to ...");

        this.script = script;      

        // If the user closes the window directly, we do not want to destroy
        // the whole program...
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // On closing the command dialog we want to assure
                    // all selections are cleared!
                    selectedKey = null;
                    selectedScript = null;
                    dispose();
                }
        });

        InfoModuleDB db = InfoModuleDB.getConnection();

        // create the lists of scripts and modules
        selectionListScripts = new JList();
        selectionList = new JList();

        // set up search expression for list of all scripts 
        Vector searchExpressions = new Vector();
        SearchExpression ex1 = new SearchExpression();
        ex1.attribute = 1;
        ex1.value = db.getInfTypeByName("SC");
        searchExpressions.add(ex1);

        int amountOfScripts = db.getAmountOfScripts();
        Log.message(" S C R I P T  A M O U N T=" + amountOfScripts);

        // only if a new scripts was added to or deleted from the database 
        // we request again
        if (allScripts == null || allScripts.size() != amountOfScripts) {

            // search all scripts from the database
            allScripts = db.searchModules(searchExpressions, true, false);
            Log.message("SEARH MODULES zize="+allScripts.size());
        }


        // catch Window Events to take also care
        addWindowListener(this);

        // closing is handled by the window listener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel searchPanel = new JPanel();

	nameField = new JTextField(15);
	nameField.getDocument().addDocumentListener(new NameDocumentListener());
	nameField.setText(script.getName());
	nameLabel = new JLabel("Name:");
	searchPanel.add(nameLabel);
	searchPanel.add(nameField);

        mainPanel.setLayout(new BorderLayout());

        
        // use own renderer to show the type icon and description of each module
        selectionList.setCellRenderer(new ModuleListCellRenderer(this));
        selectionList.addListSelectionListener(new SelectionListListener());

        selectionListScripts.setCellRenderer(new ModuleListCellRenderer(this));
        selectionListScripts.addListSelectionListener(new SelectionListListenerScripts());

        // the scrollable view of the selection list
        JScrollPane selectionScroll = new JScrollPane(selectionList);
        selectionScroll.setPreferredSize(new Dimension(200,230));

        // the scrollable view of the scripts list
        JScrollPane scriptsScroll = new JScrollPane(selectionListScripts);
        scriptsScroll.setPreferredSize(new Dimension(200,230));

        // prepare the OK button for the "get selected modulekey" action
        OK_Button = new JButton("OK");
        OK_Button.addActionListener(this);
        OK_Button.setEnabled( false);

        // prepare the CANCEL button for the forget us action
        JButton cancel_Button = new JButton("Cancel");
        cancel_Button.addActionListener(this);

        // prepare combo box to select type
        typeOfIM = new TypeComboBox();
        typeOfIM.setEnabled(true);
        typeOfIM.removeItem("SC");        
        typeOfIM.removeItem("LI");
        typeOfIM.addItemListener(this);

        // create a list with scripts
        updateScriptList(nameField.getText());
        ListModel scriptsModel = selectionListScripts.getModel();
        InfoModule im = (InfoModule) script.getIM();
        String keyStr = im.getKey().getShortKeyString();
        for (int i = 0; i < scriptsModel.getSize(); i++)
        {
            im = (InfoModule) scriptsModel.getElementAt(i);
            if (im.getKey().getShortKeyString().equals(keyStr)) {
                selectionListScripts.setSelectedValue(im,true);
            }
        }

        // add the combo box to the search panel
        searchPanel.add(typeOfIM);

        mButton = new JRadioButton("Mandatory");
        oButton = new JRadioButton("Optional");

        ButtonGroup group = new ButtonGroup();
        group.add(mButton);
        group.add(oButton);
        
        mButton.setSelected(false);
        oButton.setSelected(true);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridLayout(4, 1));
        rightPanel.add(mButton);
        rightPanel.add(oButton);
        
        buttonPanel.add(OK_Button);
        buttonPanel.add(cancel_Button);

        mainPanel.add(searchPanel, BorderLayout.NORTH);
        mainPanel.add(selectionScroll, BorderLayout.CENTER);
        mainPanel.add(scriptsScroll, BorderLayout.WEST);
        mainPanel.add(rightPanel, BorderLayout.EAST);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);

        this.setModal( true);
        this.setSize( 500, 340);

        // place the window in the middle of the main program window
        setLocationRelativeTo(MainFrame.getInstance());

        this.show();
    }

    /**
     * provide access for the chosen information module
     */
    public ModuleKey getSelectedKey() {
        return selectedKey;
    }
    
    /**
     * provide access for the chosen script
     */
    public ModuleKey getSelectedScript() {
        return selectedScript;
    }

    /**
     * captures the button event and performs the background actions
     */
    public void actionPerformed( ActionEvent e) {
        // if action was performed on a OK button, get the selected PK and
        // finish the dialog
        if ( e.getActionCommand() == "OK") {
            InfoModule im = (InfoModule)selectionList.getSelectedValue();
            selectedKey = im.getKey();
            InfoModule script = (InfoModule)selectionListScripts.getSelectedValue();            
            if (script !=null) {
                selectedScript = script.getKey();
            } else {
                selectedScript = null;
            }
            dispose();
        }
        // if action performed on the Cancel Button, forget the selected PK
        // and finish the dialog
        else if ( e.getActionCommand() == "Cancel") {
            // On pressing Cancel we want to assure all selections are
            // cleared!
            selectedKey = null;
            selectedScript = null;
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

    /* render the module list to show Infobit description and type*/
    static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {
       private final LinkChoiceInfoModule outer;

       public ModuleListCellRenderer(LinkChoiceInfoModule outer) {
         this.outer = outer;
         setOpaque(true);
       }
       // render one of the entries
       public Component getListCellRendererComponent(
         JList list,
         Object value,
         int index,
         boolean isSelected,
         boolean cellHasFocus) {

         setFont(new Font("Courier", Font.PLAIN, 12));

        if (isSelected) {
            setForeground(list.getSelectionForeground());
            setBackground(list.getSelectionBackground());
        } else {
            setForeground(list.getForeground());
            setBackground(list.getBackground());
        }

	String completeString = "";

        // set the Icon according to the type of Infobit
        InfoModule im = (InfoModule)value;
        Log.message("CellRenderer ID Infobit" + im.getKey().getInfobitPk().getIdInfobit());

	im.getExposeFromDB();
        im.getExposeAtrFromDB();	

        // show if completed in the depictive field
        if (im.isInnerComplete()) completeString = "   "; else completeString = " I ";
        if (im.isCatchwordsComplete()) completeString += "   "; else completeString += " K ";
        if (im.isClassComplete()) completeString += "   "; else completeString += " C ";

        if(im.isPicture()) setIcon(new ImageIcon( Main.pictureIcon));
        else if(im.isPicBundle()) setIcon(new ImageIcon( Main.pictureBundleIcon));
        else if(im.isScript()) setIcon(new ImageIcon( Main.scriptIcon));
        else if(im.isAnimation()) setIcon(new ImageIcon( Main.animationIcon));
        else if(im.isTable()) setIcon(new ImageIcon( Main.tableIcon));
        else if(im.isVideo()) setIcon(new ImageIcon( Main.filmIcon));
        else  setIcon(new ImageIcon(Main.documentIcon));

        im.getModuleDate();

        // show the name of the module
        String name = "";
        if (im.isScript()) {
            name = (im.getNameOfModule() + "                         ").substring(0,25);
        } else {
            name = im.getNameOfModule();
        }

        // get preferred label of InfoModule
        String description = im.getDescription();
        im.getLanguage();

        // if picture or picture bundle:
        if (im.isPicture() | im.isPicBundle()) {
            description = im.getCaption();
        }

        if (description == null || (description.trim().length()<1))
        {
            description = im.getKey().getShortKeyString();
        }

        if (im.isScript()) {
            setText(name + " " + completeString + " " + description);
        } else if (im.isText()) {
            setText(description);
        } else if (im.isPicture()) {
            setText(description);
        } else {
            setText(name + " " + description);
        }
        
        return this;
      }
    }

    /**
     * catch the selection list event and check if a new selection has been
     * made. Enable or disable the OK button accordingly
     */
    class SelectionListListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {

            //  find out if this was the single event
            if (e.getValueIsAdjusting() == true) {
	        return;
            }
            JList theList = (JList) e.getSource();
            // if the selection is empty, disable the OK button
            if (theList.isSelectionEmpty()) {
		OK_Button.setEnabled(false);
            // if there are selected entries, enable the OK button
            } else {
		OK_Button.setEnabled(true);
            }
        }
    }

     /**
     * catch the selection list event of the scripts list and show the
     * modules of the newly selected script
     */
    class SelectionListListenerScripts implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {

            //  find out if this was the single event
            if (e.getValueIsAdjusting() == true) {
	        return;
            }
            JList theList = (JList) e.getSource();
            // if the selection is empty, nothing to show
            if (theList.isSelectionEmpty()) {
                return;
            // if a script is selected, show its modules
            } else {
                // get the selected script
                updateIMList();
            }
        }
    }

    private void updateIMList() {
        // find script and collect its type elements
        InfoModuleDB db = InfoModuleDB.getConnection();
        boolean invalidType = true; 
        InfoModule im = (InfoModule)selectionListScripts.getSelectedValue();
        if (im == null) {
            return;
        }
        // get list of selected script entries
        im.getExposeFromDB();
        im.getOnlyContentFromDB();

        Script selectedScript = new Script(im);
        // get list of objects and display name of modules
        RecordInfobitType selectedType = (RecordInfobitType)typeOfIM.getSelectedItem();
        if (selectedType != null && selectedType.getName().trim().length() > 0) invalidType = false; 
        Vector subList = new Vector();
        Enumeration enumerate = selectedScript.elements();
        while (enumerate.hasMoreElements()) {
            ScriptItem item = (ScriptItem) enumerate.nextElement();

            if ((!item.isScript() && !item.isLiterature() && !item.isCaption())
                  && ((invalidType == false && item.getType().getName().equals(selectedType.getName())) ||
                      invalidType == true)) {
                subList.add(item.getModule());
            }
        }
        selectionList.setListData(subList);
    }

    public int getKind() {
        if (mButton.isSelected()) {
            return 0;
        } else {
            if (oButton.isSelected()) {
                return 1;
            }
        }

        return 0;
    }

    private void updateScriptList(String begin) {
        Log.message("updateScript>List1");
        Vector subList = new Vector();        

        InfoModuleDB db = InfoModuleDB.getConnection();

        Vector searchExpressions = new Vector();
        SearchExpression ex1 = new SearchExpression();
        ex1.attribute = 1;
        ex1.value = db.getInfTypeByName("SC");
        searchExpressions.add(ex1);

        int amountOfScripts = db.getAmountOfScripts();
        Log.message(" S C R I P T  A M O U N T=" + amountOfScripts);

        // only if a new scripts was added to or deleted from the database we request again
        if (allScripts == null || allScripts.size() != amountOfScripts) {
            // search all scripts from the database
            allScripts = db.searchModules(searchExpressions, true, false);
            Log.message("SEARH MODULES zize="+allScripts.size());
        }

        Log.message("updateScript>List2");
        Enumeration enumerate = allScripts.elements();
        while (enumerate.hasMoreElements()) {
            Log.message("updateScript>List");
            InfoModule im = (InfoModule) enumerate.nextElement();
            Log.message("updateScript>List:" + im.getKey().getKeyString());

            String name = im.getNameOfModule();
            Log.message("updateScript>List3");

            if (name == null) continue;

            // add to selection if it starts with begin. But begin not case sensitiv
            if (name.regionMatches(true, 0, begin, 0, begin.length()))
            {
                Log.message("updateScript>List4");
                subList.add(im);
                Log.message("updateScript>List5");
            }
        }
        Log.message("updateScript>List6");
        selectionListScripts.setListData(subList);
        selectionListScripts.setSelectedIndex(0);
    }



    class NameDocumentListener implements DocumentListener {

		public void insertUpdate(DocumentEvent e) {
			updateScriptList(nameField.getText());
		}

		public void removeUpdate(DocumentEvent e) {
			updateScriptList(nameField.getText());
		}

		public void changedUpdate(DocumentEvent e) {
		}
	    
    }

    public void itemStateChanged(ItemEvent e) {
        updateIMList();
    }
}
