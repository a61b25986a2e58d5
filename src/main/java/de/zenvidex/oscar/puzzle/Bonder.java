/*
 * Gathers the content of the info modules named by a Script, or the tags of a Layout, and writes
 * them in order as one output: a student text file with cut markers, an HTML page, or a String.
 * Each script-based method walks the items by index, loads each module that exists in InfoModuleDB
 * (expose, content, attributes), and branches on the module kind. Pictures and animations are
 * saved as files through ModuleFile, picture bundles contribute only their first picture, and
 * nested scripts are expanded recursively by a fresh Bonder. The filename field is shared state:
 * the constructors set a temp name, the HTML methods replace it with the output path, and
 * getFilename reports the last value. Every output method opens its own database connection and
 * closes it at its end, so a nested expansion holds a second connection while the outer one is
 * still open.
 */
package de.zenvidex.oscar.puzzle;

import de.zenvidex.oscar.DateTime;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.AnimationTag;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.HeadingTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.layout.PictureTag;
import de.zenvidex.oscar.layout.ScriptTag;
import de.zenvidex.oscar.layout.TextTag;
import de.zenvidex.oscar.publishing.LinkFilter;
import de.zenvidex.oscar.ui.CommandException;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Diese Klasse erzeugt eine Datei auf einem bestimmten Ausgabemedium. Ausgaben k&ouml;nnen sein:
 * <ul>
 * <li align="left" valign="top">HTML</li>
 * <li align="left" valign="top">Student Text</li>
 * </ul>
 * Der Bonder, als Verklebemaschiene, sammelt Informationsmoduldaten zusammen und erzeugt ein Outputformat.
 */
public class Bonder {

    /**
     * Schl&uuml;sselbund
     */
    public static Script globalScript;

    /**
     * Script mit den Schl&uuml;sseln
     */
    private Script keys;
    /**
     * Set only by the Layout constructor and read only by createHTMLBondageL; the Script
     * constructors leave it null.
     */
    private Layout layout;

    /**
     * Name der Datei
     */
    private String filename;

    /**
     * Sollen Thumbnails erzeugt werden? Vorgabe ja.
     */
    private boolean thumbnails = true;

    /**
     * When true, createHTMLBondage writes the placeholder text "Sub-Script<br>" for a nested
     * script instead of expanding it; scriptToString and createStringBondage never read this flag.
     */
    private boolean noSubScripts = false;

    /**
     * Name des Unterverzeichnisses (Seite) im Webauftritt
     */
    private String subDir;

    /**
     * Delegates with a null directory, so subDir stays null; this form is what the recursive
     * expansions use, and they only write into Main.tempDir.
     */
    public Bonder(Script keys){
        this(keys,null);
    }


    /**
     * The script-based methods read keys, so a Bonder must be built with one of the Script
     * constructors before calling createBondage, createHTMLBondage, scriptToString or
     * createStringBondage.
     */
    public Bonder(Script keys, String directory) {
        this.keys = keys;
        this.subDir = directory;
        // Printing the numbering happens on every construction, including each nested Bonder
        // created while expanding sub-scripts.
        keys.printNumbering();
        DateTime dt = new DateTime();
        // The default output path is tempDir, the platform separator, "temp", the DateTime date
        // string and ".htm"; createBondage writes here, while both HTML methods replace this value
        // before opening their file.
        this.filename = new StringBuffer().append(Main.tempDir).append(File.separator).append("temp").append(dt.getDateString()).append(".htm").toString();
    }

    /**
     * Only layout is set here and keys stays null, so createHTMLBondageL is the output method that
     * matches this constructor.
     */
    public Bonder(Layout keys, String directory) {
        Log.message("Bonder()");
        this.layout = keys;
        this.subDir = directory;
        keys.printNumbering();
        DateTime dt = new DateTime();
        this.filename = new StringBuffer().append(Main.tempDir).append(File.separator).append("temp").append(dt.getDateString()).append(".htm").toString();
    }

