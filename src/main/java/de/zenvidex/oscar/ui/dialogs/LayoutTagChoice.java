/*
 * Shows a modal dialog that lists the info modules of a script and lets the user pick one, keeping
 * the picked module's short key string as the result. The constructor builds the panels, fills the
 * list through updateIMList from the script's items and then calls show(). Because the dialog is
 * modal, show() blocks until dispose, so getSelectedKey is read after the constructor returns. OK
 * stores the key, while Cancel or closing the window stores null. The nested renderer draws each
 * module as one line with a type icon and type-dependent text.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.MainFrame;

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
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LayoutTagChoice extends javax.swing.JDialog implements ActionListener, WindowListener, ItemListener {
    private JList selectionList;
    /**
     * Null unless OK was pressed with a selection; Cancel and closing the window both reset it to
     * null.
     */
    String selectedKey;
    private JButton OK_Button;
    private Script script;

    public LayoutTagChoice(Script script) {
      super(MainFrame.getInstance(), "Layout for "+script.getName());
      this.script = script;
      // With DO_NOTHING_ON_CLOSE set below, this adapter is what actually closes the window, and
      // it treats closing like Cancel.
      addWindowListener(new WindowAdapter(){
    	public void windowClosing(WindowEvent e){
    		selectedKey = null;
    		dispose();
    	}
      });
      InfoModuleDB.getConnection();
      selectionList = new JList();
      this.addWindowListener(this);
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      new JPanel();
      JPanel buttonPanel=new JPanel();
      JPanel mainPanel=new JPanel();
      JPanel searchPanel=new JPanel();
      mainPanel.setLayout(new BorderLayout());
      selectionList.setCellRenderer(new ModuleListCellRenderer(this));
      JScrollPane ssp = new JScrollPane(selectionList);
      ssp.setPreferredSize(new Dimension(200,230));
      OK_Button = new JButton("OK");
      OK_Button.addActionListener(this);
      // OK stays disabled until the selection listener sees a selected value, so the OK branch in
      // actionPerformed works on a selected module.
      OK_Button.setEnabled(false);
      selectionList.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){
          OK_Button.setEnabled(selectionList.getSelectedValue() != null);
        }
      });
      JButton cancel_Button = new JButton("Cancel");
      cancel_Button.addActionListener(this);
      script.getIM().getKey().getShortKeyString();
      new ButtonGroup();
      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new GridLayout(4,1));
      buttonPanel.add(OK_Button);
      buttonPanel.add(cancel_Button);
      mainPanel.add(searchPanel, BorderLayout.NORTH);
      mainPanel.add(ssp, BorderLayout.CENTER);
      mainPanel.add(rightPanel, BorderLayout.EAST);
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      getContentPane().add(mainPanel);
      // The list is filled before the modal show so the modules appear on first display.
      updateIMList();
      this.setModal(true);
      this.setSize(500, 340);
      setLocationRelativeTo(MainFrame.getInstance());
      // Blocks here until one of the buttons or the window close calls dispose.
      show();
    } // constructor

    public String getSelectedKey(){
      return selectedKey;
    }


    public void actionPerformed(ActionEvent ev){
      // A JButton's action command defaults to its label, which is how the "OK" and "Cancel"
      // buttons are told apart.
      if (ev.getActionCommand()=="OK"){
    	  InfoModule im = (InfoModule)selectionList.getSelectedValue();
    	  selectedKey = im.getKey().getShortKeyString();
          dispose();
      } else if (ev.getActionCommand()=="Cancel") {
    	  selectedKey = null;
    	  dispose();
      } // cancel
    } // actionPerformed


    public void windowActivated (WindowEvent e){}
    public void windowClosed (WindowEvent e){}
    public void windowClosing(WindowEvent e){}
    public void windowDeactivated (WindowEvent e){}
    public void windowDeiconified (WindowEvent e){}
    public void windowIconified (WindowEvent e){}
    public void windowOpened (WindowEvent e){}


    /**
     * ListCellRenderer fuer InfoModule-Objekte
     *
     */
    static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {

      private final LayoutTagChoice owner;

      public ModuleListCellRenderer(LayoutTagChoice owner) {
          this.owner = owner;
          setOpaque(true);
      } // constructor

      /**
       * The same label instance paints every cell, so font, colours, icon and text are all set
       * again on each call.
       */
      public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        setFont(new Font("Courier", Font.PLAIN, 12));
        if (isSelected) {
          setForeground(list.getSelectionForeground());
          setBackground(list.getSelectionBackground());
        }
        else {
          setForeground(list.getForeground());
          setBackground(list.getBackground());
        } // if

        InfoModule im = (InfoModule)value;
        im.getExposeFromDB();
        // Builds three 3-character flag slots that stay blank when complete and otherwise show I,
        // K or C. For example, only incomplete catchwords gives "    K    ".
        String completeString = "";
        if (im.isInnerComplete()){
          completeString = "   ";
        } else {
          completeString = " I ";
        }
        if (im.isCatchwordsComplete()){
          completeString += "   ";
        } else {
          completeString += " K ";
        }
        if (im.isClassComplete()){
          completeString += "   ";
        } else {
          completeString +=  " C ";
        }
        // The first matching type decides the icon, with the document icon used when no type
        // matches.
        if (im.isPicture()){
            setIcon(new ImageIcon(Main.pictureIcon));
        } else if (im.isPicBundle()){
          setIcon(new ImageIcon(Main.pictureBundleIcon));
        } else if (im.isScript()){
          setIcon(new ImageIcon(Main.scriptIcon));
        } else if (im.isAnimation()){
          setIcon(new ImageIcon(Main.animationIcon));
        } else if (im.isTable()){
          setIcon(new ImageIcon(Main.tableIcon));
        } else if (im.isVideo()){
          setIcon(new ImageIcon(Main.filmIcon));
        } else {
          setIcon(new ImageIcon(Main.documentIcon));
        }
        im.getModuleDate();
        String name = "";
        if (im.isScript()){
          // Pads with 25 spaces and cuts to 25 characters, giving a fixed-width column in the
          // Courier font. For example, "Intro" becomes "Intro" followed by 20 spaces, and a
          // 30-character name loses its last 5 characters.
          name=(im.getNameOfModule()+"                         ").substring(0,25);
        } else {
          name = im.getNameOfModule();
        }
        String description = im.getDescription();
        // A null or blank description falls back to the module's short key string, so the row
        // still shows something identifying.
        if (description==null || description.trim().length() < 1){
          description=im.getKey().getShortKeyString();
        }
        // Scripts are tested first, so a module that counts as both script and text shows the
        // script layout of name, flags and description.
        if (im.isScript()){
          setText(name+" "+completeString+" "+description);
        } else if (im.isText()) {
          setText(description);
        } else if (im.isPicture()){
            setText(description);
        } else {
          setText(name+" "+description);
        }
        return this;
      } // getListCellRendererComponent

    } // ModuleListCellRenderer

    /**
     * Walks the script's items in enumeration order and replaces the whole list model with their
     * modules, one entry per item, duplicates included.
     */
    private void updateIMList (){
      boolean typeSelection = false;
      Script selectedScript = script;
      Vector displayList = new Vector();
      ScriptItem item;
      Enumeration en = selectedScript.elements();
      while (en.hasMoreElements()){
        item = (ScriptItem)en.nextElement();
        displayList.add(item.getModule());
      }
      selectionList.setListData(displayList);
    } // updateIMList



    /**
     * Any item event rebuilds the list from the script.
     */
    public void itemStateChanged(ItemEvent e) {
      updateIMList();
    } // itemStateChanged

} // class LayoutTagChoice
