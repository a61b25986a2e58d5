/*
 * Applies edits from the script editor's buttons to the script held by the shared ModuleClipboard,
 * using the row selected in the shared ScriptList. actionPerformed picks one edit by action
 * command: it can swap neighbours, move whole chapters, delete an item, shift a caption's level,
 * copy an item to the preselect list, open a linked script or open the link editor. It then gives
 * every non-caption item the level of the caption above it. It writes the script back to the
 * clipboard and the list, reselects the moved row and fires a modified event. The "save" command
 * writes the clipboard's script to the database; selection changes have no effect.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.dialogs.LinkEditor;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *   Listens for changes on the script-list
 */
public class ScriptListListener implements ListSelectionListener, ActionListener {
    
    /**
     * Set from the event source in valueChanged and fetched again from ScriptList.getInstance() in
     * actionPerformed.
     */
    private ScriptList theList;
    /**
     * Its save button is enabled after a modifying action and disabled after a save.
     */
    private ScriptEditor scriptEditor;
    
    public ScriptListListener(ScriptEditor editor) {
        scriptEditor = editor;
        theList = ScriptList.getInstance();
    }
    
    /**
     * Skips intermediate events while the selection is still changing; a final selection is read
     * but changes nothing.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            // the selection is still adjusting
            return;
        }
        
        //das ist die changed liste
        theList = (ScriptList) e.getSource();
        if (!theList.isSelectionEmpty()) {
            
            theList.getSelectedIndex();
            // in the moment there is no action here...
        }
    }
    
    
    /**
     *  After a button-press there has really changed something
     *  in the script.
     */
    public void actionPerformed(ActionEvent ev) {
        // Fetched again because valueChanged may have replaced the field with another event
        // source.
        theList = ScriptList.getInstance();
        //eine quelle fuer das script
        ModuleClipboard cb = ModuleClipboard.getInstance();
        Script script = cb.getScript();
                
        boolean gotoCommand = false;
        // Every edit needs a selected row and a non-empty script; the "save" branch below runs
        // outside this check.
        if (theList != null && !theList.isSelectionEmpty() && script != null && script.size() > 0 ) {
            int index = theList.getSelectedIndex();
            // Row to select after the edit; -1 after a delete clears the selection.
            int selectedIndex = index;

            Log.notice("action !");
            // Assumes the list row index equals the item's position in the script.
            ScriptItem scriptItem = (ScriptItem) script.elementAt(index);

            // Decides whether the save button is enabled; only "toPre" and "goto" clear it.
            boolean modified = true;
            // move the selected ModuleKey up -1
            if (ev.getActionCommand() == "up") {
                // Swaps with the previous item, so index 3 and index 2 trade places and the
                // selection follows to 2; the first item stays put.
                if (index > 0) {
                    ScriptItem item1 = (ScriptItem) script.elementAt(index - 1);
                    ScriptItem item2 = (ScriptItem) script.elementAt(index);
                    script.setElementAt(item1, index);
                    script.setElementAt(item2, index - 1);
                    selectedIndex = index - 1;
                }
            } else if (ev.getActionCommand() == "delete") {
                script.deleteItem(index);
                selectedIndex = -1;
            } else if (ev.getActionCommand() == "links") {
                Log.notice("Link action !");
                InfoModule im = cb.getModule();
                // Opens on the clipboard's current module, not on the selected item.
                new LinkEditor(im);
            } else if (ev.getActionCommand() == "toPre") {
                //add to preselect
                PreSelModuleList preList = PreSelModuleList.getInstance();
                // Loads the selected item's module expose and attributes by its key and appends it
                // to the preselect list; the script keeps its order but is still written back
                // below.
                ModuleKey key =scriptItem.getKey();                
                InfoModule im = new InfoModule(key);
                im.getExposeFromDB();
                im.getExposeAtrFromDB();
                preList.addItem(im);
                modified = false;
            } else if (ev.getActionCommand() == "goto") {
            	gotoCommand = true;
            	modified = false;
                //goto theme
            	ModuleKey key =scriptItem.getKey();
                // Only script keys are opened. The current script is stored as the back target
                // before the clipboard is cleared, then the new module's content is turned into
                // the clipboard's script. gotoCommand skips the write-back below even for a
                // non-script key.
                if (key != null && key.isScript()){
                	InfoModule im = new InfoModule(key);
                	im.getExposeFromDB();
                	im.getOnlyContentFromDB();
                    im.getExposeAtrFromDB();
                    cb.setBackScript();
                    PreSelModuleList.getInstance().clearSelection();
                	cb.clear();
                	cb.setModule(im);
                	Script newScript = Script.convertFromBytes(im);
                	cb.setScript(newScript);
                	ScriptEditor.getInstance().setBackButtonEnable();
                        ModuleChangeDelegate.fireModuleHasChanged();
                    
                } 
            } else if (ev.getActionCommand() == "down") {
                // move slot down +1
                if (index < script.size() - 1) {
                    // Swaps with the next item; the last item stays put.
                    ScriptItem item1 = (ScriptItem) script.elementAt(index + 1);
                    ScriptItem item2 = (ScriptItem) script.elementAt(index);
                    script.setElementAt(item1, index);
                    script.setElementAt(item2, index + 1);
                    selectedIndex = index + 1;
                }
            } else if (ev.getActionCommand().equals("downCh")) {
                //chapter down
                Log.message("downCh");
                // Builds a new script in this order: items before the selected caption, the next
                // chapter's caption and body, the selected caption and body, then the rest from
                // the index nextChapter returns for the target. E.g. [A,a,B,b1,b2,C] with A
                // selected and a returned index of 5 gives [B,b1,b2,A,a,C].
                Script mem = new Script();
                // Ends as the selected caption's new index; in the example above it counts B, b1,
                // b2 and A, giving 3.
                int posCount = -1;
                if (scriptItem.isCaption()) {
                    Log.message("downCh");
                    ScriptItem targetItem = script.nextChapter(scriptItem);
                    if (targetItem != null) {
                        int targetIndex = script.indexOf(targetItem);
                        Log.message("ziel: " + targetIndex);
                        Log.message("alle bis zum verschiebenden:");
                        //alle bis zum verschiebenen
                        for (int i = 0; i < selectedIndex; i++) {
                            mem.addItem(script.elementAt(i), false);
                            posCount++;
                        }
                        Log.message("alle des nachfolgenden:");
                        //alle des nachfolgenden
                        mem.addItem(script.elementAt(targetIndex), false);
                        posCount++;
                        int in = targetIndex +1;
                        ScriptItem moveScriptItem = null;
                        if ( in < script.size()){
                            moveScriptItem=(ScriptItem)script.elementAt(in);
                        }
                        // The size test comes first, so moveScriptItem is read only after it has
                        // been set for that index; a caption or the end of the script ends the
                        // body.
                        while (in < script.size() && (!moveScriptItem.isCaption())) {
                            mem.addItem(moveScriptItem, false);
                            posCount++;
                            in++;
                            if ( in < script.size()){
                                moveScriptItem=(ScriptItem)script.elementAt(in);
                            }
                        }
                        
                        Log.message("alle des zuverschiebenden:");
                        //alle des zuverschiebenden
                        mem.addItem(script.elementAt(selectedIndex), false);
                        posCount++;
                        in = selectedIndex +1;
                        moveScriptItem = null;
                        if ( in < script.size()){
                            moveScriptItem=(ScriptItem)script.elementAt(in);
                        }
                        // The selected chapter's body is copied but not counted, since it follows
                        // the caption that posCount points at.
                        while (in < script.size() && (!moveScriptItem.isCaption())) {
                            mem.addItem(moveScriptItem, false);
                            in++;
                            if ( in < script.size()){
                                moveScriptItem=(ScriptItem)script.elementAt(in);
                            }
                        }
                        Log.message("ab zielindex bis zuverschiebenden:");
                        //alles ab zielindex bis zuverschiebenden
                        for (int i = targetIndex; i < selectedIndex; i++) {
                            mem.addItem(script.elementAt(i), false);
                        }
                        Log.message("rest:");
                        // jetzt das restliche script alles  nach naechstem
                        int nextChapterIndex  =script.nextChapter(targetIndex);
                        // A returned index of -1 copies nothing.
                        for (int i = nextChapterIndex; ( (i>-1) && (i < script.size())); i++) {
                            mem.addItem(script.elementAt(i), false);
                        }
                        // Keeps the module key, so toInfoModule and the database update still
                        // refer to the same module.
                        mem.setModuleKey(script.getModuleKey());
                        // Only the local reference changes here; the clipboard gets the new script
                        // at the write-back below.
                        script = mem;
                        selectedIndex = posCount;
                    }
                }
            } else if (ev.getActionCommand().equals("upCh")) {
                //chapter up
                Log.message("upCh");
                Script mem = new Script();
                int posCount = -1;
                // The first row cannot move up. The target is the caption that succChapter
                // returns; if it is not in the script, indexOf gives -1 and the target becomes 0.
                if (scriptItem.isCaption() && (selectedIndex != 0)) {
                    // E.g. [A,a,B,b,C] with B selected and A as target: the result is [B,b,A,a,C]
                    // and B ends at index 0.
                    int targetIndex = script.indexOf(script.succChapter(scriptItem));
                    if (targetIndex < 0)
                      targetIndex = 0;
                    Log.message("ziel: " + targetIndex);
                    
                    //alle bis zu zielindex
                    for (int i = 0; i < targetIndex; i++) {
                        mem.addItem(script.elementAt(i), false);
                        // posCount ends at targetIndex, the index where the selected caption
                        // lands.
                        posCount++;
                    }
                    
                    //der zu verschiebende
                        mem.addItem(script.elementAt(selectedIndex), false);
                        posCount++;
                        
                   int in = selectedIndex +1;
                   ScriptItem moveScriptItem = null;
                   if ( in < script.size()){
                      moveScriptItem=(ScriptItem)script.elementAt(in);
                   }
                   while (in < script.size() && (!moveScriptItem.isCaption())) {
                           mem.addItem(moveScriptItem, false);
                           in++;
                           if ( in < script.size()){
                               moveScriptItem=(ScriptItem)script.elementAt(in);
                           }
                    }       
                                
                    //alles ab zielindex bis vorherigem
                    for (int i = targetIndex; i < selectedIndex; i++) {
                        mem.addItem(script.elementAt(i), false);
                    }
                    
                    //jetzt das restliche script 
                    int nextScriptIndex = script.indexOf(script.nextChapter(scriptItem));
                    // A result of -1 from indexOf copies nothing.
                    for (int i = nextScriptIndex; ((i>-1) && (i < script.size()));i++){
                        mem.addItem(script.elementAt(i),false);
                    }
                    mem.setModuleKey(script.getModuleKey());
                    script = mem;
                    selectedIndex = posCount;
                    Log.message("ziel: " + targetIndex);                   
                }
            }else if (ev.getActionCommand() == "toleft") {
                //nach links
                if (scriptItem.isCaption()) {
                    int level = scriptItem.getLevel();
                    Log.message("ScriptListListener. toleft level: " + level);
                    // A level never drops below 0 here; "toright" has no upper bound.
                    if (level > 0) {
                        scriptItem.setLevel(level - 1);
                    }
                }
            } else if (ev.getActionCommand() == "toright") {
                //nach rechts
                if (scriptItem.isCaption()) {
                    int level = scriptItem.getLevel();
                    Log.message("ScriptListListener. toright level: " + level);
                    scriptItem.setLevel(level + 1);
                }
            }
            
           // Runs for every command except "goto". Each non-caption item takes the level of the
           // last caption before it, and items before any caption get 0; a level-2 caption
           // followed by two items gives both items level 2.
           if (!gotoCommand){
            
            int level = 0;
            Enumeration en = script.elements();
            while (en.hasMoreElements()) {
                ScriptItem item = (ScriptItem) en.nextElement();
                // The level of a ScriptModule cannot be set manually
                if (!item.isCaption()) {
                    Log.message("if (!gotoCommand){");
                    item.setLevel(level);
                } else {
                    // Change the level of the ScriptModule depending on the
                    // level of the last chapter inserted
                    level = item.getLevel();
                }
            }
            
            // Set the Script as new content of the Script-Module
            // and show the new editable Script
            cb.setScript(script);
            // Builds the module from the edited script, so the clipboard's module and script stay
            // in step.
            cb.setModule(script.toInfoModule());
            theList.setScript(script);
            // Reselects the moved row, or clears the selection after a delete.
            theList.setSelectedIndex(selectedIndex);
            ModuleChangeDelegate.fireModuleHasModified();
           }
           // Also runs when a move did nothing, such as "up" on the first row.
           if (modified)  
			scriptEditor.setSaveButtonEnabled(true);
			
			
        }
        
        // Saves whatever script the clipboard held when the action started.
        if (ev.getActionCommand().equals("save")) {
            // save the new script in the DB
            InfoModuleDB db = InfoModuleDB.getConnection();
            db.updateScript(script);
            scriptEditor.setSaveButtonEnabled(false);
            // Closed right after the update; each save opens its own connection.
            db.close();
        }
         if (script != null)
             Log.message("jgjgjgj hallo"+theList+script+script.size());
    }// actionPerformed()
}
