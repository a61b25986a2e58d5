/*
 * Turns a Script into a framed HTML slide presentation written into Main.slidesDir. The
 * constructor loads the script's Layout from InfoModuleDB and writes the cover and the title and
 * path frames for index 0. For each later slide it renders a Slide with its matching SlideLayout
 * and writes partN, titleN and pfadN files under the same index N. It then writes the navigation
 * page, the frameset, the top, right and literature pages. The file-name fields tie these pages
 * together: the frameset and the navigation script load partN, titleN and pfadN by that shared
 * index. Write failures are logged and skipped, so generation continues with that file missing or
 * partial.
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
import de.zenvidex.oscar.layout.SlideLayout;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.CommandException;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Eingabe: Ein Skript.
 * Ausgabe: Das Skript als HTML-Datensatz für eine Folienpräsentation
 */
public class SlideSet {
    /**
     * Source script; createSingles walks its items directly, and createLitFile uses its key only
     * for the log message.
     */
    private Script script;
    private Layout layout;
    /**
     * Sub-scripts, one per slide; element 0 supplies the cover caption and the rest are rendered
     * by Slide, so index i maps to part i.html.
     */
    private Vector slides;
    /**
     * Static list of literature ModuleKeys read by createLitFile; it is reassigned to its
     * deduplicated copy there but never cleared, so keys added for earlier SlideSet runs stay in
     * it.
     */
    public static Vector literatureLinks = new Vector();
    /**
     * Cleared by the first file createSingles writes, so firstFilename keeps the name of that
     * first page.
     */
    private boolean firstFile = true;
    private String firstFilename; //name of the first file of the slideset

    private String leftFrameFile = "folienleft.htm";
    private String navFile = "nav.html";
    private String framesetFile = "frameset.html";
    private String titleFileName = "title";
    private String pfadFileName = "pfad";
    private String partFileName = "part";
    /**
     * The cover is part0.html, so per-slide pages start at part1.html and the navigation menu's
     * index 0 opens the cover.
     */
    private String coverFile = partFileName + "0.html";
    private String rightFile = "folienright.htm";
    private String topFile = "folientop.htm";

