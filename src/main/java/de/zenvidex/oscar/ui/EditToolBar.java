/*
 * Builds a toolbar of fixed-size icon buttons and turns their action commands into formatting
 * calls on a ModuleEditor. The constructor registers the toolbar with ModuleChangeDelegate and
 * stores it as the static instance before init creates the buttons, so getInstance returns the
 * most recently built toolbar. Button images are loaded from files in Main.imageDir. The module
 * field is replaced from ModuleClipboard whenever moduleChanged is called, or directly through
 * setModule, and lock switches the text-style buttons on or off.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * This is the position, where the User can choose between some of the
 * HTML-Toolbar Actions.
 */
public class EditToolBar extends JToolBar implements ActionListener, ModuleChangeListener
{
  /**
   * Target of every branch in actionPerformed; when it is null, most buttons are created disabled.
   */
  private ModuleEditor editor;
  private InfoModule module;
  private ScriptItem scriptItem;

  private JButton setBoldButton;
  private JButton setItalicButton;
  private JButton setUnderlineButton;
  
  /**
   * Overwritten by each constructor call, so only the latest toolbar is reachable through
   * getInstance.
   */
  private static EditToolBar exemplar;

  /**
   * returns a reference to the most recently created instance of this class.
   */
  public static EditToolBar getInstance()
  {
      return exemplar;
  }

  public EditToolBar(ModuleEditor editor)
  {

      super("Edit-Toolbar (top)");
      // Registers for module-change callbacks, each of which refreshes the module field from the
      // clipboard.
      ModuleChangeDelegate.add (this);  
      exemplar = this;
      this.editor = editor;
      this.module = null;

      init();

      // The toolbar and most of its buttons share the single MainFrameFocusListener instance.
      addFocusListener(MainFrameFocusListener.getInstance());
  }