    /**
     * Erzeugen einer Datei mit Hilfe des Scripts.
     * Diese Funktion erzeugt eine Datei des Typs <b>Student Text</b>.
     */
    public void createBondage(){
        Log.message("createBondage ::::::::::::::::::::::::::::::::::::::: ");
        // The connection is closed after the try block, so it is released both after a normal run
        // and after a logged IOException.
        InfoModuleDB db = InfoModuleDB.getConnection();
        File file = null; // Studenten-Text-Datei
        String nl = "\n";
        // Together with the key attribute these build a marker of the form newline, "<cut
        // key=\"K\" >", newline before each text, table or caption module; the doubled space comes
        // from sepBegin ending in a space and the attribute starting with one.
        String sepBegin = new StringBuffer().append(nl).append("<cut ").toString();
        String sepEnd = new StringBuffer().append(" >").append(nl).toString();
        try {
            file = new File(this.filename);
            // The stream truncates any existing file at filename and is closed only after the
            // whole loop has finished.
            FileOutputStream fos = new FileOutputStream(file);
            for(int i=0; i<keys.size(); i++){
                // Ist Schlüssel ein Infmodul -> Zusammengesetztes Modul
                ScriptItem item = keys.getItem(i);
                // Items that are not info modules carry no key and are emitted as headings in the
                // else branch below.
                if( item.isInfoModule() ) {
                    ModuleKey mk = keys.getKey(i);
                    String key = mk.getKeyString();
                    InfoModule im = null;
                    // Keys missing from the database produce no output at all, so the file
                    // silently omits them.
                    if(db.existsKey(mk)) {
                        // All three loads run before any content access; the branches below read
                        // content bytes, captions and dimensions that these calls fill in.
                        im = new InfoModule(mk);
                        im.getExposeFromDB();
                        im.getOnlyContentFromDB();
                        im.getExposeAtrFromDB();
                        // The non-short-circuit | evaluates both tests; the result is the same as
                        // with ||, since both are plain queries.
                        if (mk.isText() | mk.isTable()){
                            /* Text/Tabelle */
                            byte buff[] = im.getContentAsBytes();
                            int laenge = buff.length;
                            fos.write(sepBegin.getBytes());
                            String keyAtt = new StringBuffer().append(" key=\"").append(key).append("\"").toString();
                            fos.write(keyAtt.getBytes());
                            fos.write(sepEnd.getBytes());
                            // The raw module bytes are written unchanged, without any link
                            // filtering, directly after the cut marker.
                            fos.write(buff,0,laenge);
                            fos.flush();
                        }else if(mk.isCaption()){
                            // Captions get the same cut marker and raw bytes as text modules, so a
                            // reader of the file sees no difference between the two kinds.
                            byte buff[] = im.getContentAsBytes();
                            int laenge = buff.length;
                            fos.write(sepBegin.getBytes());
                            String keyAtt = new StringBuffer().append(" key=\"").append(key).append("\"").toString();
                            fos.write(keyAtt.getBytes());
                            fos.write(sepEnd.getBytes());
                            fos.write(buff,0,laenge);
                            fos.flush();
                        }else if(mk.isPicture()) {
                            /* Bild */
                            String filename = "";
                            try {
                                // The picture is saved into the temp directory; if saving throws,
                                // filename stays empty and an img tag with an empty src is still
                                // written.
                                ModuleFile mf = new ModuleFile(im,Main.tempDir);
                                mf.save();
                                filename = mf.getFilename();
                            }
                            catch (CommandException ex) {
                                Log.error("",ex);
                            }
                            String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                            fos.write(s.getBytes());
                            fos.flush();
                        }else if(mk.isPicBundle()) {
                            /* Bildliste -> Bild */
                            PictureBundle bundle = new PictureBundle(im);
                            // Only the bundle entry at index 1 is rendered; the bundle is
                            // otherwise ignored.
                            ModuleKey medium = bundle.getPicture(1);
                            if(db.existsKey(medium)) {
                                InfoModule imMedium = new InfoModule(medium);
                                imMedium.getExposeFromDB();
                                imMedium.getOnlyContentFromDB();
                                imMedium.getExposeAtrFromDB();
                                String filename = "";
                                try {
                                    ModuleFile mf = new ModuleFile(imMedium,Main.tempDir);
                                    mf.save();
                                    filename = mf.getFilename();
                                }
                                catch (CommandException ex) {
                                    Log.error("",ex);
                                }
                                String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                                fos.write(s.getBytes());
                                fos.flush();
                            }
                        }else if(mk.isScript()) {
                            /* Script -> Schlüsselbund */
                            Bonder subBonder = new Bonder(Script.convertFromBytes(im));
                            fos.write(subBonder.scriptToString().getBytes());
                            fos.flush();
                        }
                    }
                }else { // Kein InfoModul ->Überschrift
                    // The heading tag is one deeper than the item level: level 0 gives <h1>, and
                    // level 2 with caption "Intro" gives "<h3>Intro</h3>" plus a newline.
                    String hTagStr = new StringBuffer().append("<h").append(item.getLevel()+1).append(">").append(item.getCaption()).append("</h").append(item.getLevel()+1).append(">\n").toString();
                    fos.write(hTagStr.getBytes());
                    fos.flush();
                }
            }
            fos.close();
        }//try
        catch(java.io.IOException e){
            Log.error("",e);
        }//catch
        db.close();
    }


