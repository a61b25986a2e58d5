/*
 * Shows the items of one script in a single shared list and keeps the shared ModuleClipboard and
 * the other editor panels in step with what the user picks. Double-clicking a row asks for a
 * caption text, stores it as a new module, inserts it into the script at that row, and hands the
 * updated script back to the clipboard. Each finished selection records the previous and the
 * current item, passes the current one to the clipboard, and sets the editor tab, the goto button
 * and the info panel according to the item's kind. Change events fire only when the item ID
 * differs from the previous one. When a module change is announced, the list reloads the
 * clipboard's script.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.ModuleInfoPanel;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScriptList extends JList implements ModuleChangeListener, ListSelectionListener {
    
    /**
     * The single instance; the constructor stores itself here, so every later getInstance call
     * returns the same list.
     */
    private static ScriptList exemplar;
    Script script;
    
    /**
     * While true, both double-click insertion and selection handling are skipped; lock sets it
     * together with disabling the list.
     */
    boolean locked = false;
    
    /**
     * Current and previous selection, compared by ID to decide whether change events must be
     * fired.
     */
    ScriptItem selectedItem;
    ScriptItem oldSelectedItem;

    
    /**
     * Private so that instances come only through getInstance; wires the renderer, the
     * module-change, focus and selection listeners, and the double-click handler.
     */
    private ScriptList() {
        super();
        exemplar = this;
        setCellRenderer(new ScriptListCellRenderer(this));
        ModuleChangeDelegate.add(this);
        addFocusListener(MainFrameFocusListener.getInstance());
        addListSelectionListener(this);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!locked) {
                    JList theList = (JList) e.getSource();
                    theList.getModel();
                    // Swing maps the point to the nearest row, and gives -1 only when the list has
                    // no rows, so nothing can be inserted into an empty script.
                    int index = theList.locationToIndex(e.getPoint());
                    if (index > -1) {
                        if (e.getClickCount() == 2) {
                            String input = JOptionPane.showInputDialog("Please enter the caption");
                            // A null input means the dialog was cancelled, and nothing is created.
                            if (input!=null) {
                                // The new module gets a fresh key with the user's default language
                                // and type "CP" and is stored before the list refers to its key.
                                InfoModule module = new InfoModule(new ModuleKey());
                                module.getKey().setLanguage(Main.user.getDefaultLanguage());
                                module.getKey().setType("CP");
                                module.setContent(input);
                                Log.message("ScriptList.mouseClicked()");
                                module.putContentIntoDB(false);

                                // the level of the new caption is not set
                                ScriptItem newCaptionItem = new ScriptItem(module.getKey());
                                // The caption goes before the clicked row, which moves down one
                                // place; for example, double-clicking row 2 of 5 puts the caption
                                // at 2 and the old item at 3.
                                script.insertElementAt(newCaptionItem, index);

                                // The clipboard gets the changed script and a module rebuilt from
                                // it, so listeners reading the clipboard see the insertion.
                                ModuleClipboard cb = ModuleClipboard.getInstance();
                                cb.setScript(script);
                                cb.setModule(script.toInfoModule());
                                setListData(script);
                                
                                // Events are fired only if either selection record is null or the
                                // two IDs differ; with the same item selected twice in a row,
                                // nothing is fired and the save button stays as it was.
                                if (oldSelectedItem == null || selectedItem == null ||
                                   (selectedItem.getID() != oldSelectedItem.getID()) ) {
                                    ModuleChangeDelegate.fireModuleHasModified();
                                    ScriptEditor.getInstance().setSaveButtonEnabled(true);
                                }
                            }
                        } //  if (e.getClickCount() == 2)

                    }//if (index > - 1)

                }
            }

        }
        );
    }

    /**
     * Creates the list on the first call; afterwards the stored instance is returned.
     */
    public static ScriptList getInstance() {
        if (exemplar!=null) {
            return exemplar;
        } else return new ScriptList();
    }

    /**
     * Unlike setScript, this expects a non-null script and always replaces the stored one.
     */
    private void setListData(Script scr) {
        this.script=scr;
        super.setListData(scr.getVector());        
    }
   
    /**
     * On null, the list is emptied, but the stored script is kept, so getScript still returns the
     * previous one.
     */
    public void setScript( Script scr ) {
        if (scr == null) {
            super.setListData(new Vector());
        } else {
            this.script=scr;
            super.setListData(scr.getVector());
        }
    }  
    
    /**
     * Reloads the rows from the clipboard's script and forgets the current selection, so the next
     * pick counts as a new item and fires its events.
     */
    public void moduleChanged() {
        Script script = ModuleClipboard.getInstance().getScript();
        ModuleClipboard.getInstance().getModule();
        Log.message("moduleChanged in ScriptList!(((((");
        setListData(script);
        selectedItem=null;
    }
    
    public ScriptItem getSelectedScriptItem(){
        return selectedItem;
    }
    
     /**
      * Disables the list and sets the flag together, so the list does not react to clicks or
      * selection changes while it is locked.
      */
     public void lock( boolean l) {      
        if (l) {
           setEnabled(false);
           locked=true;
        }
        else {
          setEnabled(true);
          locked=false;
        }
    } 
     
    /**
     * Clears the Swing selection, this list's record and the clipboard's selected item together;
     * oldSelectedItem is kept.
     */
    public void clearSelection() {
        super.clearSelection();
        this.selectedItem = null;
        ModuleClipboard cb = ModuleClipboard.getInstance();
        cb.setSelectedScriptItem(null);
    }

    public void valueChanged(ListSelectionEvent e) {
        InfoModuleDB db = InfoModuleDB.getConnection();
        // Intermediate events during a drag are ignored, so the handling below runs once per
        // settled selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        JList theList = (JList) e.getSource();
        if (!theList.isSelectionEmpty() && (!locked) ) {
            ScriptItem scriptItem = (ScriptItem) theList.getSelectedValue();
            if ( scriptItem.getKey() != null 
                 && scriptItem.getKey().getInfobitPk().getDateCreation() == null )
                  db.existsKey( scriptItem.getKey() );
            
            ScriptEditor scriptEditor=ScriptEditor.getInstance();
            scriptEditor.toggleScriptButton();
            // The previous current item becomes the old one before the new item is stored, which
            // the ID comparisons below depend on.
            oldSelectedItem = selectedItem;
            selectedItem = scriptItem;
            
            ModuleClipboard cb = ModuleClipboard.getInstance();
            cb.setSelectedScriptItem(scriptItem);
            
            // Item-changed listeners are told only when a different item was picked, or when there
            // was no earlier one.
            if (oldSelectedItem == null || (selectedItem.getID() != oldSelectedItem.getID())){
                Log.message("scriptlist"+selectedItem.getID());
                ModuleChangeDelegate.fireItemHasChanged();
            }
            
            EditorPane ep=EditorPane.getInstance();
            PreSelModuleList.getInstance().clearSelection();
            // Editor tab 0 is usable only for text, caption and table items.
            if (scriptItem.isText() | scriptItem.isCaption() | scriptItem.isTable() ) {
                ep.setEnabledAt(0, true);
            }
            else ep.setEnabledAt(0, false);
            if(scriptItem.isScript()) {
            	scriptEditor.setGotoEnable(true);
            }
            else scriptEditor.setGotoEnable(false);
            
           // Captions lock the info panel completely; scripts unlock it; any other item also
           // unlocks it and sets the inner panel to read-and-write.
           if (scriptItem.isCaption()) 
              ModuleInfoPanel.getInstance().completeLock(true);
            else {
              if (scriptItem.isScript()) 
                 ModuleInfoPanel.getInstance().completeLock(false);
                 else {
                    ModuleInfoPanel.getInstance().completeLock(false);
                    InnerPanel.getInstance().setReadAndWrite();
                 }
            }

            // Same test as for the item-changed event, fired last so that the panels are already
            // set up for the new item.
            if (oldSelectedItem == null || 
               (selectedItem.getID() != oldSelectedItem.getID()) )
                ModuleChangeDelegate.fireModuleHasModified();
        }
        
    }
    
    public Script getScript() {
        return script;
    }
    
    
     /**
      * A single label is reused for every row; being opaque is needed for the selection background
      * to be painted.
      */
     static class ScriptListCellRenderer extends JLabel implements ListCellRenderer {
        private final ScriptList owner;
        public ScriptListCellRenderer(ScriptList owner) {
          this.owner=owner;
          setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setFont(new Font("Courier", Font.PLAIN, 12));                
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }
            // For non-caption items the module's data is loaded from the database on each paint;
            // incomplete modules are drawn in red, and complete ones in white when selected or
            // black when not, replacing the selection colour set above.
            ScriptItem item = (ScriptItem) value;
            // incomplete modules are shown in red
            if (!item.isCaption()) {
                InfoModule im = item.getModule();
                im.getExposeFromDB();
                if (im.isComplete())
                   if (isSelected) 
                     setForeground(Color.white);
                   else setForeground(Color.black);
                else setForeground(Color.red);
                setText(item.toString());
            }
            else setText(item.toString());
            // The icon comes from the first kind that matches, in this order, with the document
            // icon for anything left over.
            if (item.isCaption()) {
                setIcon(new ImageIcon(Main.headlineIcon));
            }
            else if (item.isPicBundle()) {
                setIcon(new ImageIcon(Main.pictureBundleIcon));
            }
            else if (item.isAniBundle()) {
                setIcon(new ImageIcon(Main.animationBundleIcon));
            }
            else if (item.isPicture()) {
                setIcon(new ImageIcon(Main.pictureIcon));
            }
            else if (item.isScript()) {
                setIcon(new ImageIcon(Main.scriptIcon));
            }
            else if (item.isAnimation()) {
                setIcon(new ImageIcon(Main.animationIcon));
            }
            else if (item.isTable()) {
                setIcon(new ImageIcon(Main.tableIcon));
            }
            else if (item.isVideo()) {
                setIcon(new ImageIcon(Main.filmIcon));
            }          
            else if (item.isLiterature()) {               
                setIcon(new ImageIcon(Main.literatureIcon));
            }
            else if (item.isLingoPack()) {
                setIcon(new ImageIcon(Main.lingoIcon));
            }
            else {
                setIcon(new ImageIcon(Main.documentIcon));
            }
            return this;
        }
    }
    
}
