/*
 * Writes the navigation for a Script into a file under Main.tempDir, or under Main.webDir plus the
 * given subdirectory. It can write either an HTML page of module keys and numbered caption links,
 * or a JavaScript tree built from gFld/insFld calls. Both writers store the path they used in
 * filename, so getFilename reports the most recent write. The tree writer resets the static
 * partCount and then walks the script hierarchy recursively; each caption advances the counter to
 * get a unique folder variable f1, f2, and so on.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.oscar.HScriptItem;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class NavigationFile {
    
    // Script, aus dem die Navigation erzeugt wird
    private Script keys;
    /**
     * Clipboard singleton whose selected script item decides which entry the HTML page highlights.
     */
    private ModuleClipboard cb;
    // Zaehler fuer die Ordner im Javascript-Baum, nur hier verwaltet
    private static int partCount;
    /**
     * Overwritten by each create method before the file is opened, so it holds the path even when
     * writing later fails.
     */
    private String filename;
    /**
     * Used only when temp is false, e.g. fname "nav.html" gives webDir/subDir/nav.html.
     */
    private String subDir;
    
    /** Creates a new instance of NavigationFile */
    public NavigationFile(Script keys, String directory) {
        subDir = directory;
        this.keys = keys;
        cb = ModuleClipboard.getInstance();
        
    }
    
    /** Creates Html  
     */
    public void createHTMLBondage(String fname, boolean temp) {
        // Used only for existsKey checks; closed after the try/catch, so also after a logged
        // IOException.
        InfoModuleDB db = InfoModuleDB.getConnection();
        File file = null;
        String nl = "\n";
        String filePath = "";
        if (temp) {
            filePath = Main.tempDir;
        } else {
            filePath = Main.webDir+File.separator+subDir;
        }
        filename = filePath+File.separator+fname;
        ScriptItem selectedItem; // ausgewaehltes Script-Element
        selectedItem = cb.getSelectedScriptItem();
        
        String itemMarkBegin = "";
        String itemMarkEnd = "";
        // Klammer, als Markierung fuer das Script innerhalb der Gesamtseite
        // wird gesetzt
        try{
            file = new File(filename);
            FileOutputStream fos = new FileOutputStream(file);
            // Header schreiben
            String header = "<HTML>\n<HEAD>\n<TITLE>"+keys.getName()+"</TITLE>\n</HEAD>\n<BODY>\n";
            fos.write(header.getBytes());
            fos.flush();
            // Skriptmembers schreiben
            int preLevel = -1;
            // Counts captions in script order to number the linked pages part1.html, part2.html
            // and so on.
            int captionCount = 0;
            for (int i = 0; i < keys.size(); i++){
                ModuleKey mk = (ModuleKey)(keys.getKey(i));
                ScriptItem scriptItem = null; // Script-Element an der Position i
                scriptItem = (ScriptItem)(keys.getItem(i));
                // Only the item whose ID equals the selected item's ID is wrapped in the grey
                // table; the markers are reset for every other item so the wrapping does not carry
                // over.
                if (selectedItem != null) {
                    if (scriptItem.getID() == selectedItem.getID()) {                        
                        // Ich habe das richtige Scriptelement
                        itemMarkBegin = "\n<table border = \"0\" cellpadding=\"6\" bgcolor=\"#CCCCCC\"><tr><td>\n";
                        itemMarkEnd = "</td></tr></table>";
                    } else {
                        itemMarkBegin = "";
                        itemMarkEnd = "";                        
                    }
                } else {
                    itemMarkBegin = "";
                    itemMarkEnd = "";
                }
                // The marker is written even when the entry itself is skipped below, so a missing
                // module still leaves its table markup.
                fos.write(itemMarkBegin.getBytes()); // Art Klammer holen
                // A non-null key marks a module entry; a null key marks a caption, which gets a
                // link instead.
                if (mk != null) {
                    String s = mk.getKeyString();
                    InfoModule im = null;
                    // Modules missing from the database are logged and left out of the page.
                    if (db.existsKey(mk)) {
                        s = new StringBuffer(keys.getKey(i).getKeyString()).append("<br>\n").toString();
                        fos.write(s.getBytes("ISO-8859-1"));
                    } else {
                        Log.error(" module doesn't exist !");
                    }
                } else {
                    ScriptItem si = keys.getItem(i);
                    String s="";
                    int level = si.getLevel();
                    s = si.getNumberingString(); // Numerierung des Skripts holen
                    captionCount++;
                    // The numbering string is placed directly before the caption with no
                    // separator; for the third caption the link target is part3.html.
                    s = new StringBuffer().append("<a href=\"part"+captionCount+".html\" target=\"view\">").append(s).append(si.getCaption()).append("</a><br>\n").toString();
                    fos.write(s.getBytes("ISO-8859-1"));
                    fos.flush();
                    preLevel = level;
                }
                fos.write(itemMarkEnd.getBytes());
                fos.flush();
            }
            String feeder = "\n</BODY>\n</HTML>";
            fos.write(feeder.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // IO errors are only logged; the method returns normally, and the file may be
            // incomplete.
            Log.error("", e);
        }
        db.close();
    }
    
    public String getFilename() {
        return filename;
    }
    
    /** Creates the Javascript navigation tree
     */
    public void createJsScript(String fname, boolean temp) {
        File file = null;
        String nl = "\n";
        String filePath = "";
        if (temp) {
            filePath = Main.tempDir;
        } else {
            filePath = Main.webDir+File.separator+subDir;
        }
        filename = filePath+File.separator+fname;
        try{
            file = new File(filename);
            FileOutputStream fos = new FileOutputStream(file);
            // Header schreiben
            String header = "USETEXTLINKS = 1\nSTARTALLOPEN = 0\n"
                +"foldersTree = gFld(\""+keys.getModuleKey().getKeyString()+"\", \"view.html\")\n";
            // The header declares foldersTree as the root that top-level captions are inserted
            // into.
            fos.write(header.getBytes());
            fos.flush();
            // Skriptmembers schreiben
            int[] number = new int[20];
            for(int i=0; i < 20; i++) number[i] = 1;
            int preLevel = -1;
            int captionCount = 0;
            // Baum aus der Hierarchie des Scriptes erzeugen
            HScriptItem hierarchy = keys.getHierarchy();
            ScriptItem scriptItem = null;
            try {
                // If the hierarchy has no element at index 0, an error dialog is shown and the
                // file is closed holding only the header.
                scriptItem = ((HScriptItem)(hierarchy.elementAt(0))).getItem();
            } catch(ArrayIndexOutOfBoundsException e) {
                new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "can't create navigationscript");
                fos.close();
                return;
            }
            int sil = scriptItem.getLevel();
            String initNumberingString = "";
            for (int l = 0; l < sil; l++) {
                initNumberingString = new StringBuffer(initNumberingString).append("1.").toString();
            }            
            int lenn = initNumberingString.length();
            if (lenn > 0) initNumberingString = initNumberingString.substring(0,lenn-1);
            // The first item's numbering string becomes the page name inherited by captions that
            // do not start a new page.
            initNumberingString = scriptItem.getNumberingString();
            // Reset so each generated script numbers its folders from f1.
            partCount = 0;
            // Parent 0 tells generateTree to insert the first level under foldersTree.
            String tree = generateTree(hierarchy, 0, initNumberingString);
            fos.write(tree.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.error("", e);
        }

    } 
    
    /**
     * Emits one gFld/insFld pair per caption child, then recurses into it; non-caption children
     * and everything below them produce no output.
     */
    private String generateTree(HScriptItem item, int parent, String fn) {
        String result = "";
        String s = item.getItem().getLinkName();
        for(Enumeration en = item.elements(); en.hasMoreElements();) {
            HScriptItem iItem = (HScriptItem)en.nextElement();
            ScriptItem scriptItem = iItem.getItem();
            if (scriptItem.isCaption()) {
                partCount++;
                String nummerStr = "";
                nummerStr = scriptItem.getNumberingString();
                // By default a caption links to the page inherited from its parent.
                String filename = fn;
                if (scriptItem.isNewPage()) {
                    // A caption that starts a new page gets its own file, e.g. numbering "2.3"
                    // gives "2_3.html".
                    filename = nummerStr.replace('.','_').trim()+".html";        
                    Log.message("generateTree ");
                } else {
                    Log.message("generateTree ");
                }
                // partCount was just incremented, so this caption owns variable f + partCount,
                // e.g. the second caption overall is f2.
                s = "f"+partCount+" = gFld(\""+nummerStr+" "+scriptItem.getCaption()+"\", \""+filename+"\")\n";
                if (parent==0) {
                    s = s + "a = insFld(foldersTree, f"+partCount+")\n";
                } else {
                    s = s + "a = insFld(f"+parent+", f"+partCount+")\n";
                }
                // partCount is evaluated before the call, so children are inserted into this
                // caption's folder even though the recursion advances the counter further.
                s = s + generateTree(iItem, partCount, filename);
                result = new StringBuffer(result).append(s).toString();
            }
        }
        // Empty when the item has no caption children.
        return result;
    }
}