    /**
     * Writes a complete HTML page for the script. The file goes to tempDir when temp is true,
     * otherwise to webDir/subDir. mark highlights the clipboard's selected item and shows pictures
     * without links. thumbnails, which shadows the field of the same name, picks thumbnail or full
     * image for img src. editorsVersion adds a key banner above each module. this.filename is set
     * to the page path, but the non-temp animation branch later overwrites it with the saved
     * animation's name.
     */
    public void createHTMLBondage(String fname, boolean temp, boolean mark, boolean thumbnails, boolean editorsVersion){
        Log.message("createHTMLBondage ::::::::::::::::::::::::::::::::::::::: ");
        InfoModuleDB db = InfoModuleDB.getConnection();
        File file = null; // HTML-Datei
        String nl = "\n";
        String filePath = "";
        // For example webDir "web", subDir "page1" and fname "index.htm" give "web" + separator +
        // "page1" + separator + "index.htm".
        if(temp)filePath = Main.tempDir;
        else filePath = new StringBuffer().append(Main.webDir).append(File.separator).append(subDir).toString();
        this.filename = new StringBuffer().append(filePath).append(File.separator).append(fname).toString();
        // markierter Scriptitem
        ScriptItem selectedItem = null;
        // The selected item is fetched only when both mark and temp hold; with mark but not temp
        // it stays null, so nothing is highlighted, yet mark still switches pictures to the
        // unlinked form.
        if(mark&temp)selectedItem = ModuleClipboard.getInstance().getSelectedScriptItem();
        String itemMarkBegin = "";
        String itemMarkEnd = "";
        try {
            file = new File(this.filename);
            FileOutputStream fos = new FileOutputStream(file);
            String header  = new StringBuffer().append("<HTML>\n<HEAD>\n<TITLE>").append(keys.getName()).append("</TITLE>\n</HEAD>\n<BODY>\n").toString();
            fos.write(header.getBytes());
            fos.flush();
            for(int i=0; i<keys.size(); i++){
                // Ist Schlüssel ein Infomodul -> Zusammengesetztes Modul
                ModuleKey mk = keys.getKey(i);
                ScriptItem scriptItem = keys.getItem(i);

                // Markieren des Scriptitems
                if(mark){
                    Log.message("scriptItem == selectedItem: "+(scriptItem.equals(selectedItem)));
                    // Only the item equal to the selection is wrapped in a grey one-cell table
                    // preceded by an anchor named "test"; the begin and end strings are reset for
                    // every other item, so the end marker written after the item always matches
                    // the begin marker written here.
                    if(selectedItem != null && scriptItem.equals(selectedItem)) {
                        itemMarkBegin = "\n<a name=\"test\"></a>\n<table border = \"0\" cellpadding=\"6\" bgcolor=\"#CCCCCC\"><tr><td>\n"; itemMarkEnd = "</td></tr></table>";
                    }
                    else {itemMarkBegin = ""; itemMarkEnd ="";}
                    fos.write(itemMarkBegin.getBytes());
                }

                // Unlike the other methods, this one decides by whether the item has a key, not by
                // isInfoModule; keyless items are written as caption text in the else branch.
                if(mk != null) {
                    String key = mk.getKeyString();
                    InfoModule im = null;
                    if(db.existsKey(mk)) {
                        im = new InfoModule(mk);
                        im.getExposeFromDB();
                        im.getOnlyContentFromDB();
                        im.getExposeAtrFromDB();

                        /* Anker als Sprungziel */
                        String anker  = new StringBuffer().append("\n<a name=\"").append(mk.getShortKeyString()).append("\"></a>\n").toString();
                        fos.write(anker.getBytes());
                        /* Falls die Bonder-Version für den Editor erzeugt werden soll*/
                        if(editorsVersion) {
                            // In the editor's version each module is preceded by a full-width grey
                            // banner showing its short key right-aligned.
                            anker  = new StringBuffer().append("<table border=\"3\" width=\"100%\" bgcolor=\"#CCCCCC\"><tr><td align=\"right\"><b>").append(mk.getShortKeyString()).append("</b></td></tr></table>").toString();
                            fos.write(anker.getBytes());
                        }
                        if (mk.isText() | mk.isTable()) {
                            /* Text/Tabelle */
                            byte buff[] = im.getContentAsBytes();
                            // Modules without content bytes are skipped; otherwise the bytes pass
                            // through LinkFilter.filterB and the filtered string, not the raw
                            // bytes, is written.
                            if(buff != null) {
                                ByteArrayInputStream stream = new ByteArrayInputStream(buff);
                                String content = LinkFilter.filterB(stream);
                                Log.message(new StringBuffer().append(" C:").append(content).toString());
                                fos.write(content.getBytes());
                            }
                        }else if (mk.isCaption()){
                            // A caption module becomes a heading built from the script item's
                            // numbering string and caption, one level deeper than the item; level
                            // 1 with numbering "2.1 " yields "<h2>2.1 " followed by the caption
                            // and "</h2>".
                            ScriptItem si = keys.getItem(i);
                            String s = "";
                            int level = si.getLevel();
                            s = si.getNumberingString();
                            Log.message("Bonder.createHTMLBondage() caption ");
                            s = new StringBuffer().append("<h").append(level+1).append(">").append(s).append(si.getCaption()).append("</h").append(level+1).append(">").toString();
                            fos.write(s.getBytes());
                            fos.flush();
                        }else if (mk.isAnimation()){
                            String title = "";
                            if(im.getCaption()!= null)title = im.getCaption();
                            // In temp mode no animation file is extracted; a placeholder image is
                            // referenced at "..", separator, Main.imageDir, separator,
                            // "animation_big.gif", relative to the temp directory.
                            if(temp) {
                                String s = new StringBuffer().append("<img src=\"..").append(File.separator).append(Main.imageDir).append(File.separator).append("animation_big.gif").append("\"><br></br>").append(title).append("<br></br><br></br>").toString();
                                fos.write(s.getBytes());
                                fos.flush();
                            }
                            else {
                                // A failing save is not caught here; it propagates to the outer
                                // catch, which logs it, and no further items or closing tags are
                                // written.
                                ModuleFile mf = new ModuleFile(im,filePath);
                                mf.save();
                                this.filename = mf.getFilename();
                                Dimension dim = im.getDimension();
                                // The module's dimension is truncated to whole pixels for the
                                // object and embed attributes; a width of 320.0 becomes 320.
                                int width = (int)dim.getWidth();
                                int height = (int)dim.getHeight();
                                String s =new StringBuffer().append("\n\n<object width=").append(width).append(" height=").append(height).append(">").append("<param name=src value=\"").append(this.filename).append("\">").append("<embed src=\"").append(this.filename).append("\" width=").append(width).append(" height=").append(height).append(" type=\"application/x-director\"></embed>").append("</object>\n\n<br></br>").append(title).append("<br></br><br></br>").toString();
                                fos.write(s.getBytes());
                                fos.flush();
                            }
                        } else if(mk.isPicture()) {
                            /* Bild */
                            ModuleFile mf = new ModuleFile(im,filePath);
                            mf.save();

                            // Thumbnail
                            ThumbnailImage thumbnail = new ThumbnailImage(im,filePath);
                            String filename = "";
                            if(thumbnails) filename = thumbnail.getFilename();
                            else filename = mf.getFilename();

                            // The title starts with "<b>Bild", the item's special number and a
                            // colon; a module caption is filtered through LinkFilter and appended,
                            // and without a caption only this prefix remains.
                            String title = new StringBuffer().append("<b>Bild ").append(scriptItem.getSpecialNumber()).append(":</b> ").toString();
                            Log.message(new StringBuffer().append(mk.getKeyString()).append(" => ").append(title).toString());
                            if(im.getCaption()!= null) {
                                ByteArrayInputStream stream = new ByteArrayInputStream(im.getCaption().getBytes());
                                String c = LinkFilter.filterB(stream);
                                Log.message(new StringBuffer().append("").append(c).toString());
                                title = new StringBuffer().append(title).append(c).toString();
                                Log.message(new StringBuffer().append(mk.getKeyString()).append(" => ").append(title).toString());
                            }
                            else
                                Log.message(new StringBuffer().append(mk.getKeyString()).append(" => ").append(title).append("null").toString());
                            String s = "";
                            // Marked output shows the image without a link; otherwise
                            // savePictureFile writes a separate page holding the full image and
                            // title, and the thumbnail links to it in a new window via target
                            // "_new".
                            if(mark) s = new StringBuffer().append("<img src=\"").append(filename).append("\"><br></br>").append(title).append("<br></br><br></br>").toString();
                            else s = new StringBuffer().append("<a target=\"_new\" href=\"").append(savePictureFile(mk,new StringBuffer().append(filePath).append(File.separator).toString(),mf.getFilename(),title)).append("\" ><img border=\"0\" src=\"").append(filename).append("\"></a><br></br>").append(title).append("<br></br><br></br>").toString();
                            fos.write(s.getBytes());
                            fos.flush();
                        }else if(mk.isPicBundle()) {
                            /* Bildliste -> Bild */
                            PictureBundle bundle = new PictureBundle(im);
                            // Only the bundle's first picture is used, and a null entry is skipped
                            // here before the database lookup.
                            ModuleKey medium = bundle.getPicture(1);
                            if(medium!=null&&db.existsKey(medium)) {
                                InfoModule imMedium = new InfoModule(medium);
                                imMedium.getExposeFromDB();
                                imMedium.getOnlyContentFromDB();
                                imMedium.getExposeAtrFromDB();
                                /* Bild */
                                ModuleFile mf = new ModuleFile(imMedium,filePath);
                                mf.save();

                                // Thumbnail
                                ThumbnailImage thumbnail = new ThumbnailImage(imMedium,filePath);
                                String filename = "";
                                if(thumbnails) filename = thumbnail.getFilename();
                                else filename = mf.getFilename();

                                String title = new StringBuffer().append("<b>Bild ").append(scriptItem.getSpecialNumber()).append(":</b> ").toString();
                                // The bundle's own caption, not that of the contained picture, is
                                // appended, and it is not passed through LinkFilter as in the
                                // picture branch.
                                if(im.getCaption()!=null)title = new StringBuffer().append(title).append(im.getCaption()).toString();
                                String s = "";
                                if(mark) s = new StringBuffer().append("<img src=\"").append(filename).append("\"><br></br>").append(title).append("<br></br><br></br>").toString();
                                else s = new StringBuffer().append("<a href=\"").append(mf.getFilename()).append("\" ><img border=\"0\" src=\"").append(filename).append("\"></a><br>").append(title).append("<br><br>").toString();
                                fos.write(s.getBytes());
                                fos.flush();
                            }
                        }else if(mk.isScript()) {
                            /* Script -> Schlüsselbund */
                            if(noSubScripts) {
                                fos.write("Sub-Script<br>".getBytes());
                                fos.flush();
                            }
                            else {
                                // The expansion uses scriptToString, so nested content is inserted
                                // inline without HTML header, anchors, marking or link filtering.
                                Bonder subBonder = new Bonder(Script.convertFromBytes(im));
                                fos.write(subBonder.scriptToString().getBytes());
                                fos.flush();
                            }
                        }
                    }
                }else { // Kein InfoModul ->Caption
                    // Keyless items end up as their plain caption text; only the last assignment
                    // to s is written, so neither heading tags nor numbering nor a newline appear
                    // in the page.
                    ScriptItem si = keys.getItem(i);
                    String s = "";
                    int level = si.getLevel();
                    s = si.getNumberingString();
                    Log.message("Bonder.createHTMLBondage() caption ");
                    s = new StringBuffer().append("<h").append(level+1).append(">").append(s).append(si.getCaption()).append("</h").append(level+1).append(">").toString();
                    /* Ausgegeben wird nur der Text der Überschrift. */
                    s = si.getCaption();
                    fos.write(s.getBytes());
                    fos.flush();
                }
                // Ende der Markierung
                if(mark) fos.write(itemMarkEnd.getBytes());
                // The flush after each item keeps the file current item by item while the loop
                // runs.
                fos.flush();
            } // for(;;)

            /* Ende der Feeder-Module */
            String feeder = "\n</BODY>\n</HTML>";
            fos.write(feeder.getBytes());
            fos.flush();

            fos.close();
        }//try
        catch(Exception e){
            Log.error("",e);
        }//catch
        db.close();
    }