  private void init()
  {
      //Definition of the button dimensions
      int buttonWidth=30;
      // Preferred, minimum and maximum sizes are all set to this 30 by 30 size, which pins every
      // button to it in the toolbar layout.
      int buttonHeight=30;

      // Unlike the buttons created after them, the sup and sub buttons get no focus listener and
      // are not disabled when editor is null.
      JButton supButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "sup.gif"));
      // Each action command set here must stay identical to the string tested in actionPerformed,
      // or the click is ignored.
      supButton.setActionCommand("super");
      supButton.setToolTipText("Set the marked text as super");
      supButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      supButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      supButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));

      JButton subButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "sub.gif"));
      subButton.setActionCommand("sub");
      subButton.setToolTipText("Set the marked text as sub");
      subButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      subButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      subButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));

      JButton setCutMarkButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "cut.gif"));
      setCutMarkButton.addFocusListener(MainFrameFocusListener.getInstance());
      setCutMarkButton.setActionCommand("Set Cutmark");
      setCutMarkButton.setToolTipText("Insert a Cutter-Mark");
      setCutMarkButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      setCutMarkButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      setCutMarkButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      // Disabled without an editor because every branch of actionPerformed calls the editor.
      if( editor== null )setCutMarkButton.setEnabled(false);

      // Kept in a field, as are the italic and underline buttons, because lock toggles them after
      // init.
      setBoldButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "bold.gif"));
      setBoldButton.addFocusListener(MainFrameFocusListener.getInstance());
      setBoldButton.setActionCommand("Set Bold");
      setBoldButton.setToolTipText("Set the marked text as bold");
      setBoldButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      setBoldButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      setBoldButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )setBoldButton.setEnabled(false);

      setItalicButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "italic.gif"));
      setItalicButton.addFocusListener(MainFrameFocusListener.getInstance());
      setItalicButton.setActionCommand("Set Italic");
      setItalicButton.setToolTipText("Set the marked text as italic");
      setItalicButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      setItalicButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      setItalicButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )setItalicButton.setEnabled(false);

      setUnderlineButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "underline.gif"));
      setUnderlineButton.addFocusListener(MainFrameFocusListener.getInstance());
      setUnderlineButton.setActionCommand("Set Underline");
      setUnderlineButton.setToolTipText("Set the marked text as underlined");
      setUnderlineButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      setUnderlineButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      setUnderlineButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )setUnderlineButton.setEnabled(false);

      JButton paraButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "paragraph.gif"));
      paraButton.addFocusListener(MainFrameFocusListener.getInstance());
      paraButton.setActionCommand("Paragraph");
      paraButton.setToolTipText("Inserts a paragraph-Tag");
      paraButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      paraButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      paraButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )paraButton.setEnabled(false);

      JButton listItemButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "li.gif"));
      listItemButton.addFocusListener(MainFrameFocusListener.getInstance());
      listItemButton.setActionCommand("listitem");
      listItemButton.setToolTipText("Set marked text as listitem");
      listItemButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      listItemButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      listItemButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )listItemButton.setEnabled(false);

      JButton ulButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "ul.gif"));
      ulButton.addFocusListener(MainFrameFocusListener.getInstance());
      ulButton.setActionCommand("ul");
      ulButton.setToolTipText("Set the marked text as UL-List");
      ulButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      ulButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      ulButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )ulButton.setEnabled(false);

      JButton olButton = new JButton(new ImageIcon(Main.imageDir + File.separator + "ol.gif"));
      olButton.addFocusListener(MainFrameFocusListener.getInstance());
      olButton.setActionCommand("ol");
      olButton.setToolTipText("Set the marked text as OL-List");
      olButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
      olButton.setMaximumSize(new Dimension(buttonWidth,buttonHeight));
      olButton.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
      if( editor== null )olButton.setEnabled(false);

      //And here the button-actions will be added
      setCutMarkButton.addActionListener(this);
      setBoldButton.addActionListener(this);
      setUnderlineButton.addActionListener(this);
      setItalicButton.addActionListener(this);
      paraButton.addActionListener(this);
      supButton.addActionListener(this);
      subButton.addActionListener(this);
      listItemButton.addActionListener(this);
      ulButton.addActionListener(this);
      olButton.addActionListener(this);

      //Integration of all Buttons to the list
      add(setBoldButton);
      add(setItalicButton);
      add(setUnderlineButton);
      add(supButton);
      add(subButton);

      add(olButton);
      add(ulButton);
      add(listItemButton);
      addSeparator();
      add(paraButton);
  }

  /**
   * This ActionListener edits the module's contents by the ModuleEditor
   */
  public void actionPerformed(ActionEvent e)
  {

      // Branches match the command strings given to setActionCommand in init; a command matching
      // none of them does nothing.
      if(e.getActionCommand() == "Set Cutmark")
      {
          // Adds a cut mark through the editor.
          editor.insertKeyMark();
      }
      else if(e.getActionCommand() == "Set Italic")
      {
          editor.setSelectedTextItalic();
      }
      else if(e.getActionCommand() == "Set Underline")
      {
          editor.setSelectedTextUnderline();
      }
      else if(e.getActionCommand() == "Set Bold")
      {
          editor.setSelectedTextBold();
      }
      else if(e.getActionCommand() == "Paragraph")
      {
          // Inserts a paragraph through the editor rather than styling the selected text.
          editor.insertParagraph();
      }
      else if(e.getActionCommand() == "ol")
      {
          editor.setOL();
      }
      else if(e.getActionCommand() == "ul")
      {
          editor.setUL();
      }
      else if(e.getActionCommand() == "listitem")
      {
          editor.setLI();
      }
      else if(e.getActionCommand() == "sub")
      {
          editor.setSub();
      }
      else if(e.getActionCommand() == "super")
      {
          editor.setSuper();
      }
  }

     /**
    * This method is called when any change occured on the current module and it
    * gets the new module from the module clipboard.
    */
   public void moduleChanged () 
   {
     // We get the module here from the clipboard
     ModuleClipboard mc = ModuleClipboard.getInstance();
     module = mc.getModule();
   }

  public void setModule(InfoModule m)
  {
      // Sets the module directly without going through the clipboard; a later moduleChanged call
      // replaces it.
      module = m;
  }

  public void setScriptItem(ScriptItem scriptItem)
  {
      this.scriptItem = scriptItem;
  }

  /**
   * Passing true disables only the bold, italic and underline buttons and false enables them; the
   * other buttons keep their state.
   */
  public void lock(boolean lock)
  {
      setBoldButton.setEnabled(!lock);
      setItalicButton.setEnabled(!lock);
      setUnderlineButton.setEnabled(!lock);
  }
}
