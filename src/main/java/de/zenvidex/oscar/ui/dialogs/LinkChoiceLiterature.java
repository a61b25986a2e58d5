/*
 * Lets the user pick a literature entry, narrow the list by shortcut prefix, full-text substring
 * or description substring, and insert a link tag for it at a caret. Each insert asks the module
 * database for a new link record from the current module's infobit to the chosen literature's
 * module, and that record's id becomes the tag's linkid. The Insert button writes into the module
 * editor or the caption text, depending on the constructor flag, while a double click always
 * writes into the module editor. The literature list is cached in a static vector shared by every
 * instance, and each filter replaces the displayed list rather than combining with the others.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleEditor;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** dialog for selecting a literature reference */
public class LinkChoiceLiterature extends JDialog  implements ActionListener, WindowListener {

   private  JList selectionList;
   /**
    * Key of the module behind the most recently inserted literature; reset to null when the dialog
    * is closed by the window or the Close button.
    */
   ModuleKey selectedKey;
   String selectedScript;
   private  JButton OK_Button;
   private JTextField nameField;
   private JLabel nameLabel;
   private JTextField fullTextField;
   private JTextField descrField;
   /**
    * Static, so every open instance shares the last fetched list; the shortcut and description
    * filters refresh it, but the full-text filter reads whatever was fetched last.
    */
   static private Vector allLiteratures;
   /**
    * Module whose infobit primary key is the source of every link record created here.
    */
   ModuleKey scriptId;
   /**
    * True sends Insert-button output to the module editor, false to the caption text of the inner
    * panel.
    */
   private boolean editor;

   /** creates a dialog that inserts literature links into the module editor or the caption text */
   public LinkChoiceLiterature(ModuleKey scrId,boolean e) {
      super(MainFrame.getInstance(), "Link to Literature");
      scriptId=scrId;
      editor = e;
      // Closing by the window frame is handled here because the default close operation is
      // switched off below; without this listener the frame's close button would do nothing.
      addWindowListener(new WindowAdapter() {
       public void windowClosing(WindowEvent e) {
         selectedKey = null;
         selectedScript = null;
         dispose();
       }
      });
      // Fetched before the list is built so that the list initially shows every literature entry.
      allLiteratures = Literature.getAllLiteratures();
      addWindowListener(this);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      JPanel inputPanel = new JPanel();
      JPanel buttonPanel = new JPanel();
      JPanel mainPanel = new JPanel();
      JPanel searchPanel = new JPanel();

      nameField = new JTextField(15);
      nameField.getDocument().addDocumentListener(new NameDocumentListener());

      fullTextField = new JTextField(15);
      fullTextField.getDocument().addDocumentListener(new FulltextDocumentListener());

      descrField = new JTextField(15);
      descrField.getDocument().addDocumentListener(new DescriptionDocumentListener());



      nameLabel=new JLabel("Shortcut:");
      searchPanel.add(nameLabel);
      searchPanel.add(nameField);
      searchPanel.add(new JLabel("Fulltext:"));
      searchPanel.add(fullTextField);
      searchPanel.add(new JLabel("Description:"));
      searchPanel.add(descrField);

      mainPanel.setLayout(new BorderLayout());
      selectionList = new JList();
      selectionList.setListData(allLiteratures);

      selectionList.setCellRenderer(new ModuleListCellRenderer(this));
      selectionList.addListSelectionListener(new SelectionListListener());
      // double click inserts a link to the clicked literature into the module editor
      selectionList.addMouseListener(new MouseAdapter(){
              // Double click bypasses the Insert button and the editor flag. The link record is
              // created first; only when it exists is the tag inserted at the module editor's
              // caret.
              public void mouseClicked(MouseEvent e){
                  if (e.getClickCount()==2){
                      JList theList = (JList) e.getSource();
                      InfoModuleDB db = InfoModuleDB.getConnection();
                      Literature lit =(Literature) theList.getSelectedValue();
                      InfoModule im = lit.getIM();
                      selectedKey =  im.getKey();

                      RecordInfobitLink link=db.getNewRecordInfobitLink(scriptId.getInfobitPk(),selectedKey,
                                      selectedKey);
                      String target = null;
                      // Appending an empty string turns the id into text, so target stays null
                      // only when no link record came back, and nothing is inserted then.
                      if (link!=null)  target = link.getIdLink()+"";
                      // For a link id of 42 this yields <sl><a linkid="42"></a></sl>.
                      String insertString = "<sl><a linkid=\""+target+"\"></a></sl>";

                      if (target!=null) {
                          ModuleEditor.getInstance().insert(insertString,
                               ModuleEditor.getInstance().getCaretPosition());
                      }
                  }
              }
          });
      JScrollPane ssp = new JScrollPane(selectionList);
      ssp.setPreferredSize(new Dimension(650, 250));


      OK_Button = new JButton("Insert");
      OK_Button.addActionListener(this);
      // Disabled until the selection listener sees a non-empty selection.
      OK_Button.setEnabled(false);

      JButton cancel_Button = new JButton("Close");
      cancel_Button.addActionListener(this);

      inputPanel.add(ssp);
      //creating the button bar
      buttonPanel.add(OK_Button);
      buttonPanel.add(cancel_Button);


      mainPanel.add(searchPanel,BorderLayout.NORTH);

      mainPanel.add(inputPanel,BorderLayout.CENTER);

      mainPanel.add(buttonPanel,BorderLayout.SOUTH);

      JScrollPane main_scroll=new JScrollPane(mainPanel);
      getContentPane().add(main_scroll);
      // Non-modal, so the constructor returns while the dialog stays open and several inserts can
      // be made in a row.
      setModal(false);
      setSize(750,400);
      setLocationRelativeTo(MainFrame.getInstance());
      // Shows the dialog as the last step, after all components are in place and the size and
      // position are set.
      show();

  }