    /* Hilfsmethode: liefert den HTML-Inhalt des Scripts als String */
    private String scriptToString() {
        Log.message("scriptToString ::::::::::::::::::::::::::::::::::::::: ");
        // Each recursion level opens its own connection and closes it before returning its string.
        InfoModuleDB db = InfoModuleDB.getConnection();
        String nl = "\n";
        String sepBegin = new StringBuffer().append(nl).append("<cut ").toString();
        String sepEnd = new StringBuffer().append(" >").append(nl).toString();
        // The result accumulates in this String, which is rebuilt by each append and returned at
        // the end.
        String fos = "";
        for(int i=0; i<keys.size(); i++){
            // Ist Schlüssel ein Infomodul -> Zusammengesetztes Modul
            ScriptItem item = keys.getItem(i);
            if( item.isInfoModule() ) {
                ModuleKey mk = keys.getKey(i);
                String key = mk.getKeyString();
                InfoModule im = null;
                if(db.existsKey(mk)) {
                    im = new InfoModule(mk);
                    im.getExposeFromDB();
                    im.getOnlyContentFromDB();
                    im.getExposeAtrFromDB();
                    // Text and table content is appended as a plain string, with no cut marker and
                    // no link filtering; caption modules have no branch here and contribute
                    // nothing.
                    if (mk.isText()|mk.isTable()){
                        /* Text */
                        String content = im.getContentAsString();
                        fos = new StringBuffer().append(fos).append(content).toString();
                    }else if(mk.isPicture()) {
                        /* Bild */
                        String filename = "";
                        try {
                            // Pictures are saved into the temp directory; on a failed save the img
                            // tag is still appended with an empty src.
                            ModuleFile mf = new ModuleFile(im,Main.tempDir);
                            mf.save();
                            filename = mf.getFilename();
                        }
                        catch (CommandException ex) {
                            Log.error("", ex);
                        }
                        String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                        fos = new StringBuffer().append(fos).append(s).toString();
                    }else if(mk.isPicBundle()) {
                        /* Bildliste -> Bild */
                        PictureBundle bundle = new PictureBundle(im);
                        // Only the bundle's first picture is looked up and appended.
                        ModuleKey medium = bundle.getPicture(1);
                        if(db.existsKey(medium)) {
                            InfoModule imMedium = new InfoModule(medium);
                            imMedium.getExposeFromDB();
                            imMedium.getOnlyContentFromDB();
                            imMedium.getExposeAtrFromDB();
                            String filename = "";
                            try {
                                ModuleFile mf = new ModuleFile(imMedium,Main.tempDir);
                                mf.save();
                                filename = mf.getFilename();
                            }
                            catch (CommandException ex) {
                                Log.error("",ex);
                            }
                            String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                            fos = new StringBuffer().append(fos).append(s).toString();
                        }
                    }else if (mk.isAnimation()){
                        try {
                            ModuleFile mf = new ModuleFile(im,Main.tempDir);
                            mf.save();
                            // The saved animation name is stored in this Bonder's filename field,
                            // not a local; if saving fails, the previous value of that field is
                            // embedded instead.
                            this.filename = mf.getFilename();
                        }
                        catch (CommandException ex) {
                            Log.error("",ex);
                        }
                        String title = "";
                        if(im.getCaption()!= null)title = im.getCaption();
                        Dimension dim = im.getDimension();
                        int width = (int)dim.getWidth();
                        int height = (int)dim.getHeight();
                        // The embed markup uses the module's truncated dimensions; a 320 by 240
                        // module yields "<object width=320 height=240>" with matching param and
                        // embed attributes, followed by the caption.
                        String s = new StringBuffer().append("\n\n<object width=").append(width).append(" height=").append(height).append(">").append("<param name=src value=\"").append(this.filename).append("\">").append("<embed src=\"").append(this.filename).append("\" width=").append(width).append(" height=").append(height).append(" type=\"application/x-director\"></embed>").append("</object>\n\n<br>").append(title).append("<br><br>").toString();
                        fos = new StringBuffer().append(fos).append(s).toString();
                    }else if(mk.isScript()) {
                        /* Script -> Schlüsselbund */
                        Bonder subBonder = new Bonder(Script.convertFromBytes(im));
                        fos = new StringBuffer().append(fos).append(subBonder.scriptToString()).toString();
                    }
                }
            }else { // Kein InfoModul ->Überschrift
                // Keyless items become headings one level deeper than the item, ending with a
                // newline.
                String hTagStr = new StringBuffer().append("<h").append(item.getLevel()+1).append(">").append(item.getCaption()).append("</h").append(item.getLevel()+1).append(">\n").toString();
                fos = new StringBuffer().append(fos).append(hTagStr).toString();
            }
        }
        db.close();
        return fos;
    }