    /**
     * The slide list must not be empty, because element 0 is read unconditionally, and the layout
     * must have at least as many slide layouts as there are slides, or elementAt throws. The
     * dynamic and browser arguments are only passed on to Slide.getHTML.
     */
    public SlideSet(Script ascript, boolean dynamic, String browser) {
        script = ascript;
        InfoModuleDB db = InfoModuleDB.getConnection();
        layout = db.getLayout(ascript.getModuleKey());
        slides = ascript.getSlides();
        Vector layouts = layout.getSlides();
        // The first slide is not rendered as a Slide; only its first caption is used, for the
        // cover, the left frame and path0.
        String prasentationCaption = ((Script) slides.elementAt(0)).getFirstCaption();
        saveCover(prasentationCaption);
        saveLeftFrame(prasentationCaption);
        // Index 0 gets an empty title but the presentation caption as its path, so the opening
        // screen shows the caption in the cover and the path frame.
        saveTitle(0, "");
        savePath(0, prasentationCaption);

        // Starts at 1 because index 0 is already written as the cover; each pass writes part i,
        // title i and pfad i so the navigation script can load all three by one index.
        for (int i = 1; i < slides.size(); i++) {
            Script s = (Script) slides.elementAt(i);
            SlideLayout sl = (SlideLayout) layouts.elementAt(i);
            Slide slide = new Slide(s, sl);
            String html = slide.getHTML(dynamic, browser);
            String caption = s.getFirstCaption();
            String path = ((ScriptItem) s.elementAt(0)).getPath();
            save(html, i);
            saveTitle(i, caption);
            savePath(i, path);
        }
        // Runs after the loop because the menu and the forward bound are built from slides.size().
        navScript();
        createFrameset();
        createTopFile();
        createRightFile();
        // Runs last, so it picks up every key in literatureLinks at the end of the constructor.
        createLitFile();

    }

    
    /**
     * creates the html-file with the literature-links
     */
    private void createLitFile() {
    	// Builds literature.html by loading each collected key as an InfoModule, wrapping it in
    	// Literature, removing duplicates twice and sorting. Keys are first deduplicated by
    	// equals; the Literature objects are deduplicated again by compareTo, so two different
    	// keys describing equal entries appear once.
    	InfoModuleDB db = InfoModuleDB.getConnection();
    	literatureLinks = deleteDouples(literatureLinks);
    	String litList = "";
    	Vector literatures = new Vector();
   		Enumeration en = literatureLinks.elements();
		//alle Literatur-Molekuele werden geholt
   		while(en.hasMoreElements()) {
   			ModuleKey litIMKey = (ModuleKey) en.nextElement();
  			InfoModule litIM = new InfoModule(litIMKey);
   			// setExposeName is called for each key before its expose and content are loaded.
   			db.setExposeName(litIMKey);
			litIM.getExposeFromDB();
			litIM.getOnlyContentFromDB();
			Literature literature = new Literature(litIM);
			literatures.add(literature);
   		}
   		
   		// Removes entries whose compareTo returns 0 before sorting, so the sorted list has no
   		// equal neighbours.
   		literatures = deleteDouples2(literatures);
		// Collections.sort uses Literature's compareTo, the same ordering that decided duplicates
		// above.
		Collections.sort(literatures);
		for (int i = 0; i < literatures.size(); i++) {
			Literature l = (Literature) literatures.elementAt(i);
			// Each entry is followed by two line breaks; with no keys the body stays empty but the
			// file is still written.
			litList += l.toHTML()+"<br><br>";
		}
    	File file = null;
        Log.message("BookFactory.createdLitFile: " + script.getModuleKey().getShortKeyString());
        String filename = Main.slidesDir + File.separator + "literature.html";
        try {
            file = new File(filename);
            FileOutputStream fos = new FileOutputStream(file);
            String header = "<HTML>\n<HEAD>\n<TITLE></TITLE>\n</HEAD>\n<BODY>\n";
            // Header and footer use the platform default encoding, the entries ISO-8859-1; the
            // tags are plain ASCII, so mixing both yields one Latin-1 file.
            fos.write(header.getBytes());
            fos.write(litList.getBytes("ISO-8859-1"));
            String feeder = "</BODY>\n</HTML>";
            fos.write(feeder.getBytes());
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    
    /**
     * saves the titleframe for one slide
     */
    private void saveTitle(int part, String caption) {
        // Writes titleN.html, loaded into the title frame by the navigation script. The caption
        // goes in unescaped, so markup in it is rendered as HTML.
        String html ="<html>\n" +
        "<head>\n" +
        "<title>"+caption+"</title>\n" +
        "</head>\n" +
        "<body>\n" +
        "<font face=\"Verdana, Arial, Helvetica, sans-serif\">" +
        "<b><font size=\"+1\">"+caption+"</font></b></font>\n" +
        "</body>\n" +
        "</html>";
        String file = Main.slidesDir + File.separator + titleFileName + part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes with ISO-8859-1 replaces characters outside Latin-1 with '?' instead of
            // failing.
            fos.write(html.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    private void savePath(int part, String path) {
        // Writes pfadN.html for the path frame, the small-print line below the slide; like the
        // title, the path text goes in unescaped.
        String html ="<html>\n" +
        "<head>\n" +
        "<title></title>\n" +
        "</head>\n" +
        "<body>\n" +
        "<font face=\"Verdana, Arial, Helvetica, sans-serif\"><font size=\"-2\">"+path+"</font></font>\n" +
        "</body>\n" +
        "</html>";
        String file = Main.slidesDir+File.separator+pfadFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(html.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    private void saveLeftFrame(String preCaption) {
        // Left frame shared by all slides; it shows only the presentation caption, so it is
        // written once and never changes during navigation.
        String head = "<html><head><title></title></head><body bgcolor=\"#FFFFFF\" text=\"#000000\" marginwidth=\"0\" marginheight=\"0\"><table width=\"190\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td width=\"133\" height=\"590\" valign=\"top\" background=\"Hintergrund01.gif\" align=\"center\"><p><font face=\"Verdana, Arial, Helvetica, sans-serif\"><b>";
        String feed = "</b></font></p></td><td width=\"57\" valign=\"top\" align=\"left\"><img src=\"Dummy20x20.gif\" width=\"20\" height=\"20\"></td></tr></table></body></html>";
        String file = Main.slidesDir + File.separator + leftFrameFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(head.getBytes());
            fos.write(preCaption.getBytes("ISO-8859-1"));
            fos.write(feed.getBytes());
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    /**
     * Writes part0.html; the 720-pixel table matches the 720-pixel middle column of the frameset.
     */
    private void saveCover(String preCaption) {
        String head = "<html>\n<head>\n<title></title>\n</head><body>";
        String html = "<table width=\"720\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tr>"
                    + "<td width=\"720\" height=\"480\" valign=\"top\">"
                    + "<font face=\"Verdana, Arial, Helvetica, sans-serif\"><b>"
                    + preCaption
                    + "</b></font>"
                    + "</td></tr></table>";
        String feed = "</body></html>";
        String file = Main.slidesDir + File.separator + coverFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(head.getBytes());
            fos.write(html.getBytes("ISO-8859-1"));
            fos.write(feed.getBytes());
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    /**
     * Wraps the HTML from Slide.getHTML in a minimal page and writes it as partN.html, overwriting
     * any earlier file of that name.
     */
    private void save(String html, int part) {
        String head = "<html>\n<head>\n<title></title>\n</head><body>";
        String feed = "</body></html>";
        String file = Main.slidesDir + File.separator + partFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(head.getBytes());
            fos.write(html.getBytes("ISO-8859-1"));
            fos.write(feed.getBytes());
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    /**
     * Walks the script's own items, writing one page per item numbered from 1. An item with a
     * blank caption reuses the previous caption with a counter: captions "Intro", "", "" give
     * "Intro", "Intro(2)", "Intro(3)". Items with a key are rendered by kind; items without one
     * get a caption page.
     */
    private void createSingles() {
        int part = 1;
        int frak = 1;
        String preCaption = "";

        Enumeration en = script.elements();
        while (en.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en.nextElement();
            String caption = item.getCaption();
            // A caption of only whitespace counts as blank; a null caption would throw here.
            if(caption.trim().length() < 1) {
                caption = preCaption;
                frak += 1;
            } else {
                frak = 1;
            }
            String captionString = caption;
            if(frak>1) {
                captionString += ("(" + frak + ")");
            }
            preCaption = caption;
            
            ModuleKey key = item.getKey();
            // part is incremented for every item, so a keyed item matching none of the branches,
            // or a bundle whose medium is missing, leaves a gap in the numbering.
            if ( key != null) {
                if (key.isText()) {
                    InfoModule module = new InfoModule(key);
                    module.getExposeFromDB();
                    module.getOnlyContentFromDB();
                    module.getExposeAtrFromDB();
                    save(module, part, captionString);
                    // Each branch repeats this check so firstFilename holds the first page
                    // actually written.
                    if(firstFile) {
                        firstFilename = partFileName + part + ".html";
                    }
                    firstFile = false;
                }
                else if (key.isAnimation()) {
                    InfoModule module = new InfoModule(key);
                    module.getExposeFromDB();
                    module.getOnlyContentFromDB();
                    module.getExposeAtrFromDB();
                    //animationen speichern und ...
                    Log.message("//animationen speichern und ...");
                    String fn = "";
                    try {
                        // If ModuleFile fails, fn stays empty and the generated page points at an
                        // empty source.
                        ModuleFile mf = new ModuleFile(module, Main.slidesDir);
                        mf.save();
                        fn = mf.getFilename();
                    }
                    catch(CommandException ex) {
                        Log.error("", ex);
                    }
                    String title = module.getCaption();
                    Dimension dimension = module.getDimension();
                    
                    
                    if(firstFile) {
                        firstFilename = partFileName + part + ".html";
                    }
                    firstFile = false;
                    
                    createHTMLFileForAnimation(fn, part, captionString, title, dimension);
                }
                //bilder
                else if (key.isPicture()) {
                    InfoModule module = new InfoModule(key);
                    module.getExposeFromDB();
                    module.getOnlyContentFromDB();
                    module.getExposeAtrFromDB();
                    //bilddatei speichern und ...
                    Log.message("//bilddatei speichern und ...");
                    String fn = "";
                    try {
                        ModuleFile mf = new ModuleFile(module, Main.slidesDir);
                        mf.save();
                        fn = mf.getFilename();
                    }
                    catch(CommandException ex) {
                        Log.error("", ex);
                    }


                    String title = module.getCaption();


                    if(firstFile) {
                        firstFilename = partFileName + part + ".html";
                    }
                    firstFile = false;
                    // The picture title is prefixed with the item's special number, e.g. number 3
                    // and caption "Map" give "Bild 3: Map".
                    title = "Bild "+item.getSpecialNumber()+": "+title;
                    createHTMLFileForPicture(fn, part, captionString, title);
                }
                //bildpakete
                else if(key.isPicBundle()) {
                    InfoModule module = new InfoModule(key);
                    module.getExposeFromDB();
                    module.getOnlyContentFromDB();
                    module.getExposeAtrFromDB();
                    PictureBundle bundle = new PictureBundle(module);
                    // Only the bundle's picture 1 is exported; the page is written only if that
                    // key exists in the database.
                    ModuleKey medium = bundle.getPicture(1);
                    InfoModuleDB db = InfoModuleDB.getConnection();
                    if (db.existsKey(medium)) {
                        InfoModule imMedium = new InfoModule(medium);
                        imMedium.getExposeFromDB();
                        imMedium.getOnlyContentFromDB();
                        imMedium.getExposeAtrFromDB();
                        
                        //bilddatei speichern und ...
                        String fn = "";
                        try {
                            ModuleFile mf = new ModuleFile(imMedium, Main.slidesDir);
                            mf.save();
                            fn = mf.getFilename();
                        } catch(CommandException ex) {
                            Log.error("", ex);
                        }
                        
                        // The title comes from the bundle module, not from the exported picture.
                        String title = module.getCaption();
                        
                        if(firstFile) {
                            firstFilename = partFileName + part + ".html";
                        }
                        firstFile = false;
                        title = "Bild "+item.getSpecialNumber()+": "+title;
                        createHTMLFileForPicture(fn, part, captionString, title);
                    }
                }
            }
            else {
                createCaption(item, part);
                if(firstFile) {
                    firstFilename = partFileName + part + ".html";
                }
                firstFile = false;
            }
            part++;
        }
    }
    
    private void createCaption(ScriptItem item, int part) {
        // Heading level is the item level plus one, so level 0 gives h1 and level 2 gives h3.
        int level = item.getLevel()+1;
        String caption = item.getCaption();

        // Only this content string is written; the page has no body tag and relies on the browser
        // to supply one.
        String content = "<html>\n<head>\n<title></title>\n</head>" + "\n" +
              "<center>" + "<h"+level+">" +caption+"</h"+level+">" + "" +
              "</center>\n";

        String preFilename = partFileName+(part-1)+".html";
        String nextFilename = partFileName+(part+1)+".html";

        String buttons =
        "<center><table border=\"1\" width=\"100%\"><tr><td>"+
            "<a href=\""+preFilename+"\"><-</a>"+
        "</td><td align=\"RIGHT\">"+
            "<a href=\""+nextFilename+"\">-></a>"+
        "</td></tr></table></center>\n"+
        "</html>";
        String file = Main.slidesDir + File.separator + partFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    private void createHTMLFileForAnimation(String filename, int part, String caption, String title, Dimension dim) {
        // Dimension is cast to int, so fractional widths and heights are truncated.
        int width = (int) dim.getWidth();
        int height = (int) dim.getHeight();
        // The movie is embedded twice, as object and as embed, with the Director MIME type.
        String objectString =
              "\n\n<object width=" + width + " height=" + height +">" +
              "<param name=src value=\"" + filename + "\">" +
              "<embed src=\"" + filename + "\" width=" + width + " height=" + height + " type=\"application/x-director\"></embed>" +
              "</object>\n\n";

        String content="<html>\n<head>\n<title></title>\n</head><body>\n" +
              "<center><h1>"+caption+"</h1>"+objectString+
              "<br><h2>"+title+"</h2></center>\n"+
              "<hr>"+
              "<div align=right><small>powered by zenvidex</small></div></body></html>";
        String preFilename = partFileName+(part-1)+".html";
        String nextFilename = partFileName+(part+1)+".html";

        String buttons = "<center><table border =1><tr><td><a href=\""+preFilename+"\"><-</a>"
            +"     <a href=\""+nextFilename+"\">-></a></td></tr></table></center>";
        String file = Main.slidesDir + File.separator + partFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    private void createHTMLFileForPicture(String filename, int part, String caption, String title) {
        // Embeds the exported picture under the caption as h1 and the numbered title as h2.
        String content="<html>\n<head>\n<title></title>\n</head><body>\n" +
              "<center><h1>"+caption+"</h1><img src =\""+filename+"\">"+
              "<br><h2>"+title+"</h2></center>\n"+
              "<hr>"+
              "<div align=right><small>powered by zenvidex</small></div></body></html>";

        String preFilename = partFileName+(part-1)+".html";
        String nextFilename = partFileName+(part+1)+".html";

        String buttons = "<center><table border =1><tr><td><a href=\""+preFilename+"\"><-</a>"
            +"     <a href=\""+nextFilename+"\">-></a></td></tr></table></center>";
        String file = Main.slidesDir + File.separator + partFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    /**
     * Returns the frameset page, the entry point of the presentation, rather than firstFilename.
     */
    public String getFirstFilename() {
        return framesetFile;
    }


    /**
     * Renders a text module: its raw content bytes go through LinkFilter.filterS and the result is
     * placed in a fixed 450-pixel-high table under the caption.
     */
    private void save(InfoModule im, int part, String caption) {
        String head = "<html>\n<head>\n<title></title>\n</head>" +
              "<body><center><h1>"+caption+"</h1></center>"+
              "<table border=1 width=\"100%\" height=\"450\">" +
              "<tr><td width=\"10%\"></td>" +
              "<td valign=\"middle\"><font size=+2>\n";

        String feed = "\n</font></td><td width=\"10%\"></td></tr></table>" +
                      "<hr>"+
                      "<div align=right><small>powered by zenvidex</small>" +
                      "</div></body></html>";

        byte[] content =  im.getContentAsBytes();

        ByteArrayInputStream stream = new ByteArrayInputStream(content);
        String contentStr = LinkFilter.filterS(stream);

        int length = contentStr.length();

        String preFilename = partFileName+(part-1)+".html";
        String nextFilename = partFileName+(part+1)+".html";

        String buttons = "<center><table border =1><tr><td><a href=\""+preFilename+"\"><-</a>"
            +"     <a href=\""+nextFilename+"\">-></a></td></tr></table></center>";
        String file = Main.slidesDir + File.separator + partFileName+part+".html";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(head.getBytes());
            // Head and feed are written in the default encoding, the filtered content as
            // ISO-8859-1.
            fos.write(contentStr.getBytes("ISO-8859-1"));
            fos.write(feed.getBytes());

            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }

    /**
     * Builds the bottom frame: start, back and forward buttons plus a select menu whose options
     * are part0..partN in slide order. jumpPage tracks currentPage, keeps the menu in sync and
     * reloads three frames by index.
     */
    private void navScript(){
        // parent.frames indices follow document order of the frameset: 0 top, 1 left, 2 title, 3
        // main, 4 path, 5 right, 6 navigation. Changing the frameset order breaks these indices.
        String content = "<HTML><HEAD><TITLE></TITLE>\n" +
        "<SCRIPT LANGUAGE=\"JavaScript\">\n" +
        "<!--\n" +
        "var currentPage = 0;\n" +
        "function jumpPage (form, mode) {\n" +
        "  var index = form.menu.selectedIndex;\n" +
        "  switch (mode) {\n" +
        "    case  0: index = currentPage = form.menu.selectedIndex; break;\n" +
        "    case -1: if (currentPage > 0)  index = (--currentPage); break;\n" +
        "    case  1: if (currentPage < "+(slides.size()-1)+") index = (++currentPage); break;\n" +
        "    case  2: index = 0; currentPage = 0; break;\n" +
        "  }\n" +
        "  form.menu.selectedIndex = index;\n" +
        "  var urlTitle = \""+titleFileName+"\" + index + \".html\";\n" +
        "  var urlPfad = \""+pfadFileName+"\" + index + \".html\";\n" +
        "  parent.frames[4].location = urlPfad;\n" +
        "  parent.frames[2].location = urlTitle;\n" +
        "  var url = form.menu.options[index].value;\n" +
        "  if (url != \"\") parent.frames[3].location = url;\n" +
        "}\n" +
        "//-->\n" +
        "</SCRIPT>\n" +
        "</HEAD>\n" +
        "<BODY>\n" +
        "<CENTER>\n" +

        "<FORM NAME=\"inhalt\">\n" +
        "<table width=\"1012\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" background=\"Hintergrund.gif\">\n" +
        "<tr> \n" +
        "<td width=\"170\" height=\"45\" valign=\"middle\"> \n" +
        "<SMALL><img src=\"Dummy10x10.gif\" width=\"10\" height=\"10\">\n" +
        "<BUTTON style=\"border-style:none;\" TYPE=button NAME=start VALUE=\"start\" onClick=\"jumpPage(this.form, 2)\">\n" +
        "<img src=\"Startfolie.gif\" border=\"0\" alt=\"start\">\n</button> \n" +
        "<BUTTON style=\"border-style:none;\" TYPE=button NAME=prev VALUE=\"zurueck\" onClick=\"jumpPage(this.form, -1)\">\n" +
        "<img src=\"Zurueck.gif\" border=\"0\" alt=\"zur&uuml;ck\">\n</button> \n" +
        "<BUTTON style=\"border-style:none;\" TYPE=button NAME=next VALUE=\"vor\" onClick=\"jumpPage(this.form, 1)\">\n" +
        "<img src=\"Vorwaerts.gif\" alt=\"vorw&auml;rts\">\n" +
        "</button> \n" +
        "</SMALL> </td>\n" +
        "<td width=\"760\" valign=\"middle\"><small> \n" +

        "<SELECT NAME=\"menu\" SIZE=1 onChange=\"jumpPage(this.form, 0)\">\n";

        // Same blank-caption rule as createSingles; here it labels the menu options, e.g. captions
        // "A", "", "B" give "A", "A(2)", "B".
        int part = 0;
        String preLinkName = "";
        int frak = 1;
        Enumeration en = slides.elements();
        while (en.hasMoreElements()) {
            Script item = (Script) en.nextElement();
            String linkName = item.getFirstCaption();
            if(linkName.trim().length() < 1) {
                linkName = preLinkName;
                frak += 1;
            } else {
                frak = 1;
            }
            String link = linkName;
            if(frak>1) {
                link += ("(" + frak + ")");
            }
            // The option index equals the part number, which is also the index jumpPage uses for
            // title and pfad files.
            content += "<OPTION VALUE=\"" + partFileName + part + ".html\">" +link + "</option>\n";
            preLinkName = linkName;
            part++;
        }
        content += "</SELECT>\n"+
        "</small></td>"+
        "<td width=\"82\" valign=\"top\" background=\"Hintergrund02.gif\">&nbsp;</td>"+
        "</tr>\n</table>\n</FORM>" +
        "</FONT></BODY></HTML>\n";

        String file = Main.slidesDir + File.separator + navFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    /**
     * Three rows: top banner 102 pixels, middle 440, navigation the rest. The middle row splits
     * into left 190, slide 720 and right, and the slide column splits again into title 90, main
     * 330 and path. The initial sources are the index 0 files.
     */
    private void createFrameset() {
        String html =
        "<HTML>\n" +
        "<HEAD>\n" +
        "<TITLE></TITLE>\n" +
        "</HEAD>\n" +

        "<frameset rows=\"102,440,*\" frameborder=\"NO\" border=\"0\" framespacing=\"0\"> \n" +
        "  <frame name=\"folientop\" scrolling=\"NO\" noresize src=\"" + topFile + "\" marginwidth=\"0\" marginheight=\"0\" frameborder=\"NO\" >\n" +
        "  <frameset cols=\"190,720,*\" frameborder=\"NO\" border=\"0\" framespacing=\"0\"> \n" +
        "    <frame name=\"folienleft\" noresize scrolling=\"NO\" src=\"" + leftFrameFile + "\" frameborder=\"NO\" marginwidth=\"0\" marginheight=\"0\">\n" +

        "    <frameset rows=\"90,330,*\" frameborder=\"NO\" border=\"0\" framespacing=\"0\"> \n" +
        "      <frame name=\"folientitel\" noresize scrolling=\"NO\" src=\"" + titleFileName+"0.html" + "\" marginwidth=\"0\" marginheight=\"0\" frameborder=\"NO\">\n" +
        "      <frame name=\"main\" noresize scrolling=\"NO\" src=\"" + coverFile + "\" marginwidth=\"0\" marginheight=\"0\" frameborder=\"NO\">\n" +
        "      <frame name=\"folienpfad\" noresize scrolling=\"NO\" src=\"" + pfadFileName+"0.html" + "\" marginwidth=\"0\" marginheight=\"0\" frameborder=\"NO\">\n" +
        "    </frameset>\n" + 

        "    <frame name=\"folienright\" noresize scrolling=\"NO\" src=\"" + rightFile + "\" frameborder=\"NO\" marginwidth=\"0\" marginheight=\"0\">\n" +
        "  </frameset>\n" +
        "  <frame name=\"unitracc_folienbottom\" scrolling=\"NO\" noresize src=\"" + navFile + "\" marginwidth=\"0\" marginheight=\"0\" frameborder=\"NO\" >\n" +
        "</frameset>\n" +

        "<NOFRAMES>\n" +
        "<HEAD>\n" +
        "<TITLE></TITLE>\n" +
        "</HEAD>\n" +
        "<BODY BGCOLOR=white>\n" +
        "</BODY>\n" +
        "</NOFRAMES>\n" +
        "</HTML>\n";
        String file = Main.slidesDir + File.separator + framesetFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(html.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    private void createTopFile() {
        // Static banner page with fixed images; it does not depend on the script.
        String html = "<html>\n" +
        "<head>\n" +
        "<title>unitracc_folientop</title>\n" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n" +
        "<link rel=\"stylesheet\" href=\"stein-main.css\" type=\"text/css\">\n" +
        "</head>\n" +

        "<body bgcolor=\"#FFFFFF\" text=\"#000000\" marginwidth=\"0\" marginheight=\"0\">\n" +
        "<table width=\"1012\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" background=\"Hintergrund.gif\">\n" +
        "  <tr> \n" +
        "    <td width=\"190\" height=\"102\" valign=\"top\"><img src=\"img_logo_unitracc.gif\" width=\"190\" height=\"102\"></td>\n" +
        "    <td width=\"822\" valign=\"top\" align=\"right\"><img src=\"Lernszene.jpg\" width=\"169\" height=\"102\"></td>\n" +
        "  </tr>\n" +
        "</table>\n" +
        "</body>\n" +
        "</html>\n";
        String file = Main.slidesDir + File.separator + topFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(html.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    private void createRightFile() {
        // Static filler page for the right column.
        String html = "<html>\n" +
        "<head>\n" +
        "<title>unitracc_folienmain</title>\n" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n" +
        "<link rel=\"stylesheet\" href=\"stein-main.css\" type=\"text/css\">\n" +
        "</head>\n" +

        "<body text=\"#000000\" bgproperties=\"fixed\" link=\"#FF0000\" alink=\"#FF0000\" vlink=\"#FF0000\">\n" +
        "<table width=\"102\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
        "  <tr> \n" +
        "    <td width=\"102\" height=\"590\" valign=\"top\">&nbsp;</td>\n" +
        "  </tr>\n" +
        "</table>\n" +
        "</body>\n" +
        "</html>\n";
        String file = Main.slidesDir + File.separator + rightFile;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(html.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        }
        catch(IOException e) {
            Log.error("",e);
        }
    }
    
    /**
     * Returns a new vector of ModuleKeys without duplicates by equals, keeping each key's first
     * occurrence and the original order; this takes quadratic time in the list length.
     */
    private Vector deleteDouples (Vector list) {
    	Vector newList = new Vector();
   		Enumeration en = list.elements();
   		while(en.hasMoreElements()) {
   			ModuleKey mk = (ModuleKey) en.nextElement();
   			boolean newKey = true;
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
     * Same first-occurrence filter for Literature, treating compareTo == 0 as a duplicate.
     */
    private Vector deleteDouples2 (Vector list) {
    	Vector newList = new Vector();
   		Enumeration en = list.elements();
   		while(en.hasMoreElements()) {
   			Literature l = (Literature) en.nextElement();
   			boolean newLit = true;
			Enumeration en2 = newList.elements();
			while (en2.hasMoreElements()) {
				Literature l2 = (Literature) en2.nextElement();
				if (l.compareTo(l2)==0) {
					newLit = false;
				}
			}
			if (newLit) {
				newList.add(l);
			}
   		}
    	return newList;
    }
}