   /**
    * Reflects only the latest insert; it is null before the first insert and again after closing.
    */
   public ModuleKey getSelectedKey() {
        return selectedKey;
    }


   public String getSelectedScript() {
        return selectedScript;
    }


   /**
    * The action command defaults to each button's label, so the two branches match the Insert and
    * Close buttons.
    */
   public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand()=="Insert") {

            InfoModuleDB db = InfoModuleDB.getConnection();
            Literature lit =(Literature) selectionList.getSelectedValue();
            InfoModule im = lit.getIM();
            selectedKey = im.getKey();

            // A new link record is requested on every press, so inserting the same literature
            // twice produces two distinct link ids.
            RecordInfobitLink link=db.getNewRecordInfobitLink(scriptId.getInfobitPk(),selectedKey,
                                      selectedKey);
            String target = null;
            if (link!=null)  target = link.getIdLink()+"";
            String insertString = "<sl><a linkid=\""+target+"\"></a></sl>";

            if (target!=null) {
                // The flag chosen at construction decides which text component receives the tag;
                // in both cases it goes in at that component's current caret position.
                if (editor) {
                    ModuleEditor ed = ModuleEditor.getInstance();
                    ed.insert(insertString,
                                ed.getCaretPosition());
                }
                else {
                    InnerPanel ip=InnerPanel.getInstance();
                    ip.captionText.insert(insertString,
                                ip.captionText.getCaretPosition());
                }
            }
        }
        else if (ev.getActionCommand()=="Close") {
            // Clearing the fields lets callers tell a closed dialog from one where an insert
            // happened.
            selectedKey=null;
            selectedScript=null;
            dispose();
        }
   }


   /**
    * Only activation and deactivation are logged; the other window callbacks are left empty
    * because closing is handled by the adapter registered in the constructor.
    */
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

  // render elements in the selection list
  static class ModuleListCellRenderer extends JLabel
  implements ListCellRenderer {

   private final LinkChoiceLiterature owner;
   public ModuleListCellRenderer(LinkChoiceLiterature owner) {
      super();
      this.owner=owner;
      // Opaque is required for the selection background set below to be painted at all.
      setOpaque(true);
  }

   public Component getListCellRendererComponent(
           JList list,
           Object value,            // value to display
           int index,               // cell index
           boolean isSelected,      // is the cell selected
           boolean cellHasFocus)    // the list and the cell have the focus
  {
      setFont(new Font("Courier",Font.PLAIN,12));
      if (isSelected) {
          setForeground(list.getSelectionForeground());
          setBackground(list.getSelectionBackground());
      } else {
          setForeground(list.getForeground());
          setBackground(list.getBackground());
      }
      Literature lit = (Literature)value;
      // Produces, for example, "[AB1] Some text(Some note)", with no space before the parenthesis.
      setText( "[" + lit.getShortcut() +
                  "] " + lit.getContent() + "(" + lit.getDescription() + ")");
      setIcon(new ImageIcon(Main.literatureIcon));
      return this;
  }
}


  /**
   * Keeps the Insert button usable only while a row is selected.
   */
  class SelectionListListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      // Intermediate events during a drag are skipped, so the button state is updated once the
      // selection settles.
      if (e.getValueIsAdjusting()){
          return;
      }
      JList theList = (JList) e.getSource();
      if (theList.isSelectionEmpty()) {
          OK_Button.setEnabled(false);
      }
      else {
          OK_Button.setEnabled(true);
      }
    }
  }

   /**
    * Keeps entries whose shortcut is non-blank and starts with the typed text, ignoring case, so
    * "ab" matches "AB1". An empty field keeps every entry with a non-blank shortcut; text longer
    * than a shortcut never matches it.
    */
   public void updateLiteratureList(String begin) {
       Vector subList = new Vector();

       allLiteratures = Literature.getAllLiteratures();

       Enumeration en = allLiteratures.elements();
       while (en.hasMoreElements()) {
           Literature lit = (Literature) en.nextElement();
           String sc=lit.getShortcut();
           if (sc!=null ){
             if (sc.trim().length() >0) {
                 // With ignoreCase true, regionMatches compares only the first begin.length()
                 // characters and returns false if the shortcut is shorter.
                 if (sc.regionMatches(true, 0, begin, 0, begin.length())) {
                     subList.add(lit);
                     Log.message(sc);
                 }
             }
           }
       }

       selectionList.setListData(subList);
   }

   /**
    * Keeps entries whose description contains the typed text anywhere; the match is
    * case-sensitive, and an empty field keeps every entry.
    */
   public void updateLiteratureListDescr(String begin) {
       Vector subList = new Vector();

       allLiteratures = Literature.getAllLiteratures();

       Enumeration en = allLiteratures.elements();
       while (en.hasMoreElements()) {
           Literature lit =(Literature) en.nextElement();
           String descr=lit.getDescription();
           if (descr.indexOf(begin)>-1) {
               subList.add(lit);
           }
       }
       selectionList.setListData(subList);
       }


    /**
     * Case-insensitive substring match on the content: both sides are upper-cased, so "abc" finds
     * "xABCx". Entries with null content are dropped, and no fresh fetch is made.
     */
    public void updateFTLiteratureList(String begin) {
       Vector subList = new Vector();

       Enumeration en = allLiteratures.elements();
       while (en.hasMoreElements()) {
           Literature lit = (Literature) en.nextElement();
           String content=lit.getContent();
           if ( content != null){
             String sc= content.toUpperCase();
             Log.message(sc);
             if (sc.indexOf(begin.toUpperCase()) > -1) {
                subList.add(lit);
             }
           }
       }

       selectionList.setListData(subList);
   }



   /**
    * Each typed or deleted character re-filters the list from the field's full text; changedUpdate
    * is left empty because it reports attribute changes, not text edits.
    */
   class NameDocumentListener implements DocumentListener {
       public void insertUpdate(DocumentEvent e) {
           updateLiteratureList(nameField.getText());
       }
       public void removeUpdate(DocumentEvent e){
           updateLiteratureList(nameField.getText());
       }
       public void changedUpdate(DocumentEvent e){
       }

   }

   /**
    * Same pattern as the shortcut listener, driving the description filter.
    */
   class DescriptionDocumentListener implements DocumentListener {
       public void insertUpdate(DocumentEvent e) {
           updateLiteratureListDescr(descrField.getText());
       }
       public void removeUpdate(DocumentEvent e){
           updateLiteratureListDescr(descrField.getText());
       }
       public void changedUpdate(DocumentEvent e){
       }

   }

   /**
    * Same pattern, driving the full-text filter.
    */
   class FulltextDocumentListener implements DocumentListener {
       public void insertUpdate(DocumentEvent e) {
           updateFTLiteratureList(fullTextField.getText());
       }
       public void removeUpdate(DocumentEvent e){
           updateFTLiteratureList(fullTextField.getText());
       }
       public void changedUpdate(DocumentEvent e){
       }

   }

}