    /**
     * Liefert den Namen der erzeugten Datei.
     */
    public String getFilename(){
        // Returns the last value stored: the temp name from a constructor, the page path set by an
        // HTML method, or a saved animation name written during createHTMLBondage or
        // scriptToString.
        return filename;
    }

    /**
     * Erzeugen eines String-Objekt.
     * Diese Funktion erzeugt ein String-Objekt als zusammengesetztes Textdokument.
     */
    public String createStringBondage(){
        Log.message("createStringBondage ::::::::::::::::::::::::::::::::::::::: ");
        // This connection stays open while nested scripts are expanded, each with its own
        // connection.
        InfoModuleDB db = InfoModuleDB.getConnection();
        String scriptContent ="";
        String nl = "\n";
        String sepBegin = new StringBuffer().append(nl).append("<cut ").toString();
        String sepEnd = new StringBuffer().append(" >").append(nl).toString();
        for(int i=0; i<keys.size(); i++){
            // Ist Schlüssel ein Infomodul -> Zusammengesetztes Modul
            ScriptItem item = keys.getItem(i);
            if( item.isInfoModule() ) {
                ModuleKey mk = keys.getKey(i);
                String key = mk.getKeyString();
                Log.message(new StringBuffer().append(":::::::::::::::::::key to the string-bondage").append(key).toString());
                InfoModule im = null;
                if(db.existsKey(mk)) {
                    Log.message(new StringBuffer().append(":::::::::::::::::::key exists:").append(key).toString());
                    im = new InfoModule(mk);
                    im.getExposeFromDB();
                    im.getOnlyContentFromDB();
                    im.getExposeAtrFromDB();
                    // Text, table and caption modules are each preceded by the same cut marker
                    // with the full key string as in createBondage, so the marker format is shared
                    // by both student-text outputs.
                    if (mk.isText() | mk.isTable()){
                        /* Text */
                        scriptContent = new StringBuffer().append(scriptContent).append(sepBegin).toString();
                        String keyAtt = new StringBuffer().append(" key=\"").append(key).append("\"").toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(keyAtt).toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(sepEnd).toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(im.getContentAsString()).toString();
                    }else if(mk.isCaption()) {
                        /* Überschrift */
                        Log.message(new StringBuffer().append(":::::::::::::::::::key is a caption:").append(key).toString());
                        scriptContent = new StringBuffer().append(scriptContent).append(sepBegin).toString();
                        String keyAtt = new StringBuffer().append(" key=\"").append(key).append("\"").toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(keyAtt).toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(sepEnd).toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(im.getContentAsString()).toString();
                    }else if(mk.isPicture()) {
                        /* Bild */
                        String filename = "";
                        try {
                            // Picture and bundle images are saved into the temp directory and
                            // referenced by the name ModuleFile reports; a failed save leaves an
                            // empty src.
                            ModuleFile mf = new ModuleFile(im,Main.tempDir);
                            mf.save();
                            filename = mf.getFilename();
                        }
                        catch (CommandException ex) {
                            Log.error("",ex);
                        }
                        String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(s).toString();
                    }else if(mk.isPicBundle()) {
                        /* Bildliste -> Bild */
                        PictureBundle bundle = new PictureBundle(im);
                        ModuleKey medium = bundle.getPicture(1);
                        // A missing first bundle entry or one absent from the database adds
                        // nothing.
                        if(medium!=null&&db.existsKey(medium)) {
                            InfoModule imMedium = new InfoModule(medium);
                            imMedium.getExposeFromDB();
                            imMedium.getOnlyContentFromDB();
                            imMedium.getExposeAtrFromDB();
                            String filename = "";
                            try {
                                ModuleFile mf = new ModuleFile(imMedium,Main.tempDir);
                                mf.save();
                                filename = mf.getFilename();
                            }
                            catch (CommandException ex) {
                                Log.error("",ex);
                            }
                            String s = new StringBuffer().append("<img src=\"").append(filename).append("\">").toString();
                            scriptContent = new StringBuffer().append(scriptContent).append(s).toString();
                        }
                    }else if (mk.isAnimation()){
                        // Unlike scriptToString, the animation name is kept in a local, so this
                        // Bonder's filename field is not changed here.
                        String filename = "";
                        try {
                            ModuleFile mf = new ModuleFile(im,Main.tempDir);
                            mf.save();
                            filename = mf.getFilename();
                        }
                        catch (CommandException ex) {
                            Log.error("",ex);
                        }
                        String title = "";
                        if(im.getCaption()!= null)title = im.getCaption();
                        Dimension dim = im.getDimension();
                        int width = (int)dim.getWidth();
                        int height = (int)dim.getHeight();
                        String s = new StringBuffer().append("\n\n<object width=").append(width).append(" height=").append(height).append(">").append("<param name=src value=\"").append(filename).append("\">").append("<embed src=\"").append(filename).append("\" width=").append(width).append(" height=").append(height).append(" type=\"application/x-director\"></embed>").append("</object>\n\n<br>").append(title).append("<br><br>").toString();
                        scriptContent = new StringBuffer().append(scriptContent).append(s).toString();
                    }else if(mk.isScript()) {
                        /* Script -> Schlüsselbund */
                        Bonder subBonder = new Bonder(Script.convertFromBytes(im));
                        // Nested scripts recurse through createStringBondage itself, so their text
                        // keeps its per-key cut markers, unlike createBondage, which expands
                        // sub-scripts through scriptToString.
                        scriptContent = new StringBuffer().append(scriptContent).append(subBonder.createStringBondage()).toString();
                    }
                }
            }else { // Kein InfoModul ->Überschrift
                // Keyless items become headings one level deeper than the item; level 0 gives
                // <h1>.
                String hTagStr = new StringBuffer().append("<h").append(item.getLevel()+1).append(">").append(item.getCaption()).append("</h").append(item.getLevel()+1).append(">\n").toString();
                scriptContent = new StringBuffer().append(scriptContent).append(hTagStr).toString();
            }
        }
        db.close();
        return scriptContent;
    }


