/*
 * Builds a static HTML web presentation from a script, a layout or a single module, and writes the
 * files to Main.tempDir or to a subdirectory of Main.webDir. The InfoModule constructors export
 * one module at once. The other paths are configured through the setters and then run with
 * generate() for a script or initLayout() for a layout. Both of those merge or number the items,
 * register the result with Bonder, write view.html and the navigation JavaScript, render one page
 * per caption section and finish with the index.html frameset. Only generate() also writes the
 * literature pages. The setters must be called before generate() or initLayout(), because those
 * methods read the fields only then.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.puzzle.Bonder;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.CommandException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class WebFile {

    /**
     * The script being published: the merged result built in generate(), or the layout itself when
     * built from a Layout; createView() reads its first caption.
     */
    private Script script;
    /**
     * Unmerged source script; generate() merges it, and createLiteratureFiles() walks it together
     * with its subscripts.
     */
    private Script ascript;
    private Layout layout;
    private Layout alayout;
    /**
     * When true, output goes straight into Main.tempDir and subDir is ignored; otherwise it goes
     * to Main.webDir plus subDir.
     */
    private boolean temp = false;
    private String subDir;
    /**
     * Passed to every Bonder page call; true by default.
     */
    private boolean thumbnails = true;
    /**
     * Start value handed to numbering(), so chapter numbers and therefore page file names begin
     * here.
     */
    private int firstChapter;
    private String pictureNumberFormat;
    private boolean editorsVersion = false;
    /**
     * Depth handed to makeOneScript() in generate(); initLayout() does not use it.
     */
    private int topLevel;

    /**
     * Only generate() reads this script, so objects built here are meant for generate(), after
     * setDirectory() and the other setters.
     */
    public WebFile(Script ascript) {
        this.ascript = ascript;
    }

    /**
     * Stores the layout both as layout source and as script, so createView() can read its first
     * caption during initLayout().
     */
    public WebFile(Layout alayout, String dir) {
        Log.message("WebFile()");
        this.alayout = alayout;
        script = alayout;
        Log.message("urspruengliches Layout:");
    }

    public WebFile(InfoModule module) {
        this(module, true);
    }

    /**
     * Writes the module's files at once, using the temp argument rather than the temp field, and
     * never adds subDir to the path.
     */
    public WebFile(InfoModule module, boolean temp) {

        String filePath = "";
        if (temp) {
            filePath = Main.tempDir;
        } else {
            filePath = Main.webDir;
        }

        // A picture is saved through ModuleFile and then wrapped in an HTML page that only shows
        // the saved image.
        if (module.isPicture()) {
            String filename = "";
            try {
                ModuleFile mf = new ModuleFile(module, filePath);
                mf.save();
                filename = mf.getFilename();
            } catch (CommandException ex) {
                Log.error("", ex);
            }

            // The wrapper page is named after the module's short key plus ".html".
            String file = filePath + File.separator + module.getKey().getShortKeyString() + ".html";
            Log.message("dateiname:" + file);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                String s = "<html><head></head><body><img src=\"" + filename + "\"></body></html>";
                fos.write(s.getBytes());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.error("", e);
            }
        } else if (module.isPicBundle()) {
            // A bundle is published through its picture at index 1, and only if that key exists in
            // the database.
            InfoModuleDB db = InfoModuleDB.getConnection();

            PictureBundle bundle = new PictureBundle(module);
            ModuleKey medium = bundle.getPicture(1);
            if (db.existsKey(medium)) {
                InfoModule im = new InfoModule(medium);
                // Expose, content and expose attributes are loaded before ModuleFile saves the
                // picture.
                im.getExposeFromDB();
                im.getOnlyContentFromDB();
                im.getExposeAtrFromDB();
                String filename = "";
                try {
                    ModuleFile mf = new ModuleFile(im, filePath);
                    mf.save();
                    filename = mf.getFilename();
                } catch (CommandException ex) {
                    Log.error("", ex);
                }

                // The page takes the bundle's short key, not the picture's, so links to the bundle
                // resolve to it.
                String file = filePath + File.separator + module.getKey().getShortKeyString() + ".html";
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(file);
                    String s = "<html><head></head><body><img src=\"" + filename + "\"></body></html>";
                    fos.write(s.getBytes());
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Log.error("", e);
                }
            }
        } else if (module.isText()) {
            // Text modules are only saved through ModuleFile, with no wrapper page.
            try {
                ModuleFile mf = new ModuleFile(module, filePath);
                mf.save();
            } catch (CommandException ex) {
                Log.error("", ex);
            }
        }
    }

    /**
     * Writes index.html as the entry point: a 100-pixel header row above a 200-pixel
     * folderTreeLeftFrame.html column and the view.html base frame, where pages open.
     */
    private void createFrames() {
        String filePath = "";
        if (temp) {
            filePath = Main.tempDir;
        } else {
            filePath = Main.webDir + File.separator + subDir;
        }

        String frameSet = "<html>\n"
                + "<head>\n"
                + "<title>Frame-Anordnung</title>\n"
                + "</head>\n"
                + "<frameset rows=\"100,*\">\n"
                + "  <frame name=\"header\" src=\"header.html\">\n"
                + "  <frameset cols=\"200,*\">\n"
                + "    <frame name=\"treeframe\" src=\"folderTreeLeftFrame.html\">\n"
                + "    <frame name=\"basefrm\" src=\"view.html\">\n"
                + "  </frameset>\n"
                + "</frameset>\n"
                + "<noframes>\n"
                + "Ihr Browser unterst&uuml;tzt keine Frames!\n"
                + "</noframes>\n"
                + "</html>";
        String file = filePath + File.separator + "index.html";
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);

            fos.write(frameSet.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.error("", e);
        }

    }

    /**
     * creates several files for the web presentation , it starts with
     * ascript.makeOne...
     */
    public void generate() {
        // Merges the source script into one script down to topLevel; every later step works on
        // this merged copy.
        script = ascript.makeOneScript(topLevel);
        script.levelFixing();
        //nummerieren und neupages setzten
        script.numbering(firstChapter);
        script.pictureNumbering(pictureNumberFormat);

        // Registers the merged script with Bonder before any Bonder is constructed in
        // particularFiles().
        Bonder.setGlobalScript(script);
        script.setsNewPageInfo();
        //1.navigationFile erstellen und
        //2.foldTreeView erstellen (läd NavigationData)
        script.setModuleKey(ascript.getModuleKey());
        NavigationFile naviFile = new NavigationFile(script, subDir);
        ModuleKey mk = script.getModuleKey();

        new StringBuffer().append(mk.getKeyString()).append(".html").toString();

        createView(temp);

        naviFile.createJsScript("defineMyTree.js", temp);
        // Splits the script into caption sections and renders one page per section.
        particularFiles(script, thumbnails); //alle files, die untereinander manuel mit handoeffnen verknuepft sind
        createFrames();
        // Literature is collected from ascript and its subscripts, not from the merged script.
        createLiteratureFiles(temp);
    }

    /**
     * Runs the generate() pipeline on the layout itself, without merging, and renders the pages
     * with particularFilesLayout(). No literature pages are written.
     */
    public void initLayout() {
        layout = alayout;
        Log.message("oneLayout:");

        layout.levelFixing();
        Log.message("level FixingLayout:");
        //nummerieren und neupages setzten
        layout.numbering(firstChapter);
        layout.pictureNumbering(pictureNumberFormat);

        Bonder.setGlobalScript(layout);
        layout.setsNewPageInfo();

        Log.message("after newpageinfoLayout:");
        //1.navigationFile erstellen und
        //2.foldTreeView erstellen (läd NavigationData)
        layout.setModuleKey(alayout.getModuleKey());
        Log.message("WebFile.initLayout()");
        NavigationFile naviFile = new NavigationFile(layout, subDir);
        Log.message("nach navigation:");
        ModuleKey mk = layout.getModuleKey();

        new StringBuffer().append(mk.getKeyString()).append(".html").toString();

        createView(temp);

        naviFile.createJsScript("defineMyTree.js", temp);
        Log.message("nach navigation.createJsScxript:");
        	//alle files, die untereinander manuel mit handoeffnen verknuepft sind

        particularFilesLayout(layout, thumbnails);

        createFrames();
    }

    /**
     * writes one literature.html file for each script that uses literature,
     * listing its sorted literature entries
     */
    private void createLiteratureFiles(boolean temp) {
        Log.message("createLiteratureFiles1");

        Log.message("WebFile.createLiteratureFiles() literatur-links:");

        // Every subscript plus the root script is processed, so each one can get its own
        // literature page.
        Vector subScripts = ascript.getSubScripts();
        subScripts.add(ascript);
        InfoModuleDB db = InfoModuleDB.getConnection();

        Enumeration ne = subScripts.elements();
        while (ne.hasMoreElements()) {
            Script scr = (Script) ne.nextElement();

            String subScriptKeyString = scr.getModuleKey().getKeyString();
            Log.message("script:" + subScriptKeyString);

            //get all literature modulkeys
            Vector lit = scr.getUsedLiterature(false);

            Log.message("createLiteratureFiles2");

            // Scripts that use no literature get no file.
            if (lit.size() < 1) {
                continue;
            }
            Log.message("createLiteratureFiles3 " + lit.size());
            // Keys are deduplicated first, so each literature module is read from the database
            // only once per script.
            lit = deleteDouples(lit);
            Log.message("createLiteratureFiles4 " + lit.size());

            // alle gehörenden Literatur Module k Lesen, in das Listenteil schreiben und in der Datei speichern
            String litList = "";
            Vector literatures = new Vector();
            Enumeration en = lit.elements();

            while (en.hasMoreElements()) {
                ModuleKey litIMKey = (ModuleKey) en.nextElement();

                Log.message("literatur-link IM in " + subScriptKeyString + ": " + litIMKey.getKeyString());

                // Lesen und Darstellung des Listelements
                InfoModule litIM = new InfoModule(litIMKey);

                // The expose name is set on the database before the module's expose and content
                // are read.
                db.setExposeName(litIMKey);
                litIM.getExposeFromDB();
                litIM.getOnlyContentFromDB();

                Literature literature = new Literature(litIM);
                literatures.add(literature);
                Log.message("lit->html" + literature.toHTML());
            }

            // A second pass removes entries that compare as equal, even when their keys differ,
            // and sorting then uses Literature's natural order.
            literatures = deleteDouples2(literatures);
            Collections.sort(literatures);
            for (int i = 0; i < literatures.size(); i++) {
                Literature l = (Literature) literatures.elementAt(i);

                // Entries are separated by two line breaks.
                litList = litList + l.toHTML() + "<br><br>";
            }

            //Speichern in der literature.html files
            File file = null;
            String filePath = "";
            if (temp) {
                filePath = Main.tempDir;
            } else {
                filePath = Main.webDir + File.separator + subDir;
            }
            // One file per script: the short key followed directly by "literature.html".
            String filename = filePath + File.separator + scr.getModuleKey().getShortKeyString() + "literature.html";

        Log.message("createLiteratureFiles5 " + filename);
            FileOutputStream fos;
            try {
                file = new File(filename);
                fos = new FileOutputStream(file);

                String header = "<HTML>\n"
                        + "<HEAD>\n"
                        + "<TITLE></TITLE>\n"
                        + "</HEAD>\n"
                        + "<BODY>\n";
                fos.write(header.getBytes());

                fos.write(litList.getBytes());
                String feeder = "</BODY>\n"
                        + "</HTML>";

                fos.write(feeder.getBytes());

                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.error("", e);
            }


        }
    }

    /**
     * Writes view.html, the first page shown in the base frame, with the script's first caption as
     * both the title and the heading.
     */
    private void createView(boolean temp) {
        String mainCaption = script.getFirstCaption();

        File file = null;
        String nl = "\n";

        String filePath = "";
        if (temp) {
            filePath = Main.tempDir;
        } else {
            filePath = Main.webDir + File.separator + subDir;
        }
        String filename = filePath + File.separator + "view.html";


        FileOutputStream fos;
        try {
            file = new File(filename);
            fos = new FileOutputStream(file);

            String header = "<HTML>" + nl
                    + "<HEAD>" + nl
                    + "<TITLE>" + mainCaption + "</TITLE>" + nl
                    + "</HEAD>" + nl
                    + "<BODY>" + nl
                    + "<TABLE width=\"100%\" height=\"100%\"><TR><TD><H1>" + "";
            fos.write(header.getBytes());

            fos.write(mainCaption.getBytes());
            String feeder = "</H1></TD></TR></TABLE>" + nl
                    + "</BODY>" + nl
                    + "</HTML>";
            fos.write(feeder.getBytes());

            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.error("", e);
        }
    }

    private void particularFiles(Script script, boolean thumbnails) {
        // The parameter is replaced by the reduced copy, and from here on all file names are
        // resolved on that copy.
        script = script.reduceCaptionsWithHtml();

        script.resolveFileNames();


        Vector scripts = new Vector();
        int preLevel = -1;
        int c = 0;
        int captionLevel = 0;
        Script partScript = new Script();
        String numberingString = "";

        // Items are collected into partScript until the next caption. That caption closes the
        // section, which is rendered, and then opens a new section as its first item.
        for (int i = 0; i < script.size(); i++) {
            ScriptItem scriptItem = script.getItem(i);

            if (scriptItem.isCaption()) {
                int level = scriptItem.getLevel();
                scripts.add(partScript);

                //create HTML files

                Bonder bonder = null;
                bonder = new Bonder(partScript, subDir);

                numberingString = "";
                // The file name comes from the section's first item; normally that is its caption,
                // for example numbering "2.1" gives "2_1.html".
                if (partScript.size() > 0) {
                    ScriptItem si = partScript.getItem(0);
                    numberingString = si.getNumberingString();
                }

                // If the section is empty, for example because the script starts with a caption,
                // the name reduces to ".html".
                numberingString = numberingString.replace('.', '_').trim() + ".html";
                bonder.createHTMLBondage(numberingString, temp, false, thumbnails, editorsVersion);

                c++;
                partScript = new Script();
                captionLevel = scriptItem.getLevel();
                partScript.addItem(scriptItem, false);
                preLevel = level;
            } else {
                partScript.addItem(scriptItem, false);
            }
        }
        // The last section is never closed by a caption, so it is rendered after the loop; without
        // this the last chapter would have no page. An empty script yields just this one call.
        scripts.add(partScript);

        //create HTML files

        Bonder bonder = new Bonder(partScript, subDir);

        numberingString = "";
        if (partScript.size() > 0) {
            ScriptItem si = partScript.getItem(0);
            numberingString = si.getNumberingString();
        }

        numberingString = numberingString.replace('.', '_').trim() + ".html";
        bonder.createHTMLBondage(numberingString, temp, false, thumbnails, editorsVersion);

    }

    /**
     * Same splitting as particularFiles(), but at heading tags and with createHTMLBondageL(), and
     * without reducing captions first.
     */
    private void particularFilesLayout(Layout layout, boolean thumbnails) {
        Log.message("WebFile.particularFilesLayout()");
        Log.message("nach reduceCaptionsWithHtmlL:");

        layout.resolveFileNames();


        Vector layouts = new Vector();
        int preLevel = -1;
        int c = 0;
        int captionLevel = 0;
        Layout partLayout = new Layout();
        String numberingString = "";

        for (int i = 0; i < layout.size(); i++) {
            Object tag = layout.getItem(i);

            // Every item is cast to LayoutTag, so the layout must hold only LayoutTag items.
            if (((LayoutTag) tag).isHeadingTag()) {
                int level = 0;
                Log.message("WebFile.particularFilesLayout()1");
                layouts.add(partLayout);

                //create HTML files

                Bonder bonder = null;
                bonder = new Bonder(partLayout, subDir);

                numberingString = "";
                if (partLayout.size() > 0) {
                    // The section's first item is read as a ScriptItem to get its numbering
                    // string.
                    ScriptItem li = partLayout.getItem(0);
                    numberingString = li.getNumberingString();
                }

                numberingString = numberingString.replace('.', '_').trim() + ".html";
                bonder.createHTMLBondageL(numberingString, temp, false, thumbnails, editorsVersion);

                c++;
                partLayout = new Layout();
                captionLevel = 0;
                partLayout.addItem(tag, false);
                preLevel = level;
            } else {
                Log.message("WebFile.particularFilesLayout()2");
                partLayout.addItem(tag, false);
            }
        }
        layouts.add(partLayout);

        //create HTML files

        Bonder bonder = new Bonder(partLayout, subDir);

        numberingString = "";
        if (partLayout.size() > 0) {
            ScriptItem li = partLayout.getItem(0);
            numberingString = li.getNumberingString();
        }

        numberingString = numberingString.replace('.', '_').trim() + ".html";
        bonder.createHTMLBondageL(numberingString, temp, false, thumbnails, editorsVersion);

    }

    /**
     * deletes double entries from a vector
     */
    private Vector deleteDouples(Vector list) {
        // Keeps the first occurrence of each key by equals() and preserves the order: [A, B, A]
        // gives [A, B]. Each key is compared with all kept ones, so the cost grows with the square
        // of the size.
        Vector newList = new Vector();

        Enumeration en = list.elements();
        while (en.hasMoreElements()) {

            ModuleKey mk = (ModuleKey) en.nextElement();
            boolean newKey = true;

            //pruefen, ob das Element in newList ist
            Enumeration en2 = newList.elements();
            while (en2.hasMoreElements()) {
                ModuleKey mk2 = (ModuleKey) en2.nextElement();
                if (mk.equals(mk2)) {
                    newKey = false;
                }
            }

            if (newKey) {
                newList.add(mk);
            }

        }
        return newList;
    }

    /**
     * deletes double entries from a vector
     */
    private Vector deleteDouples2(Vector list) {
        // Literature entries count as duplicates when compareTo() returns 0; the first one is
        // kept, in input order.
        Vector newList = new Vector();

        Enumeration en = list.elements();
        while (en.hasMoreElements()) {

            Literature l = (Literature) en.nextElement();

            boolean newLit = true;

            //pruefen, ob das Element in newList ist
            Enumeration en2 = newList.elements();
            while (en2.hasMoreElements()) {
                Literature l2 = (Literature) en2.nextElement();
                if (l.compareTo(l2) == 0) {
                    newLit = false;
                }
            }

            if (newLit) {
                newList.add(l);
            }

        }
        return newList;
    }

    /**
     * Depth used only by makeOneScript() in generate().
     */
    public void setTopLevel(int level) {
        topLevel = level;
    }

    public void setThumbnails(boolean enabled) {
        thumbnails = enabled;
    }

    /**
     * Affects generate() and initLayout() only; the InfoModule constructors take their own flag.
     */
    public void setTemp(boolean enabled) {
        temp = enabled;
    }

    /**
     * Subdirectory of Main.webDir used when temp is false; it must be set before a non-temp run.
     */
    public void setDirectory(String dir) {
        subDir = dir;
    }

    public void setFirstChapter(int chapter) {
        firstChapter = chapter;
    }

    /**
     * Format handed to pictureNumbering() in both pipelines.
     */
    public void setPicNumberFormat(String format) {
        pictureNumberFormat = format;
    }

    /**
     * Passed to every Bonder page call as the editor's-version flag.
     */
    public void setEditorVersion(boolean enabled) {
        editorsVersion = enabled;
    }
}
