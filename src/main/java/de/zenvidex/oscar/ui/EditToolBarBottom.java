package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.puzzle.Splitter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The ToolBar in the Edit-Dialog
 */
public class EditToolBarBottom extends JToolBar implements ActionListener, ModuleChangeListener {

   /** the editor */
   private ModuleEditor editor;

   /** the current module */
   private InfoModule module;

   /** the current item */
   private ScriptItem scriptItem;

   /** the save-button */
   private JButton jb_put;

   /** the up-button in the script-area */
   private JButton upButton;

   /** the down-button in the script-area */
   private JButton downButton;

   /** the instance of this class */
   private static EditToolBarBottom exemplar;

   /**
   * constructor
   * @param   me  the editor
   */
   public EditToolBarBottom(ModuleEditor me) {

      super("Edit-Toolbar (bottom)");
      ModuleChangeDelegate.add(this);

      this.editor = me;
      this.module = null;

      this.init();

      this.exemplar = this;

      addFocusListener(MainFrameFocusListener.getInstance());
   }

   /**
   * returns the instance
   * @return  the Instance of this class
   */
   public static EditToolBarBottom getInstance() {

      return exemplar;
   }

   /**
   * init the toolbar
   */
   private void init() {

      this.jb_put = new JButton(new ImageIcon(Main.imageDir + File.separator + "save.gif"));
      this.jb_put.addFocusListener(MainFrameFocusListener.getInstance());
      this.jb_put.setActionCommand("Put");
      this.jb_put.setToolTipText("Put the InfoModule in the database");
      this.jb_put.setPreferredSize(new Dimension(35, 30));
      this.jb_put.setEnabled(false);

      JButton setCutMarkButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "cut.gif"));
      setCutMarkButton.addFocusListener(MainFrameFocusListener.getInstance());
      setCutMarkButton.setActionCommand("Set Cutmark");
      setCutMarkButton.setToolTipText("Insert a Cutter-Mark");
      setCutMarkButton.setPreferredSize(new Dimension(35, 30));
      if (this.editor == null) setCutMarkButton.setEnabled(false);

      JButton listItemButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "li.gif"));
      listItemButton.addFocusListener(MainFrameFocusListener.getInstance());
      listItemButton.setActionCommand("listitem");
      listItemButton.setToolTipText("Set marked text as listitem");
      listItemButton.setPreferredSize(new Dimension(35, 30));
      if (this.editor == null) listItemButton.setEnabled(false);

      JButton ulButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "ul.gif"));
      ulButton.addFocusListener(MainFrameFocusListener.getInstance());
      ulButton.setActionCommand("ul");
      ulButton.setToolTipText("Set the marked text as UL-List");
      ulButton.setPreferredSize(new Dimension(35, 30));
      if (this.editor == null) ulButton.setEnabled(false);

      JButton olButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "ol.gif"));
      olButton.addFocusListener(MainFrameFocusListener.getInstance());
      olButton.setActionCommand("ol");
      olButton.setToolTipText("Set the marked text as OL-List");
      olButton.setPreferredSize(new Dimension(35, 30));
      if (this.editor == null) olButton.setEnabled(false);

      // the buttons for the script-module
      this.upButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "up.gif"));
      this.upButton.addFocusListener(MainFrameFocusListener.getInstance());
      this.upButton.setActionCommand("up");
      this.upButton.setPreferredSize(new Dimension(35, 30));

      this.downButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "down.gif"));
      this.downButton.addFocusListener(MainFrameFocusListener.getInstance());
      this.downButton.setActionCommand("down");
      this.downButton.setPreferredSize(new Dimension(35, 30));

      // register the listeners
      this.jb_put.addActionListener(this);
      setCutMarkButton.addActionListener(this);
      listItemButton.addActionListener(this);
      ulButton.addActionListener(this);
      olButton.addActionListener(this);
      this.upButton.addActionListener(this);
      this.downButton.addActionListener(this);

      // and adding the elements to the toolbar
      add(olButton);
      add(ulButton);
      add(listItemButton);
      addSeparator();
      add(this.jb_put);
      addSeparator();
      add(this.upButton);
      add(this.downButton);
   }

   /**
   * implements ActionListener
   * @param    ev   the Actionevent
   */
   public void actionPerformed(ActionEvent ev) {

      if (ev.getActionCommand() == "Set Cutmark") {
         this.editor.insertKeyMark();
      } else if (ev.getActionCommand() == "Put") {
         this.saveCommand();
      } else if (ev.getActionCommand() == "ol") {
         this.editor.setOL();
      } else if (ev.getActionCommand() == "ul") {
         this.editor.setUL();
      } else if (ev.getActionCommand() == "listitem") {
         this.editor.setLI();
      } else if (ev.getActionCommand() == "up") {
         ScriptEditor.getInstance().setPreItemSelected();
      } else if (ev.getActionCommand() == "down") {
         ScriptEditor.getInstance().setNextItemSelected();
      }
   }

   /**
   * the Command to save a Module
   */
   public void saveCommand() {

      // get content and trim it
      String content = this.editor.getContent().trim();

      int cutPosition = content.indexOf("<cut");

      // if the content of an existing module contains a cutter,
      // it is handled like a newly created module
      if ((this.module != null) && (this.scriptItem == null) && (cutPosition > -1)) {

         // if the content doesn't start with a cutter-tag, one is put in front
         if (cutPosition > 0) {
            content = "<cut>\n" + content;
            this.editor.setText(content);
         }
         this.module = null;
      }

      // create a new InfoModule...
      if ((this.module == null) && (this.scriptItem == null)) {

         ModuleClipboard cb = ModuleClipboard.getInstance();
         InfoModule scriptIM = cb.getModule();

         ModuleKey key = scriptIM.getKey();
         String keyString = key.getShortKeyString();
         String filename = Main.tempDir + File.separator + keyString + ".html";

         this.editor.save(filename);

         Splitter splitter = new Splitter();
         cb.setConfirmFlag(false);

         splitter.openAndPut(filename);

         cb.setConfirmFlag(true);
         this.jb_put.setEnabled(false);

      } else if (this.scriptItem == null) { // ...or an existing InfoModule

         if (this.module.getContentAsBytes() != null) {

            this.module.
                        setOldContentLengt(this.module.getContentAsBytes().length);
         }

         this.module.setContent(this.editor.getContent());
         this.module.putContentIntoDB(true);

         ModuleChangeDelegate.fireModuleHasModified();

         this.jb_put.setEnabled(false);

      } else {
         //
         // In this case the field is a part of a script...
         //
         Script script = Script.convertFromBytes(this.module);
         ScriptItem newScriptItem = script.getItem(this.scriptItem.getID());
         newScriptItem.setCaption(this.editor.getContent());

         InfoModule newInfoModule = script.toInfoModule();
         newInfoModule.putContentIntoDB(true);

         ModuleClipboard cb = ModuleClipboard.getInstance();
         cb.setModule(newInfoModule);
         cb.setSelectedScriptItem(null);
         cb.setScript(script);

         EditorPane.getInstance().setSelectedIndex(1);
         EditorPane.getInstance().setEnabledAt(0, false);
         ModuleChangeDelegate.fireModuleHasChanged();

         this.jb_put.setEnabled(false);
      }
   }

   /**
   * implements ModuleChangeListener
   */
   public void moduleChanged() {

      ModuleClipboard cb = ModuleClipboard.getInstance();

      this.module = cb.getModule();

      if ((this.module != null) && (this.module.isScript())) {
         setNaviButtonsEnabled(true);
      } else {
         setNaviButtonsEnabled(false);
      }
   }

   /**
   * sets the current module
   * @param    im  the InfoModule
   */
   public void setModule(InfoModule im) {

      this.module = im;
   }

   /**
   * sets the current item
   * @param    item the current item
   */
   public void setScriptItem(ScriptItem item) {

      this.scriptItem = item;
   }

   /**
   * lock/unlocks the save mode
   * @param  l  flag
   */
   public void lock(boolean l) {

      this.jb_put.setEnabled(!l);
   }

   /**
   * sets the navi-buttons enabled or disabled
   * @param    en  flag
   */
   public void setNaviButtonsEnabled(boolean en) {

      this.upButton.setEnabled(en);
      this.downButton.setEnabled(en);
   }

   /**
   * the save-button in this toolbar is enabled or disabled
   * @param    en  flag
   */
   public void setSaveButtonEnabled(boolean en) {

      this.jb_put.setEnabled(en);
   }

}