    /**
     * Setzen des globalen Scripts.
     * Diese Methode erwartet als Parameter ein Script Objekt, welches als globales Script gesetzt werden soll.
     */
    public static void setGlobalScript(Script script) {
        // The static field is shared by all Bonder instances and is not read anywhere in this
        // class.
        globalScript = script;
    }



    /**
     * Layout counterpart of createHTMLBondage: it writes the page header, then asks each layout
     * tag for its own HTML in order, then writes the closing tags. The output path is chosen in
     * the same way, from temp, subDir and fname, and it requires the Layout constructor because it
     * reads layout.
     */
    public void createHTMLBondageL(String fname, boolean temp, boolean mark, boolean thumbnails, boolean editorsVersion){
        Log.message("createHTMLBondageL ::::::::::::::::::::::::::::::::::::::: ");
        Log.message(new StringBuffer().append(" FILE NAME=").append(fname).append(" ").append(layout.size()).toString());
        InfoModuleDB db = InfoModuleDB.getConnection();
        Log.message("Bonder.createHTMLBondageL()");
        File file = null; // HTML-Datei
        String nl = "\n";
        String filePath = "";
        if(temp)filePath = Main.tempDir;
        else filePath = new StringBuffer().append(Main.webDir).append(File.separator).append(subDir).toString();
        // The full page path is stored in the field, so getFilename returns it after this call.
        filename = new StringBuffer().append(filePath).append(File.separator).append(fname).toString();
        // markierter Scriptitem
        LayoutTag selectedItem = null;
        String itemMarkBegin = "";
        String itemMarkEnd = "";
        try {
            file = new File(filename);
            FileOutputStream fos = new FileOutputStream(file);
            String header  = new StringBuffer().append("<HTML>\n<HEAD>\n<TITLE>").append(layout.getName()).append("</TITLE>\n</HEAD>\n<BODY>\n").toString();
            fos.write(header.getBytes());
            fos.flush();
            for(int i=0; i<layout.size(); i++){
                // Items are dispatched by their runtime type; an item matching none of the listed
                // tag types writes nothing.
                Object scriptItem = layout.getItem(i);
                Log.message(new StringBuffer().append("Bonder.createHTMLBondageL() item ").append((Object)scriptItem).toString());
                /* On - Layout- Elements */
                if(scriptItem instanceof TextTag){
                    fos.write(((TextTag)scriptItem).getHTML().getBytes());
                    Log.message(new StringBuffer().append("Bonder.createHTMLBondageL() text").toString());

                /* On - Layout- Elements */
                }else if(scriptItem instanceof HeadingTag) {
                    fos.write(((HeadingTag)scriptItem).getHTML().getBytes());
                    fos.flush();


                /* On - Layout- Elements */
                }else if(scriptItem instanceof AnimationTag) {
                    fos.write(((AnimationTag)scriptItem).getHTML().getBytes());

                /* On - Layout- Elements */
                }else if(scriptItem instanceof PictureTag) {
                    Log.message(new StringBuffer().append("Bonder.createHTMLBondageL() pic").toString());
                    ((LayoutTag)scriptItem).setDirectoryPath(filePath);
                    ((LayoutTag)scriptItem).setThumbnails(thumbnails);
                    fos.write(((PictureTag)scriptItem).getHTML(filePath,thumbnails).getBytes());
                    fos.flush();
                /* On - Layout- Elements */

                }else if(scriptItem instanceof GroupTag) {
                    Log.message(new StringBuffer().append("Bonder.createHTMLBondageL() group").toString());
                    // Group tags render with the output directory and thumbnail choice, so
                    // pictures inside a group are placed like single pictures.
                    fos.write(((GroupTag)scriptItem).getHTML(false,"",filePath,thumbnails).getBytes());
                    fos.flush();

                /* On - Layout- Elements */
                }else if(scriptItem instanceof ScriptTag) {
                    // Script-Elemente werden nicht ausgegeben
                }
                // Every item is flushed, including ScriptTags, which add no output.
                fos.flush();
            }
            // Ende der Feeder-Module
            String feeder = "\n</BODY>\n</HTML>";
            // The closing tags are written only when every item rendered without an exception; the
            // catch below logs the failure and the connection is still closed afterwards.
            fos.write(feeder.getBytes());
            fos.flush();

            fos.close();
        }//try
        catch(Exception e){
            Log.error("",e);
        }//catch
        db.close();
    }



    /**
     * Writes a small HTML page that shows the full image and its title, and returns the page name
     * relative to its directory so the calling page can link to it from the same folder. path must
     * already end with a separator, which the caller ensures by appending File.separator. IO
     * errors are swallowed and the name is returned regardless.
     */
    private String savePictureFile(ModuleKey k,String path,String filename, String title) {
        String html;

        // For short key "P7" and path "web/page1/" the page is written to "web/page1/P7.html",
        // replacing any file of that name.
        File f = new File(new StringBuffer().append(path).append(k.getShortKeyString()).append(".html").toString());
        try {
            FileOutputStream fos = new FileOutputStream(f);
            html = new StringBuffer().append("<HTML><BODY>\n").append("<IMG src=\"").append(filename).append("\"></IMG><br></br>").append(title).append("\n<BODY>\n").toString();
            fos.write(html.getBytes());
            fos.flush();
            fos.close();
        }catch(FileNotFoundException fnfe){

        }catch(IOException ioe){

        }
        // Returns only the bare name, for example "P7.html", which the caller uses as the link
        // target beside the thumbnail.
        return new StringBuffer().append(k.getShortKeyString()).append(".html").toString();
    }

    /**
     * Schaltet <b>noSubScripts</b>, ein.
     * Diese Funktion erzeugt beim Erzeugen des HTML-Scripts keine Unterseite
     * sondern nur einen String, der auf Unterseiten hinweist.
     * Default: <b>False</b>
     * @param  v  Schalter zum einschalten.
     */
    public void setNoSubScripts(boolean v) {
        // Takes effect on later createHTMLBondage calls only; the other output methods expand
        // nested scripts regardless of this value.
        noSubScripts = v;
    }
}
