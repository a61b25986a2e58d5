/*
 * Singleton Swing ActionListener that maps the action-command strings of the main window's menus
 * and buttons onto private handlers. Most handlers read the current module, script or selected
 * item from the shared ModuleClipboard, query or update InfoModuleDB, and then open a dialog,
 * write HTML files or start an external program through Runtime.exec. hierPublish builds a framed,
 * hierarchical web version in a fixed order: directories and helper files first, then numbering,
 * the main page, sub-pages, a JavaScript folder tree, thumbnails, and finally a preview launch.
 * The import routines read semicolon-separated files from the config folder under user.dir and
 * create literature and glossary modules, linking German and English versions through lingo packs.
 * A static search-mode flag is toggled here and pushed to the toolbar, menu bar and info panels.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.CSVTokenizer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.LingoPack;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PicPack;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.layout.PictureGroupTag;
import de.zenvidex.oscar.layout.PictureTag;
import de.zenvidex.oscar.publishing.BookFactory;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.publishing.Glossary;
import de.zenvidex.oscar.publishing.HTMLFactory;
import de.zenvidex.oscar.publishing.LinkFilter;
import de.zenvidex.oscar.publishing.SlideSet;
import de.zenvidex.oscar.publishing.WebFile;
import de.zenvidex.oscar.puzzle.Bonder;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.puzzle.Splitter;
import de.zenvidex.oscar.puzzle.ThumbnailImage;
import de.zenvidex.oscar.ui.dialogs.About;
import de.zenvidex.oscar.ui.dialogs.CreateInfoModuleDialog;
import de.zenvidex.oscar.ui.dialogs.EditLingoPack;
import de.zenvidex.oscar.ui.dialogs.EditPicPack;
import de.zenvidex.oscar.ui.dialogs.EditPictureBundle;
import de.zenvidex.oscar.ui.dialogs.FullTextSearchingDialog;
import de.zenvidex.oscar.ui.dialogs.KeywordProofDialog;
import de.zenvidex.oscar.ui.dialogs.LinkEditor;
import de.zenvidex.oscar.ui.dialogs.PropertyDialog;
import de.zenvidex.oscar.ui.dialogs.PublishingDialog;
import de.zenvidex.oscar.ui.dialogs.SQL;
import de.zenvidex.oscar.ui.dialogs.ScriptLayoutEditor;
import de.zenvidex.oscar.ui.dialogs.SlidesLayoutEditor;
import de.zenvidex.oscar.ui.dialogs.StandardLayoutEditor;
import de.zenvidex.oscar.ui.panels.moduleinfo.CatchwordsPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.ModuleInfoPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.UsingPanel;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Dieser Referenzpunkt ist für die Verwaltung der Aktionen im Hauptfenster zuständig.
 */
public class CommandActionListener implements ActionListener {
	
	/**
	 * Static search-mode state. The no-argument setSearchMode inverts it and pushes the new value
	 * to toolbar, menu bar and panels; setSearchMode(boolean) only overwrites it.
	 */
	private static boolean searchMode = false;
	/**
	 * Clipboard captured once when the singleton is built. Several handlers declare a local cb
	 * from ModuleClipboard.getInstance(), which hides this field inside those methods.
	 */
	private ModuleClipboard cb = ModuleClipboard.getInstance();
	/**
	 * Parent window for the file choosers. It is taken when the singleton is first created, so
	 * MainFrame.getInstance() must already be usable at that point.
	 */
	private MainFrame mainFrame = MainFrame.getInstance();
	/**
	 * Sole instance, created lazily by getInstance().
	 */
	private static CommandActionListener exemplar;

	/**
	 * Creates the instance on the first call and returns that same object on every later call. The
	 * private constructor makes this the only way to obtain one.
	 */
	public static CommandActionListener getInstance() {
		
		if (exemplar == null) {
			exemplar = new CommandActionListener();
		}
		return exemplar;
	}

	/**
	 * Private so that no second listener can be built outside getInstance().
	 */
	private CommandActionListener() {
	}
	
	/**
	 * behandelt die Klicks auf Menu und Buttons.
	 */
	public void actionPerformed(ActionEvent ev) {
		
		// Compares the command string against each literal in turn, and only the first match runs.
		// An unknown command matches nothing and is ignored. "editorStart" matches but does
		// nothing, and both "searchModeM" and "searchModeT" toggle the same search mode.
		if (ev.getActionCommand().equals("editorStart")) {}
		else if (ev.getActionCommand().equals("proof")) {
			// The dialog does all its own work in the constructor; nothing is kept here.
			new KeywordProofDialog();
		} else if (ev.getActionCommand().equals("testschlag")) {
			testSchlag();
		} else if (ev.getActionCommand().equals("addGlossaryAttr")) {
			addSourceAttribute();
		} else if (ev.getActionCommand().equals("testconvertallpicbundles")) {
			convertAllPictureBundles();
		} else if (ev.getActionCommand().equals("testHTMLParser")) {
			testHTMLParser();
		} else if (ev.getActionCommand().equals("testglossary")){
			// Parses a fixed sample entry (a TERM tag followed by a SOURCE anchor) and logs the
			// display text, source id and display content that Glossary derives from it.
			Glossary g = new Glossary();
			g.setOriginalContent("<TERM id=\"Ablagerung\">Ablagerung</TERM>: Erhöhung auf einem Werkstück, hervorgerufen entweder durch einen Fremdwerkstoff oder durch den Werkstoff eines anderen Werkstückes (siehe Bild 18 [siehe Abbildung in der Norm])<br><SOURCE><a id=\"DELI00000035018\">DIN EN ISO 8785</a></SOURCE>");
			Log.message(g.getLitDisplayText());
			Log.message("commandActionlistener " + g.getSourceId());
			Log.message(g.getDisplayContent());
		}else if (ev.getActionCommand().equals("oldlits")) {
			litLinksLoadOld();
		} else if (ev.getActionCommand().equals("exEditorStart")) {
			edit();
		} else if (ev.getActionCommand().equals("linkeditor")) {
			// Opens the link editor on whatever module the clipboard currently holds.
			InfoModule im = cb.getModule();
			new LinkEditor(im);
		} else if (ev.getActionCommand().equals("goto")) {
			gotoScript();
		} else if (ev.getActionCommand().equals("scriptInspector")) {
			Script s = cb.getScript();
		} else if (ev.getActionCommand().equals("preview")) {
			// Publishes the hierarchical version into the temp directory as the preview. Unlike
			// the "hier" branch, it creates no directory first, so Main.tempDir must already
			// exist.
			Script script = cb.getScript();
			if (script != null) {
				if (!script.isEmpty()) {
					String scriptName = script.getFileName();
					// LayoutTag.editorsVersion is a static switch read during rendering, so it
					// must be set before hierPublish runs. The "hier" and "editorsversion"
					// branches each set it to their own value.
					LayoutTag.editorsVersion = false;
					hierPublish(Main.tempDir);
				}
			}
		} else if (ev.getActionCommand().equals("newInfoModule")) {
			new CreateInfoModuleDialog();
		} else if (ev.getActionCommand().equals("openAndPut")) {
			openAndPut();
		} else if (ev.getActionCommand().equals("reset")) {
			reset();
		} else if (ev.getActionCommand().equals("Clear")) {
			// Empties the script list view before clearing the clipboard's module and script.
			ScriptList.getInstance().setScript(null);
			cb.clear();
		} else if (ev.getActionCommand().equals("Help")) {
			help();
		} else if (ev.getActionCommand().equals("about")) {
			new About(MainFrame.getInstance());
		} else if (ev.getActionCommand().equals("Prop")) {
			new PropertyDialog();
		} else if (ev.getActionCommand().equals("back")) {
			back();
		} else if (ev.getActionCommand().equals("slides")) {
			createSlides();
		} else if (ev.getActionCommand().equals("publishing")) {
			createPublish();
		} else if (ev.getActionCommand().equals("testlayoutpublishing")) {
			testlayoutpublishing();
		} else if (ev.getActionCommand().equals("clearForm")) {
			clearForm();
		} else if (ev.getActionCommand().equals("searching")) {
			searching();
		} else if (ev.getActionCommand().equals("fullText")) {
			fullTextSearching();
		} else if (ev.getActionCommand().equals("searchModeM")) {
			setSearchMode();
		} else if (ev.getActionCommand().equals("contentLoad")) {
			contentLoad();
		} else if (ev.getActionCommand().equals("pictureBundleEdit")) {
			editBundle();
		} else if (ev.getActionCommand().equals("editPicPack")) {
			editPicPack();
		} else if (ev.getActionCommand().equals("editlingo")) {
			editlingo();
		} else if (ev.getActionCommand().equals("searchModeT")) {
			setSearchMode();
		} else if (ev.getActionCommand().equals("sql")) {
			new SQL();
		} else if (ev.getActionCommand().equals("litlinks")) {
			litLinksLoad();
		} else if (ev.getActionCommand().equals("picturebundle")) {
			convertPictureBundles();
		} else if (ev.getActionCommand().equals("editorsversion")) {
			Script script = cb.getScript();
			if (script != null) {
				if (!script.isEmpty()) {
					String scriptName = script.getFileName();
					// Editor version target: the script's file name plus "E" under Main.webDir. A
					// script file named "Bau" goes to webDir/BauE, while "hier" writes to
					// webDir/Bau. mkdir creates only this last level.
					File newDir = new File(Main.webDir + File.separator + scriptName + "E");
					newDir.mkdir();
					LayoutTag.editorsVersion = true;
					hierPublish(Main.webDir + File.separator + scriptName + "E");
				}
			}
		} else if (ev.getActionCommand().equals("testPicGroup")) {
			// Logs the HTML of a PictureGroupTag built with no arguments.
			PictureGroupTag pg = new PictureGroupTag();
			Log.message(pg.getHTML());
		} else if (ev.getActionCommand().equals("testNews")) {
			testNews();
		} else if (ev.getActionCommand().equals("testlayout")) {
			testLayout();
		}  else if (ev.getActionCommand().equals("testnewlayouteditor")) {
			testNewLayoutEditor();
		} else if (ev.getActionCommand().equals("testnewlayouttool")) {
			ModuleClipboard cb = ModuleClipboard.getInstance();
			Script script = cb.getScript();
		} else if (ev.getActionCommand().equals("testBranchenbuch")) {
			testBranch();
		} else if (ev.getActionCommand().equals("teststandardlayout")) {
			new StandardLayoutEditor();
		} else if (ev.getActionCommand().equals("testarchiv")) {
		} else if (ev.getActionCommand().equals("importglos")) {
		} else if (ev.getActionCommand().equals("editSlidelayout")) {
			// The slide layout editor opens only for a non-null, non-empty clipboard script.
			ModuleClipboard cb = ModuleClipboard.getInstance();
			Script script = cb.getScript();
			if (script != null) {
				if (!script.isEmpty()) {
					new SlidesLayoutEditor(script);
				}
			}
		} else if (ev.getActionCommand().equals("hier")) {
			// The flag is cleared even when the script turns out to be null or empty and nothing
			// is published.
			LayoutTag.editorsVersion = false;
			Script script = cb.getScript();
			if (script != null) {
				if (!script.isEmpty()) {
					String scriptName = script.getFileName();
					// Same naming rule as the editor version, without the "E" suffix.
					File newDir = new File(Main.webDir + File.separator + scriptName);
					newDir.mkdir();
					hierPublish(Main.webDir + File.separator + scriptName);
				}
			}
		}
	}
	
	
	/******************************************************************************/
	private void hierPublish(String rootDir) {
		
		// Variablen zurücksetzen
		HScript.resetCrossLinks();

		// The script comes from the clipboard, and getFirstCaption is called before the null check
		// below, so callers must pass only a non-null script. All three call sites in
		// actionPerformed check for null and for empty first.
		ModuleClipboard cb = ModuleClipboard.getInstance();
		Script script = cb.getScript();
		String firstCaption = script.getFirstCaption();
		
		// Static output root. createAllThumbnails reads it later to find the thumbs directory, so
		// it must be assigned before that call.
		BookFactory.rootDir = rootDir;
		// Verzeichnisse anlegen...
		try {
			// mkdir returns false without an exception when the directory already exists, so
			// repeated publishing into the same root keeps going. Only a thrown exception is
			// logged.
			File newDir = new File(rootDir + File.separator + "treeview_book");
			newDir.mkdir();
		} catch (Exception ex) {
			Log.error("", ex);
		}

		try {
			// Thumbnail images are written here by createAllThumbnails at the end of the method.
			File newDir = new File(rootDir + File.separator + "thumbs");
			newDir.mkdir();
		} catch (Exception ex) {
			Log.error("", ex);
		}

		// kopieren der notwendigen Files für die Navigation
		FileUtils.copyAllFiles(Main.webUtilFiles + File.separator + "treeview_book", rootDir + File.separator + "treeview_book");
		// The first copy fills the treeview_book subfolder from the helper folder of the same
		// name. This one copies the helper root folder into the output root.
		FileUtils.copyAllFiles(Main.webUtilFiles, rootDir);
		

		// Repeats the caller's guard. The directory work above has already run by this point.
		if ((script != null)) {
			if (!script.isEmpty()) {
				// Resets the static numbering counters so every publish starts counting from the
				// beginning rather than continuing the previous run.
				HScript.resetCounter();
				HScript.resetChapterCounter();
				
				// Progress window for the generation phase; it is disposed after the folder tree
				// file is written.
				ProgressDialog d = new ProgressDialog(
					MainFrame.getInstance(),
					"creating publishing version");

				ModuleKey key = script.getModuleKey();
				
				// Link record for the root script. Title and title path come from the first
				// caption, and the path gets a trailing slash, e.g. "Einleitung" becomes
				// "Einleitung/".
				LinkData ld = new LinkData("", "", 0, "",firstCaption, firstCaption,"");		
				ld.title = firstCaption;
				ld.titlePath = firstCaption + "/";
				
				// Vorgängen und Nachfolger entsprechend Skript setzen
				ld.prevScript = HScript.lastScript;
				// HScript.lastScript and lastScriptLd are static and survive between publishes,
				// which chains successive runs. If script A is published and then script B, B's
				// prevScript is A's short key and A's record gets nextScript set to B's short key.
				Log.message("CommandActionListener.hierPublish() lastScript war " + HScript.lastScript);
				if (HScript.lastScriptLd != null) {
					HScript.lastScriptLd.nextScript = key.getShortKeyString();
				}
				HScript.lastScript = key.getShortKeyString();
				Log.message("CommandActionListener.hierPublish() lastScript ist " + HScript.lastScript);
				HScript.lastScriptLd = ld;
				
				
				String insertedName = "";
				// Cuts the record name at the first underscore, e.g. "Bau_01" becomes "Bau". The
				// result is used only to look up the absolute name path, which is logged.
				String scriptN = key.getRecordStringKey().getName();
				int _pos = scriptN.indexOf("_");
				if (_pos >= 0) {
					scriptN = scriptN.substring(0, _pos);
				}
				String absPath = InfoModuleDB.getConnection().getAbsoluteNamePath(key, scriptN);
				Log.notice("CommandActionListener.hierPublish() absolute Path: " + absPath);
				
				// Registers the root record in the static cross-link table under the script's
				// short key before the hierarchy is loaded. The same key reads it back below as
				// tld.
				HScript.putCrossLinksData(key.getShortKeyString(), ld);
				Log.message("\nlade Hierarchie...");
				// Loads the hierarchy at level 1 with an empty inserted name and an empty second
				// string; the title path starts from the caption plus "/".
				HScript hScript = new HScript(key, 1, insertedName , "",firstCaption + "/");
				String scriptName = hScript.getModuleKey().getRecordStringKey().getName();
				// The record's file name is set from the loaded hierarchy's own module key, after
				// construction.
				ld.filename = scriptName;
				// Twenty counters, the first set to 1 and the rest to 0, handed to numbering() as
				// its starting state.
				int[] n =
					{
						1,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0,
						0};
				// Numbering runs before the cross-link "used" state is reset and before any HTML
				// is produced.
				hScript.numbering(n);

				// Variablen zurücksetzen
				HScript.resetCrossLinkUsed();
				
				// The layout is read from the database for the hierarchy's module key. BookFactory
				// then gets the pictures, the script and this layout, and produces the main page
				// body via getHTML below.
				Layout layout =
					InfoModuleDB.getConnection().getLayout(
						hScript.getModuleKey());
				BookFactory fac = new BookFactory();
				fac.setPictureCollection(hScript.getPictureCollection());
				fac.setScript(hScript.getScript());
				fac.setLayout(layout);
				
				// Directory of the main page: the output root plus the hierarchy's own path.
				String filePath = rootDir + File.separator + hScript.getPath();
				
				// Frames für den View anlegen...
				createFrames(rootDir);
				createView("", rootDir);	// Dummy-Datei
				
				// Verzeichnisse anlegen
				makeDir(filePath);
				
				// File name of the main page. With root "/web/Bau", path "1" and name "Intro", it
				// becomes /web/Bau/1/Intro.<ext>, where <ext> is Main.htmlFileExtension.
				scriptName =
					FileUtils.purifyFileName(scriptName);
				String filename =
					filePath
						+ File.separator
						+ scriptName
						+ "."
						+ Main.htmlFileExtension;
				
				// Relative prefix for the tree's root link. It gets a separator only when the path
				// is not blank; a blank path gives "Intro.<ext>" rather than "/Intro.<ext>".
				String rp = "";
				if (hScript.getPath().trim().length() > 0) {
					rp = hScript.getPath() + File.separator;
				}

				String titlePath = hScript.getTitlePath();
				
				String sn = hScript.getModuleKey().getRecordStringKey().getName();
				sn = FileUtils.purifyFileName(sn);
				
				// Relative link used as the folder tree's root target. It is converted with
				// FileUtils.webPath and may be replaced below when the script has only a header.
				String filename2 = rp + sn + "." + Main.htmlFileExtension;
				filename2 = FileUtils.webPath(filename2);
				
				String title = firstCaption;
				
				// Reads the root record back from the cross-link table. Its nextScript is set only
				// when a later publish in the same session has chained onto it.
				LinkData tld =
					HScript.getCrossLinksData(
						hScript.getModuleKey().getShortKeyString());
						
				String nextFile = "";
				// The next page is the following script's filePath plus filename. When there is
				// none, nextFile stays "" and the "next" value becomes just "." plus the
				// extension.
				if (tld.nextScript != null) {
					LinkData nextLd =
						HScript.getCrossLinksData(tld.nextScript);
					if (nextLd != null) {
						nextFile = nextLd.filePath + nextLd.filename;
					}
				}
				
				Log.message(
					(new Date()).toString()
						+ "generiere "
						+ filename
						+ "...");
				nextFile = FileUtils.webPath(nextFile);
				String next =
					nextFile + "." + Main.htmlFileExtension;
					
				// Writes header, factory body and footer through one stream. getBytes() uses the
				// platform default charset. The currPage and prevPage meta tags both carry this
				// page's own file name. A failure anywhere is only logged.
				try {
					File file = new File(filename);
					FileOutputStream fos = new FileOutputStream(file);
					String header =
						"<HTML>\n<HEAD>\n"
							+ "<TITLE></TITLE>\n"
							+ "<meta name=\"subtitle\" content=\""
							+ title
							+ "\">\n"
							+ "<meta name=\"path\" content=\""
							+ titlePath
							+ "\">\n"
							+ "<meta name=\"screen.name\" content=\"<%=request.getRequestURI() %>\">\n"
							+ "<meta name=\"screen.title\" content=\""
							+ title
							+ "\">\n"
							+ "<meta name=\"nextPage\" content=\""
							+ next
							+ "\">\n"
							+ "<meta name=\"currPage\" content=\""
							+ sn
							+ "."
							+ Main.htmlFileExtension
							+ "\">\n"
							+ "<meta name=\"prevPage\" content=\""
							+ sn
							+ "."
							+ Main.htmlFileExtension
							+ "\">\n" 
							+ "<meta name=\"Gallery\" content=\"gallery.jsp\">\n" 
							+ "</HEAD>\n<BODY>\n";
					String footer = "</BODY>\n</HTML>\n";
					fos.write(header.getBytes());
					fos.write(fac.getHTML().getBytes());
					fos.write(footer.getBytes());
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					Log.error("", ex);
				}
				Log.message("\ngeneriere Files:");
				
				// Generates the files below the root, starting with the label "1" at depth 0.
				// partCount is reset afterwards.
				hScript.travers("1", 0);
				HScript.partCount = 0;
				// When the root has only a header, the tree's root link points to the first
				// sub-script's page instead, built from its path and name with doubled separators
				// removed. A NullPointerException there leaves filename2 unchanged.
				boolean hasOnlyHeader = hScript.hasOnlyHeader();
				if (hasOnlyHeader) {
					HScript subScript = hScript.getFirstSubScript();
					if (subScript != null) {
						try{
						scriptName =
							subScript
								.getModuleKey()
								.getRecordStringKey()
								.getName();
						filename2 =
							subScript.getPath()
								+ File.separator
								+ scriptName
								+ "."
								+ Main.htmlFileExtension;
						filename2 =
							FileUtils.deleteDoupleSep(filename2);
						filename2 =
							FileUtils.webPath(filename2);
						Log.message("only a header:" + filename);
						}catch (NullPointerException ex){}
					}
				}
				
				// folderTree
				int len = firstCaption.length();
				String shortCaption = firstCaption;
				if (len > Main.shortCaptionLength) {
					shortCaption =
						firstCaption.substring(0, Main.shortCaptionLength)
							+ "...";
				}
				shortCaption =
					HScript.replaceQuotationmarks(
						shortCaption);
						
				// Starts the static tree script with the tree's settings, a root folder that links
				// to filename2, and a fixed "Vorwort" entry pointing to vorwort.jsp.
				HScript.treeScriptStr =
					"USETEXTLINKS = 1\n"
						+ "STARTALLOPEN = 0\n"
						+ "USEFRAMES = 1\n"
						+ "USEICONS =  1\n"
						+ "WRAPTEXT = 1\n"
						+ "PERSERVESTATE = 0\n"
						+ "HIGHLIGHT = 1\n"
						+ "\n"
						+ "ICONPATH = 'treeview_book/'\n"
						+ "\n"
						+ "foldersTree = gFld(\"<div class='header'>"
						+ shortCaption
						+ "</div>\", \""
						+ filename2
						+ "\")\n"
						+ "insDoc(foldersTree, gLnk(\"M\", \"<div class='link' title='Vorwort'>Vorwort</div>\", \"vorwort.jsp\"))\n";
					Log.message("\ngeneriere folderTree...");
						
				// traversTree runs before the wrapping below, so whatever it adds to the static
				// treeScriptStr ends up inside the script block of the page.
				hScript.traversTree("1", 0);
				Log.message("fertig");
				
				// Page head that loads the tree stylesheet and scripts from treeview_book and
				// opens an inline script block.
				String beginStr =
					"<html><head>\n"
						+ "<title>Unitracc - Navigation Competence Center . Fachb&uuml;cher</title>\n"
						+ "<link rel=\"stylesheet\" href=\"styles/treeview_book.css\" type=\"text/css\">\n"
						+ "<script src=\"treeview_book/ua.js\"></script>\n"
						+ "<script src=\"treeview_book/ftiens4.js\"></script>\n"
						+ "<script language=\"JavaScript\">\n"
						+ "<!--\n";

				// Closes the script block and builds a body whose inline script calls
				// initializeDocument() to draw the tree.
				String endStr =
					"//-->\n\n"
						+ "</script>\n"
						+ "<noscript></noscript>\n"
						+ "</head>\n"
						+ "<body text=\"#000000\" bgcolor=\"#ffffff\" link=\"#00007F\" alink=\"#00007F\" vlink=\"#00007F\" marginwidth=\"0\" marginheight=\"0\" topmargin=\"0\" leftmargin=\"0\">\n"
						+ "\t<div style=\"position:absolute; top:20px; left:0px; ; z-index: 1;\">\n"
						+ "\t\t<table border=\"0\" width=\"100%\" >\n"
						+ "\t\t\t<tr>\n"
						+ "\t\t\t\t<td width=\"100%\">\n"
						+ "\t\t\t<font size=-2>\n"
						+ "\t\t\t<a style=\"font-size:7pt;text-decoration:none;color:silver\" href=\"http://www.treeview.net/treemenu/userhelp.aspw\" target=_top>\n"
						+ "\t\t\t</a>\n"
						+ "\t\t\t</font>\n"
						+ "\t\t\t</td>\n"
						+ "\t\t</tr>\n"
						+ "\t</table>\n"
						+ "\t</div>\n"
						+ "<table cellspacing=\"0\" width=\"100%\">\n"
						+ "\t<tr>\n"
						+ "\t\t<td>\n"
						+ "\t<script language=\"JavaScript\">\n"
						+ "\tinitializeDocument();\n"
						+ "\t</script>\n"
						+ "</td>\n"
						+ "</tr>\n"
						+ "</table>\n"
						+ "<noscript>Ihr Browser unterst&uuml;tzt kein Javascript.</noscript>\n"
						+ "</body></html>";
		
				HScript.treeScriptStr =
					beginStr + HScript.treeScriptStr + endStr;
					
				// treeScriptString in Datei für den Navigationsbaum schreiben
				try {
					// The tree page is written next to the main page, in filePath, under the fixed
					// name the frameset refers to.
					File file =
						new File(
							filePath
								+ File.separator
								+ "folderTreeLeftFrame."
								+ Main.htmlFileExtension);
					FileOutputStream fos = new FileOutputStream(file);
					// The content written is the hierarchy's getTreeScriptStr(), not the static
					// field directly.
					fos.write(hScript.getTreeScriptStr().getBytes());
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					Log.error("", ex);
				}
				
				d.dispose();
			}
		}
		
		// Runs outside the script guard and works only from the static picture list and
		// BookFactory.rootDir.
		createAllThumbnails();
		
		// das erzeugte View starten
		try {
			// Opens index.<ext> in the configured preview program without waiting for it. The
			// array form passes the path as a single argument, so spaces in it need no quoting. A
			// failure only shows an error dialog.
			Runtime.getRuntime().exec(new String[] {Main.previewApp, rootDir + File.separator + "index." + Main.htmlFileExtension});
		} catch (Exception ex) {
			new de.zenvidex.oscar.ui.dialogs.Error(
			 MainFrame.getInstance(),
				"application-start fails");
		}
	}
	/******************************************************************************/

	private void createAllThumbnails(){
		// Picture keys get a thumbnail from their own content. Picture-bundle keys use the
		// bundle's picture at position 1, but the thumbnail is named after the bundle's short key
		// so the bundle's pages can find it. Keys of any other kind are skipped.
		for (int i = 0; i < HScript.allPictures.size(); i++) {
			ModuleKey key = (ModuleKey) HScript.allPictures.elementAt(i);
			InfoModule im = new InfoModule(key);
			if (key.isPicture()) {
				im.getOnlyContentFromDB();
				new ThumbnailImage(im, BookFactory.rootDir + File.separator + "thumbs", key.getShortKeyString());
			} else if (key.isPicBundle()) {
				PictureBundle pb = new PictureBundle(im);
				ModuleKey medium = pb.getPicture(1);
				InfoModule imMedium = null;
				try{
					imMedium	= new InfoModule(medium);
				}catch (Exception ex){
					Log.warning("PictureBundle " + im.getKey().getShortKeyString() + " verursacht einen Fehler !");
				}
				if (imMedium != null){
					imMedium.getOnlyContentFromDB();
					new ThumbnailImage(imMedium, BookFactory.rootDir + File.separator + "thumbs", key.getShortKeyString());	
				}
			}
		}
	}
	
	/**
	 * Writes view.<ext> into rootDir with headerStr as both title and heading. hierPublish passes
	 * "", giving an empty page for the content frame. An IOException is only logged.
	 */
	private void createView(String headerStr, String rootDir) {
		File file = null;
		String nl = "\n";
		String filePath = rootDir;
		String filename =
			filePath
				+ File.separator
				+ "view."
				+ Main.htmlFileExtension;
		try {
			file = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
			String header =
				"<HTML>\n<HEAD>\n<TITLE>"
					+ headerStr
					+ "</TITLE>\n</HEAD>\n"
					+ "<BODY>\n"
					+ "<TABLE width=\"100%\" height=\"100%\"><TR><TD><H1>"
					+ "";
			fos.write(header.getBytes());
			fos.write(headerStr.getBytes());
			String feeder = "</H1></TD></TR></TABLE>\n</BODY>\n</HTML>";
			fos.write(feeder.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.error("", e);
		}
	}

	/******************************************************************************/
	private void createFrames(String rootDir) {
		String filePath = rootDir;
		// Frameset with a 100-pixel header row above a 200-pixel tree column and the content
		// frame. The tree and content sources use Main.htmlFileExtension, while header.html is
		// named with a fixed extension.
		String frameSet =
			"<html>\n"
				+ "<head>\n"
				+ "<title>Frame-Anordnung</title>\n"
				+ "</head>\n"
				+ "<frameset rows=\"100,*\">\n"
				+ "  <frame name=\"header\" src=\"header.html\">\n"
				+ "  <frameset cols=\"200,*\">\n"
				+ "    <frame name=\"treeframe\" src=\"folderTreeLeftFrame."
				+ Main.htmlFileExtension
				+ "\">\n"
				+ "    <frame name=\"content\" src=\"view."
				+ Main.htmlFileExtension
				+ "\">\n"
				+ "  </frameset>\n"
				+ "</frameset>\n"
				+ "<noframes>\n"
				+ "Ihr Browser unterst&uuml;tzt keine Frames!\n"
				+ "</noframes>\n"
				+ "</html>";
		// Written as index.<ext> in rootDir, which is the file hierPublish opens at the end.
		String file =
			filePath
				+ File.separator
				+ "index."
				+ Main.htmlFileExtension;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(frameSet.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.error("", e);
		}
	}

	/******************************************************************************/
	private void makeDir(String dir) {
		try {
			File newDir = new File(dir);
			newDir.mkdir();
		} catch (Exception ex) {
			Log.error("", ex);
		}
	}

	/******************************************************************************/
	private void testLayout(){
		// Prefers the selected script item, wrapped in a new Script. Otherwise it uses the
		// clipboard script when the clipboard module is itself a script. The editor opens only for
		// a non-empty result.
		InfoModule currentIM = null;
		Script script = null;
		ModuleClipboard cb = ModuleClipboard.getInstance();
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		if (selectedScriptItem != null && selectedScriptItem.isScript()) {
			currentIM =
				selectedScriptItem.getModule();
			script =
				new Script(currentIM);
		} else if (cb.getModule().isScript()) {
			script = cb.getScript();
		}
		if (script != null) {
			if (!script.isEmpty()) {
				new ScriptLayoutEditor(script);
			}
		}

	}
	
	
	/******************************************************************************/
	private void testNewLayoutEditor(){
		// Same script selection as testLayout, and the same editor is opened.
		InfoModule currentIM = null;
		Script script = null;
		ModuleClipboard cb = ModuleClipboard.getInstance();
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		if (selectedScriptItem != null && selectedScriptItem.isScript()) {
			currentIM =
				selectedScriptItem.getModule();
			script =
				new Script(currentIM);
		} else if (cb.getModule().isScript()) {
			script = cb.getScript();
		}
		if (script != null) {
			if (!script.isEmpty()) {
				new ScriptLayoutEditor(script);
			}
		}

	}
	private void testBranch() {

		ModuleClipboard cb = ModuleClipboard.getInstance();
		InfoModule im = cb.getModule();
			// Renders the clipboard module with the "brsearch2" layout into tempDir/test.html,
			// wrapped in a minimal HTML page, and logs the result. IOException is only logged.
			HTMLFactory fac = new HTMLFactory();
			fac.setModuleKey(im.getKey());
			fac.setLayout("brsearch2");
			String html = "";
	
			String fn =
				Main.tempDir + File.separator + "test.html";
			File file = new File(fn);
	
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fac.setLayout("brsearch2");
				html = fac.getHTML(true,"picBrowser","docBrowser");
				html =
					"<HTML>\n<HEAD>\n<TITLE></TITLE>\n</HEAD>\n<BODY>\n"
						+ html
						+ "</body></html>";
				fos.write(html.getBytes());
				fos.flush();
				Log.message(html);
				fos.close();
			} catch (IOException e) {
				Log.error("", e);
			}
	
	}

/******************************************************************************/
	private void testNews() {

		ModuleClipboard cb = ModuleClipboard.getInstance();
		InfoModule im = cb.getModule();
			// Renders the clipboard module with the "news1" layout and writes it wrapped in a
			// minimal page to tempDir/test.html, then logs the HTML.
			HTMLFactory htmlFac = new HTMLFactory();
			htmlFac.setModuleKey(im.getKey());
			htmlFac.setLayout("news1");
			String html = htmlFac.getHTML(true,
					"picbrowser",
					"docbrowser");
			String fn =
				Main.tempDir + File.separator + "test.html";
			Vector c = htmlFac.getContent();
			File file = new File(fn);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				html =
					"<HTML>\n<HEAD>\n<TITLE></TITLE>\n</HEAD>\n<BODY>\n"
						+ html
						+ "</body></html>";
				fos.write(html.getBytes());
				for(int p=0; p < c.size() ; p++){
					DataContainer data = (DataContainer)c.elementAt(p);
					if (data != null){
						String str = "name: " + data.getName() + "\n";
					}
				}

				fos.flush();
				Log.message(html);
				fos.close();
			} catch (IOException e) {
				Log.error("", e);
			}

	}
	
	
	
	/******************************************************************************/
	public void litLinksLoad() {
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		Vector tokens = null;
		String homeDir = System.getProperty("user.dir");
		String fn =
			homeDir
				+ File.separator
				+ "config"
				+ File.separator
				+ "literature.csv";
		Hashtable englishLits = new Hashtable();
		Hashtable germanLits = new Hashtable();

		// alle Literaturen in eine Hashtable für die Zuordnung laden
		Vector searchExpressions = new Vector();
		// One search expression with attribute 1 and the infobit type named "LI".
		SearchExpression expr = new SearchExpression();
		expr.attribute = 1;
		expr.value = database.getInfTypeByName("LI");
		searchExpressions.add(expr);
		ProgressDialog d =
			new ProgressDialog(
				MainFrame.getInstance(),
				"database searching...");
		Vector allLiteraturesIMs =
			database.searchModules(
				searchExpressions,
				true,
				false);
		// Each literature module is sorted by language: "EN" goes to the English map, and every
		// other language goes to the German map. A shortcut seen twice keeps the last module
		// found.
		for (int en = 0; en < allLiteraturesIMs.size(); en++) {
			InfoModule im = (InfoModule) allLiteraturesIMs.elementAt(en);
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			Literature lit = new Literature(im);
			String kurzel = lit.getShortcut();
			(im.getLanguage().getName().equals("EN") ? englishLits : germanLits).put(kurzel, im.getKey().getShortKeyString());
			Log.message("loaded: " + kurzel);
		}
		d.dispose();

		// liest die Literaturdaten aus der CSV-Datei und erzeugt entsprechende InfoModule
		ProgressDialog d2 =
			new ProgressDialog(
				MainFrame.getInstance(),
				"reading file...");
		try {
			// A missing file logs FileNotFoundException and skips the import, but importGlossar
			// still runs with the maps built so far.
			BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector allLines = new Vector();
			int z = 0;
			try {
				while ((line = file.readLine()) != null) {
					Log.message("parsing line: ");
					Log.message(line);
					try { // parse it into tokens using ";" as a separator
						// Splits on ";" with '"' as the quote character, so a quoted field may
						// contain semicolons.
						tokens =
							CSVTokenizer.tokenize(
								new StringBuffer(line),
								";",
								"\"");
	
					} catch (Exception ex) {
						Log.error("", ex);
					}
	
					String kurzel = "";
					String quelleDeutsch = "";
					String jahr = "";
					String titelDeutsch = "";
					String titelEng = "";
	
					// Columns by position: shortcut, source, year, German title, English title.
					// Missing columns stay "", and anything after the fifth column is ignored.
					for (int i = 0; i < 6 && i < tokens.size(); i++) {
						if (i == 0) {
							kurzel = ((String) tokens.elementAt(i)).trim();
						}
						if (i == 1) {
							quelleDeutsch =
								((String) tokens.elementAt(i)).trim();
						}
						if (i == 2) {
							jahr = ((String) tokens.elementAt(i)).trim();
						}
						if (i == 3) {
							titelDeutsch =
								((String) tokens.elementAt(i)).trim();
						}
						if (i == 4) {
							titelEng = ((String) tokens.elementAt(i)).trim();
						}
					}
					Log.message(
						""
							+ z
							+ ".: "
							+ kurzel
							+ jahr
							+ quelleDeutsch
							+ titelDeutsch
							+ titelEng);
	
					// InfoModule für die deutsche Version erstellen
					String inhaltGer =
						quelleDeutsch
							+ ": "
							+ titelDeutsch
							+ " ("
							+ jahr
							+ ")";
	
					Literature litGer =
						new Literature(kurzel, kurzel, inhaltGer);
					InfoModule imGer = litGer.convert("DE");
	
					// alles updaten
					imGer.putContentIntoDB(false);

					Log.message(
						""
							+ imGer.getKey().getShortKeyString());
					Log.message(
						"--------------"
							+ imGer
								.getKey()
								.getShortKeyString()
							+ "------------------");
					Log.message("Description: " + kurzel);
					Log.message("Name: " + kurzel);
					Log.message("Inhalt: " + inhaltGer);
					Log.message(
						"---------------------------------------------------------------");
	
					// für spätere Zuordnung speichern
					germanLits.put(kurzel, imGer.getKey().getShortKeyString());
	
					// InfoModule für die englische Version erstellen
					String empty = "";
					// The English content uses the same German source column, with only the title
					// taken from the English column.
					String inhaltEng =
						quelleDeutsch
							+ ": "
							+ titelEng
							+ " ("
							+ jahr
							+ ")";
	
					Literature litEng =
						new Literature(kurzel, kurzel, inhaltEng);
					InfoModule imEng = litEng.convert("EN");
	
					imEng.putContentIntoDB(false);
					Log.message(
						""
							+ imEng.getKey().getShortKeyString());
					Log.message(
						"--------------"
							+ imEng
								.getKey()
								.getShortKeyString()
							+ "------------------");
					Log.message("Description: " + kurzel);
					Log.message("Name: " + kurzel);
	
					Log.message("Inhalt: " + inhaltEng);
					Log.message(
						"---------------------------------------------------------------");
					// für spätere Zuordnung speichern
					englishLits.put(kurzel, imEng.getKey().getShortKeyString());
	
					// Module zu Lingopack machen und diesen in die DB schicken
					createLingoPack(
						imGer.getKey(),
						imEng.getKey(),
						false,
						kurzel);
					z++;
				}
				file.close();
			} catch (IOException ex) {
				Log.error("", ex);
			}
		} catch (FileNotFoundException e) {
			Log.error("", e);
		}
		d2.dispose();
		// Runs after the import, so glossary sources can refer both to literature already in the
		// database and to literature just created.
		importGlossar(englishLits, germanLits);

	}
	
	/******************************************************************************/
	private void importGlossar(Hashtable englishHt, Hashtable germanHt) {
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		
		// Reads config/glossary.csv. Every line yields a German glossary module; an English one
		// and a lingo pack linking the two are added only when the English term is not blank. Any
		// exception ends the whole import after logging.
		Log.message("parsing csv");
		Vector tokens = null;
		String homeDir = System.getProperty("user.dir");
		String fn =
			homeDir
				+ File.separator
				+ "config"
				+ File.separator
				+ "glossary.csv";
				
		ProgressDialog d2 =
			new ProgressDialog(
				MainFrame.getInstance(),
				"reading file...");
				
		try {
			BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector allLines = new Vector();
			int z = 0;
			while ((line = file.readLine()) != null) {
				Log.message(" parsing line: ");
				Log.message(line);
				Log.message("-----------------------------------");
				try { // parse it into tokens using ";" as a separator
					tokens =
						CSVTokenizer.tokenize(
							new StringBuffer(line),
							";",
							"\"");
				} catch (Exception ex) {
					Log.error("", ex);
				}
				// Logs every token before the fields are picked out.
				for (int za = 0 ; za < tokens.size(); za++){
					String s = (String)tokens.elementAt(za);
					Log.message("token: " + s);
				}
				
				// Columns: German term, German synonym, German definition, English term, English
				// synonym, English definition, source, year, literature shortcut, remark. Every
				// column after the first is optional and defaults to "".
				String deutsch = ((String)tokens.elementAt(0)).trim();
				String deutschSynonym = "";
				String deutschDef = "";
				String english = "";
				String englishSynonym = "";
				String englishDef = "";
				String quelle = "";
				String jahr = "";
				String kurzel = "";
				String bemerkung = "";
				if (tokens.size() > 1){
					deutschSynonym = ((String)tokens.elementAt(1)).trim();
				}
				if (tokens.size() > 2){
					deutschDef = ((String)tokens.elementAt(2)).trim();
				}
				if (tokens.size() > 3){
					english = ((String)tokens.elementAt(3)).trim();
				}
				if (tokens.size() > 4){
					englishSynonym = ((String)tokens.elementAt(4)).trim();
				}
				if (tokens.size() > 5){
					englishDef = ((String)tokens.elementAt(5)).trim();
				}
				if (tokens.size() > 6){
					quelle = ((String)tokens.elementAt(6)).trim();
				}
				if (tokens.size() > 7){
					jahr = ((String)tokens.elementAt(7)).trim();
				}
				if (tokens.size() > 8){
					kurzel = ((String)tokens.elementAt(8)).trim();
				}
				if (tokens.size() > 9){
					bemerkung = ((String)tokens.elementAt(9)).trim();
				}
				
				
				// Content dazubauen
				String descriptionDeutsch = "Definition " + deutsch;
				
				// Description is "Definition <term>" when a definition exists and "Glossar <term>"
				// otherwise.
				if (deutschDef.trim().length() == 0){
					descriptionDeutsch = "Glossar " + deutsch;
				}
				// Content rule: for term "Riss" with definition "Spalt", this gives <TERM
				// id="Riss">Riss</TERM>: Spalt<br> and a newline. The ": " is omitted without a
				// definition; remark, synonym and SOURCE link follow only when present.
				String termTag = "<TERM id=\"" + deutsch + "\">" + deutsch + "</TERM>";
				String content = termTag;
				if (deutschDef.trim().length() > 0){
							content += ": ";
				}
				content += deutschDef + "<br>\n";
				if (bemerkung.trim().length() > 0){
					content += "Bemerkung: " + bemerkung + "<br>";
				}	
				if (deutschSynonym.trim().length() > 0){
					content += "(Synonym: " + deutschSynonym +")";
				}
				String source = "";
				// The SOURCE anchor takes the German literature module's short key as its id and
				// the source column as its text. It is added only if the shortcut is known.
				String litId = (String)germanHt.get(kurzel);
				if (litId != null){
					Log.message("litId: " + litId);
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}	
				Log.message("---------------------------------------");
				Log.message(" Content: '" + content + "'");
				Log.message("------------------------------------------");
				// The German module is always created, even when every other column is empty.
				ModuleKey keyGer = createInfoModule(descriptionDeutsch, content, "DE", deutsch);
				
				boolean engIsEmpty = false;
				if (english.trim().length() == 0){
					engIsEmpty = true;
				}
				// "Definition (empty)" is kept only when the term is blank but an English
				// definition exists. A blank definition gives "Glossar " plus the term in every
				// case.
				String descriptionEnglish = "Definition " + english;
				if (engIsEmpty){
					descriptionEnglish = "Definition (empty)";
				}	
				if (englishDef.trim().length() == 0){
					descriptionEnglish = "Glossar " + english;
				}
				
				termTag = "<TERM id=\"" + english + "\">" + english + "</TERM>";
				content = termTag;
				if (englishDef.trim().length() > 0){
							content += ": ";
				}
				
				// The English content is built like the German one but without the remark.
				content += englishDef + "<br>\n";
				
				if (englishSynonym.trim().length() > 0){
					content += "(Synonym: " + englishSynonym +")";
				}
				// When the shortcut has no English literature, a placeholder literature module is
				// created and cached in the map, so later lines with the same shortcut reuse it.
				// This happens before the blank-term check below.
				source = "";
				litId = (String)englishHt.get(kurzel);
				if (litId != null){
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}else{
					litId = createLit(kurzel);
					englishHt.put(kurzel,litId);
					Log.message("litId: " + litId);
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}	
				Log.message("---------------------------------------");
				Log.message(" Content: '" + content + "'");
				Log.message("------------------------------------------");
				// A blank English term means no English module and no lingo pack. true selects the
				// glossary attribute for the pack.
				if (!engIsEmpty){
					ModuleKey keyEng = createInfoModule(descriptionEnglish, content, "EN", english);
					createLingoPack(keyGer,keyEng, true, "");
				}
			}
			
			file.close();
		} catch (Exception exception) {
				Log.error("", exception);
		}
		d2.dispose();
	}
	/******************************************************************************/

	private String createLit(String quelle){
		
		// Placeholder English literature: the shortcut serves as both names and the content is
		// "(empty)". Its short key is returned for the SOURCE link.
		Literature litEng = new Literature(quelle, quelle, "(empty)");
		InfoModule imEng = litEng.convert("EN");
		imEng.putContentIntoDB(false);
		return imEng.getKey().getShortKeyString();
	}
	
	/******************************************************************************/
	private ModuleKey createInfoModule(String description, String content, String lang, String name){
		
		// Creates a module of infobit type "TH" in the given language with the given content,
		// description and name, stores it, and then classifies it with the glossary attribute.
		InfoModuleDB db = InfoModuleDB.getConnection();
		RecordInfobitType rtype = db.getInfTypeByName("TH");
		RecordLanguage language = db.getLanguageByName(lang);
		ModuleKey key = new ModuleKey(language, rtype);
		InfoModule im = new InfoModule(key);
		im.setContent(content);
		im.getKey().getRecordStringKey().setDescription(description);
		im.getKey().getRecordStringKey().setName(name);
		im.putContentIntoDB(false);
		
		// attributs in db reinschreiben
		Vector clsTypes = db.getCategories();
		int clsType = 0;
		// Finds the category named "Used for". If several match, the last one wins; if none match,
		// clsType stays 0.
		for (int i = 0; i < clsTypes.size(); i++){
			RecordAttribute att = (RecordAttribute)clsTypes.elementAt(i);
			if (att.getName().equals("Used for")){
				clsType = att.getId();
			}
		}
		
		Vector a = new Vector();
		a.add(db.getGlossaryAttr());
		db.updateClassification(im,clsType,a);
		return key;
	}

	/******************************************************************************/
	private void createLingoPack(ModuleKey d, ModuleKey e, boolean glos_lit, String kurzel) {
		
		InfoModuleDB db = InfoModuleDB.getConnection();
		
		// The pack's module is built in German, named after the shortcut and stored with its
		// expose. Then the German key and then the English key are added, and the pack is written.
		// The glossary import passes "" for the shortcut.
		LingoPack lp = new LingoPack();
		InfoModule imLP = lp.toInfoModule("DE");
		imLP.getKey().setInfobitName(kurzel);
		imLP.getKey().getRecordStringKey().setDescription(kurzel);
		imLP.setModuleName(kurzel);
		imLP.putContentIntoDB(false);
		imLP.updateExposeIntoDB();
		Log.message(imLP.getKey().getShortKeyString());
		lp.addInfoModule(d);
		lp.addInfoModule(e);
		db.updateLingoPack(lp);

		// attributs in db reinschreiben
		Vector clsTypes = db.getCategories();
		int clsType = 0;
		for (int i = 0; i < clsTypes.size(); i++){
			RecordAttribute att = (RecordAttribute)clsTypes.elementAt(i);
			if (att.getName().equals("Used for")){
				clsType = att.getId();
			}
		}
		
		// The glos_lit flag picks the classification value: glossary attribute when true,
		// literature attribute when false.
		Vector a = new Vector();
		if (glos_lit){
			a.add(db.getGlossaryAttr());
		}else{
			a.add(db.getLiteratureAttr());
		}
		db.updateClassification(imLP,clsType,a);
	}
	/******************************************************************************/
	
	private void convertPictureBundles() {
		
		// aktuelles Skript holen
		Script script = cb.getScript();
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		// Standard-Sprache
		String language = Main.user.getDefaultLanguage();

		// Each picture item of the clipboard script is replaced at the same index by a new bundle
		// that contains it at position 1. The list size never changes, so the index stays valid.
		// The script is written once after the loop.
		for (int i = 0; i < script.size(); i++) {

			ScriptItem item = (ScriptItem) script.elementAt(i);
			if (item.isPicture()) {

				InfoModule pic = item.getModule();
				pic.getExposeFromDB();
				pic.getOnlyContentFromDB();
				pic.getExposeAtrFromDB();

				Log.message(" - " + pic.getKey().getShortKeyString());

				// The new bundle module uses the user's default language and takes over the
				// picture's metadata. It is stored before the picture is added and the bundle is
				// written.
				PictureBundle pb = new PictureBundle();
				InfoModule im = pb.toInfoModule(language);
				// überträgt die Metadaten (studyfield etc) in das neue InfoModule
				im.copyMetaData(pic);
				im.putContentIntoDB(false);
				im.updateExposeIntoDB();

				// Bild in das PictureBundle hinzufügen
				pb.addPicture(pic.getKey(), 1);
				database.updatePictureBundle(pb);

				ScriptItem bundleItem = new ScriptItem(im.getKey());
				script.setElementAt(bundleItem, i);
			}
		}
		database.updateScript(script);

	}

	/**
	 * Same replacement as convertPictureBundles, applied to every module of infobit type "SC".
	 * Each script is rebuilt from a fresh InfoModule for its key and written after its own loop.
	 */
	private void convertAllPictureBundles() {
		
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		// alle Skripte laden
		Vector searchExpressions = new Vector();
		SearchExpression ex = new SearchExpression();
		ex.attribute = 1;
		ex.value = database.getInfTypeByName("SC");
		searchExpressions.add(ex);
		
		String language = Main.user.getDefaultLanguage();
		Vector allScripts = database.searchModules(searchExpressions, true, false);
		Enumeration en = allScripts.elements();
		while (en.hasMoreElements()) {
			InfoModule newIM = new InfoModule(((InfoModule) en.nextElement()).getKey());
			Log.message(newIM.getKey().getShortKeyString() + (new Date()).toString());
			Script script = new Script(newIM);
			for (int i = 0; i < script.size(); i++) {

				ScriptItem item = (ScriptItem) script.elementAt(i);
				if (item.isPicture()) {

					InfoModule pic = item.getModule();
					pic.getExposeFromDB();
					pic.getOnlyContentFromDB();
					pic.getExposeAtrFromDB();

					Log.message(" - " + pic.getKey().getShortKeyString());

					PictureBundle pb = new PictureBundle();
					InfoModule im = pb.toInfoModule(language);
					// überträgt die Metadaten (studyfield etc) in das neue InfoModule
					im.copyMetaData(pic);
					im.putContentIntoDB(false);
					im.updateExposeIntoDB();

					// Bild in das PictureBundle hinzufügen
					pb.addPicture(pic.getKey(), 1);
					database.updatePictureBundle(pb);

					ScriptItem bundleItem = new ScriptItem(im.getKey());
					script.setElementAt(bundleItem, i);
				}
			}
			database.updateScript(script);
		}

	}
	private void convertGlossary() {
		
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		// alle Glossarbegriffe laden
		Vector searchExpressions = new Vector();
		SearchExpression ex = new SearchExpression();
		ex.attribute = 1;
		ex.value = database.getInfTypeByName("TH");
		searchExpressions.add(ex);

		ex = new SearchExpression();
		ex.attribute = 14;
		Vector allAttr = new Vector();
		allAttr.add( database.getGlossaryAttr());
		ex.value = allAttr ;
		searchExpressions.add(ex);
		database.searchModules(searchExpressions, true, false);
	}

	/******************************************************************************/
	private void back() {

		// getBackScript is called only for its effect on the clipboard. The back button is
		// disabled when the stack is empty afterwards, and the script is then decoded from the
		// clipboard's current module.
		cb.getBackScript();
		if (cb.isScriptStackEmpty()) {
			ScriptEditor.getInstance().setBackButtonSetEnabled(false);
		}
		cb.setScript(Script.convertFromBytes(cb.getModule()));
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	private void reset() {

		// Clears the three info panels and the result list, then the clipboard. The change event
		// is fired before the preselections are removed.
		InnerPanel innerPanel = InnerPanel.getInstance();
		innerPanel.clear();
		CatchwordsPanel.getInstance().clear();
		UsingPanel.getInstance().clear();

		ModuleList moduleList = ModuleList.getInstance();
		moduleList.setList(new Vector());

		cb.clear();
		ModuleChangeDelegate.fireModuleHasChanged();
		
		PreSelModuleList.getInstance().removeAllItems();
		cb.clearPreselections();

	}
	
	private void gotoScript() {

		// Takes the entry picked in the recent-scripts list; no pick means no action. Script and
		// module are set before the change event, and selections are cleared after it.
		InfoModule im = (InfoModule)LastScripts.getInstance().getSelectedItem();
		if (im != null){
			Script script = Script.convertFromBytes(im);
			cb.setScript(script);
			cb.setModule(im);
			ModuleChangeDelegate.fireModuleHasChanged();
			ScriptEditor.getInstance().clearSelections();
			PreSelModuleList.getInstance().clearSelection();	
		}
	}

	/******************************************************************************/
	private void fullTextSearching() {

		// The dialog's text and OK state are read right after it is constructed. The full-text
		// expression, with attribute 12 and the trimmed text, is added to the inner panel's search
		// fields.
		FullTextSearchingDialog textDialog = new FullTextSearchingDialog();
		InnerPanel innerPanel = InnerPanel.getInstance();
		Vector searchV = new Vector();
		searchV = innerPanel.getSearchFields(searchV);

		String searchString = textDialog.getText().trim();
		SearchExpression ex = new SearchExpression();
		ex.value = searchString;
		ex.attribute = 12;
		searchV.addElement(ex);

		if (textDialog.isOKPressed()) {
			// Searches only after OK and with at least two characters: "a" is ignored and "ab" is
			// searched.
			if (searchString.length() > 1) {
				ResultListTabbedPane rltp = ResultListTabbedPane.getInstance();
				ProgressDialog d =
					new ProgressDialog(
						rltp,
						"database searching...");
						
				InfoModuleDB db = InfoModuleDB.getConnection();
				Log.message("fulltextsearching");
				Vector result =
					db.searchModules(
						searchV,
						ResultListTabbedPane.getInstance().newSearch(),
						false);
				// The connection is closed right after the search, and the result is shown in the
				// module list.
				db.close();
				ModuleList.getInstance().setList(result);
				d.dispose();
			}
		}
	}

	/******************************************************************************/

	private void contentLoad() {

		// Works only on the selected script item, never on the clipboard module, and not on
		// picture bundles.
		InfoModule currentIM = null;
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		if (selectedScriptItem != null) {

			currentIM = selectedScriptItem.getModule();
		}
		if ((currentIM != null) && (!currentIM.isPicBundle())) {
			InfoModuleDB db = InfoModuleDB.getConnection();

			db.getBlob(currentIM);
			ModuleKey key = currentIM.getKey();
			String keyString = key.getKeyString();

			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("New Content for " + keyString);
			chooser.setCurrentDirectory(new File(Main.workingDir));
			chooser.setMultiSelectionEnabled(false);
			chooser.removeChoosableFileFilter(chooser.getFileFilter());

			// The file filter follows the module type: text filter for text and script modules,
			// image filter for pictures, animation filter for animations. Other types get no
			// filter after the default is removed. The non-short-circuit | evaluates both tests.
			if (currentIM.isText() | currentIM.isScript()) {
				chooser.addChoosableFileFilter(new TextFileFilter());
			} else if (currentIM.isPicture()) {
				chooser.addChoosableFileFilter(new ImageFileFilter());
			} else if (currentIM.isAnimation()) {
				chooser.addChoosableFileFilter(new AnimationFileFilter());
			}

			int returnVal = chooser.showOpenDialog(mainFrame);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				int answer =
					JOptionPane.showConfirmDialog(
						MainFrame.getInstance(),
						"replace the the old content of " + keyString + " ?");
				// The content is replaced only after the user confirms with Yes.
				if (answer == JOptionPane.YES_OPTION) {
					replaceContent(currentIM, chooser.getSelectedFile());

				}
			}
		}

	}

	/******************************************************************************/

	public void editlingo() {

		InfoModule currentIM = null;

		// The selected item wins when it is a lingo pack. Otherwise the clipboard module is used
		// if it is one.
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		if (selectedScriptItem != null && selectedScriptItem.isLingoPack()) {
			currentIM = selectedScriptItem.getModule();
		} else if (cb.getModule().isLingoPack()) {
			currentIM = cb.getModule();
		}

		if (currentIM != null) {
			if (currentIM.isLingoPack()) {

				LingoPack lp = new LingoPack(currentIM);
				new EditLingoPack(lp);
			}
		}

	}

	/******************************************************************************/

	public void editPicPack() {

		// Same selection rule as editlingo but for pic packs, with log lines marking each step.
		InfoModule currentIM = null;
		Log.message("editPicPack");
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		Log.message("editPicPack");
		if (selectedScriptItem != null && selectedScriptItem.isPicPack()) {
			currentIM = selectedScriptItem.getModule();
		} else if (cb.getModule().isPicPack()) {
			currentIM = cb.getModule();
		}
		Log.message("editPicPack");
		if (currentIM == null) {
			Log.message("PicPack is null");
		}
		if (currentIM != null) {
			if (currentIM.isPicPack() == false) {
				Log.message("is not a PicPack");
			}
		}

		if (currentIM != null) {
			if (currentIM.isPicPack()) {
				Log.message("editPicPack");
				PicPack lp = new PicPack(currentIM);
				Log.message("editPicPackLLLLLLL");
				new EditPicPack(lp);
			}
		}

	}
	
	/******************************************************************************/

	public void editBundle() {

		InfoModule currentIM = null;

		// Same selection rule for picture bundles. The editor gets both the bundle and its module.
		ScriptItem selectedScriptItem = cb.getSelectedScriptItem();
		if (selectedScriptItem != null && selectedScriptItem.isPicBundle()) {
			currentIM = selectedScriptItem.getModule();
		} else if (cb.getModule().isPicBundle()) {
			currentIM = cb.getModule();
		}

		if (currentIM != null) {
			if (currentIM.isPicBundle()) {
				PictureBundle pb = new PictureBundle(currentIM);
				new EditPictureBundle(pb, currentIM);
			}
		}

	}

	/******************************************************************************/
	private void setSearchMode() {

		MainToolBar toolBar = MainToolBar.getInstance();
		MainFrameMenuBar menuBar = MainFrameMenuBar.getInstance();

		// The new value is pushed to the toolbar and menu bar before the panels are changed.
		searchMode = !searchMode;

		toolBar.setSearchMode(searchMode);
		menuBar.setSearchMode(searchMode);

		if (searchMode) {
			// Module and script are set aside and the clipboard emptied, so the preview and panels
			// redraw empty. Both are then put back, so entering search mode does not lose the
			// user's current module.
			InfoModule tempIM = cb.getModule();
			cb.setModule(null);

			Script tempScript = cb.getScript();
			cb.setScript(new Script());

			PreviewPanel.getInstance().moduleChanged();

			InnerPanel innerPanel = InnerPanel.getInstance();
			innerPanel.clear();

			UsingPanel usingPanel = UsingPanel.getInstance();
			usingPanel.clear();

			CatchwordsPanel catchPanel = CatchwordsPanel.getInstance();
			catchPanel.setSearchMode(true);

			cb.setModule(tempIM);
			cb.setScript(tempScript);

			// Search mode locks the editor and the module info panel. Leaving it unlocks both, and
			// the change event refills the panels from the clipboard.
			EditorPane.getInstance().lock(true);
			ModuleInfoPanel.getInstance().searchLock(true);

		} else {
			CatchwordsPanel catchPanel = CatchwordsPanel.getInstance();
			catchPanel.setSearchMode(false);
			EditorPane.getInstance().lock(false);
			ModuleInfoPanel.getInstance().searchLock(false);
			ModuleChangeDelegate.fireModuleHasChanged();
		}
	}

	/******************************************************************************/

	private void searching() {

		ResultListTabbedPane rltp = ResultListTabbedPane.getInstance();
		ModuleClipboard mc = ModuleClipboard.getInstance();

		// Search fields are collected in a fixed order: inner panel, then using panel, then
		// catchwords panel.
		Vector searchValues = new Vector();
		InnerPanel innerPanel = InnerPanel.getInstance();
		searchValues = innerPanel.getSearchFields(searchValues);

		UsingPanel usingPanel = UsingPanel.getInstance();
		searchValues = usingPanel.getSearchFields(searchValues);

		CatchwordsPanel catchPanel = CatchwordsPanel.getInstance();
		searchValues = catchPanel.getSearchFields(searchValues);

		ProgressDialog d =
			new ProgressDialog(
				MainFrame.getInstance(),
				"database searching...");
				
		InfoModuleDB db = InfoModuleDB.getConnection();
		// Unlike the full-text search, the third argument here is true. The values are kept in the
		// clipboard as the last search.
		Vector result =
			db.searchModules(
				searchValues,
				ResultListTabbedPane.getInstance().newSearch(),
				true);

		ModuleList.getInstance().setList(result);
		mc.setLastSearchValues(searchValues);
		d.dispose();

	}

	/******************************************************************************/

	private void clearForm() {

		// Uses the same set-aside trick as search mode: the panels are cleared while the clipboard
		// is empty, and the module and script are then restored.
		InfoModule tempIM = cb.getModule();
		Script tempScript = cb.getScript();
		cb.setModule(null);
		cb.setScript(new Script());
		PreviewPanel.getInstance().moduleChanged();

		InnerPanel innerPanel = InnerPanel.getInstance();
		innerPanel.clear();

		UsingPanel usingPanel = UsingPanel.getInstance();
		usingPanel.clear();

		CatchwordsPanel catchPanel = CatchwordsPanel.getInstance();
		catchPanel.clear();

		cb.setModule(tempIM);
		cb.setScript(tempScript);

	}

	/******************************************************************************/
	private void testlayoutpublishing() {

		Script script = cb.getScript();
		// If no layout is stored for the script, one is built from the script itself. Key and name
		// are then set on it before it is used.
		Layout layout =
			InfoModuleDB.getConnection().getLayout(
				script.getModuleKey());
		if (layout == null) {
			Log.message("layout null: " + script.getModuleKey());
			layout = script.createLayout();
		}
		layout.setModuleKey(script.getModuleKey());
		layout.setModuleName(script.getName());

		// Output goes to webDir plus the layout's file name. The dialog supplies top level, first
		// chapter number and picture number format, and thumbnails are switched on.
		if (layout != null && !layout.isEmpty()) {
			String scriptName = layout.getFileName();
			File newDir =
				new File(
					Main.webDir + File.separator + scriptName);
			newDir.mkdir();

			FileUtils.copyAllFiles(
				Main.webUtilFiles,
				Main.webDir + File.separator + scriptName);

			PublishingDialog dialog = new PublishingDialog();
			int topLevel = dialog.getTopLevel();
			int firstChapterNumber = dialog.getNumber();
			String pictureNumberingFormat = dialog.getFormat();

			ProgressDialog d =
				new ProgressDialog(
					MainFrame.getInstance(),
					"creating publish version");
			WebFile webFile = new WebFile(layout, "");
			webFile.setDirectory(scriptName);
			webFile.setTopLevel(topLevel);
			webFile.setFirstChapter(firstChapterNumber);
			webFile.setPicNumberFormat(pictureNumberingFormat);
			webFile.setTemp(false);
			webFile.setThumbnails(true);
			webFile.initLayout();

			d.dispose();
		} else {
			new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
				"no valid script");
		}

	}
	/******************************************************************************/

	private void createPublish() {

		// Writes to webDir plus the script's file name, with the dialog's settings and without
		// thumbnails. generate() does the work while the progress window is shown.
		Script script = cb.getScript();
		if (script != null && !script.isEmpty()) {
			String scriptName = script.getFileName();

			File newDir =
				new File(
					Main.webDir + File.separator + scriptName);

			newDir.mkdir();

			FileUtils.copyAllFiles(
				Main.webUtilFiles,
				Main.webDir + File.separator + scriptName);

			PublishingDialog dialog = new PublishingDialog();
			int firstChapterNumber = dialog.getNumber();
			String pictureNumberingFormat = dialog.getFormat();
			int topLevel = dialog.getTopLevel();
			ProgressDialog d =
				new ProgressDialog(
					MainFrame.getInstance(),
					"creating publish version");

			WebFile webFile = new WebFile(script);
			webFile.setDirectory(scriptName);
			webFile.setFirstChapter(firstChapterNumber);
			webFile.setPicNumberFormat(pictureNumberingFormat);
			webFile.setTemp(false);
			webFile.setThumbnails(false);
			webFile.setTopLevel(topLevel);
			webFile.generate();
			d.dispose();
		} else {
			new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
				"no valid script");
		}
	}

	/******************************************************************************/

	private void createPublishE() {

		Script script = cb.getScript();
		if (script != null && !script.isEmpty()) {
			String scriptName = script.getFileName();

			File newDir =
				new File(
					Main.webDir
						+ File.separator
						+ scriptName
						+ "E");

			newDir.mkdir();

			FileUtils.copyAllFiles(
				Main.webUtilFiles,
				Main.webDir
					+ File.separator
					+ scriptName
					+ "E");

			PublishingDialog dialog = new PublishingDialog();
			int topLevel = dialog.getTopLevel();
			int firstChapterNumber = dialog.getNumber();
			String pictureNumberingFormat = dialog.getFormat();

			ProgressDialog d =
				new ProgressDialog(
					MainFrame.getInstance(),
					"creating publish version");
					
			WebFile webFile = new WebFile(script);
			webFile.setEditorVersion(true);
			webFile.setDirectory(scriptName + "E");
			webFile.setFirstChapter(firstChapterNumber);
			webFile.setTopLevel(topLevel);
			webFile.setPicNumberFormat(pictureNumberingFormat);
			webFile.setTemp(false);
			webFile.setThumbnails(false);
			webFile.generate();
			d.dispose();
		} else {
			new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
				"no valid script");
		}
	}

	/******************************************************************************/

	private void createSlides() {

		Script script = cb.getScript();
		String filename = "";
		if (script != null && !script.isEmpty()) {
			// Both switches are static and are flipped only while the slide set is built. They are
			// restored afterwards so later web publishing is not affected.
			PictureTag.picLinks = false;
			LinkFilter.slideVersion = true;
			FileUtils.copyAllFiles(
				Main.slideUtilFiles,
				Main.slidesDir);

			ProgressDialog d =
				new ProgressDialog(
					MainFrame.getInstance(),
					"creating slide version");
			// The slide set is built in the constructor, and the name of its first file is opened
			// in the preview program.
			SlideSet slides = new SlideSet(script, false, "");
			d.dispose();
			filename = slides.getFirstFilename();
			PictureTag.picLinks = true;
			LinkFilter.slideVersion = false;
		} else {
			new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
				"no valid script");
		}

		try {
			Runtime.getRuntime().exec(new String[] {Main.previewApp, Main.slidesDir + File.separator + filename});
		} catch (Exception ex) {
			new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
				"application-start fails" + ex);
		}
	}

	/******************************************************************************/

	public void testHTMLParser() {
		
		 
	}

	/******************************************************************************/

	/******************************************************************************/

	private void openAndPut() {

		// Allows several files at once, with text and image filters and text selected first.
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(Main.workingDir));
		chooser.setMultiSelectionEnabled(true);
		chooser.removeChoosableFileFilter(chooser.getFileFilter());
		TextFileFilter tff = new TextFileFilter();
		chooser.addChoosableFileFilter(tff);
		chooser.addChoosableFileFilter(new ImageFileFilter());
		chooser.setFileFilter(tff);

		int returnVal = chooser.showOpenDialog(mainFrame);

		if (returnVal == chooser.APPROVE_OPTION) {

			// The clipboard's confirm flag is off for the whole batch and switched back on after
			// the last file. Each file goes through its own Splitter.
			cb.setConfirmFlag(false);
			// kommt bei mehreren selektierten Dateien als Array zurück
			File[] files = chooser.getSelectedFiles();
			for (int i = 0; i < files.length; i++) {

				String filename = files[i].getPath();

				Splitter splitter = new Splitter();
				splitter.openAndPut(filename);

			}

			cb.setConfirmFlag(true);
		}
	}
	/******************************************************************************/

	private void preview() {

		InfoModule im = cb.getModule();
		if (im != null) {
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			im.getExposeAtrFromDB();
			String fn;
			String filename = "index.html";
			if (im.getKey().isScript()) {
				FileUtils.copyAllFiles(
					Main.webUtilFiles,
					Main.tempDir);
				ProgressDialog d =
					new ProgressDialog(
						MainFrame.getInstance(),
						"creating preview version");
				WebFile webFile =
					new WebFile(
						Script.convertFromBytes(
							im));
				webFile.setFirstChapter(1);
				webFile.setPicNumberFormat ("3-69");
				webFile.setTemp(true);
				webFile.setThumbnails(false);
				webFile.generate();
				d.dispose();
			} else {
				try {
					ModuleFile file = new ModuleFile(im, Main.tempDir);
					file.save();
					fn = file.getPath();
				} catch (CommandException ex) {
					Log.error("", ex);
					fn = "";
				}
				
				im.setFilename(fn);
				filename = fn;
			}

			try {
				Runtime.getRuntime().exec(new String[] {Main.previewApp, Main.tempDir + File.separator + filename});
			} catch (Exception ex) {
				new de.zenvidex.oscar.ui.dialogs.Error(
				MainFrame.getInstance(),
					"application-start fails");
			}
		}
	}
	
	private void help() {

		// Opens the help index from Main.docDir in the preview program.
		String filename = Main.docDir + File.separator + "index.html";
		Log.message(filename);
		try {
			Runtime.getRuntime().exec(new String[] {Main.previewApp, filename});
		} catch (Exception ex) {
			new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "application-start fails");
		}
	}





	/**
	 * Sets only the flag. The toolbar, menu bar and panels keep their state until the next toggle,
	 * which starts from this value.
	 */
	public void setSearchMode(boolean b) {

		searchMode = b;
	}

	private void replaceContent(InfoModule module, File contentFile) {
		
		// A null byte array from the file leaves the module unchanged. Otherwise the new content
		// is stored with true, where the import routines pass false.
		ModuleFile fileIn = new ModuleFile(contentFile.getAbsolutePath());
		byte[] newContent = fileIn.getBytes();
		if (newContent == null) return;
		
		module.setContent(newContent);
		Log.message("replaceContent(): module.putContentIntoDB(true);");
		module.putContentIntoDB(true);
		
	}
	
	/**
	 * Saves the clipboard module to the temp directory and stores the file, its current
	 * lastModified value and the save flag in the clipboard. Then it opens the external program
	 * that fits the module type.
	 */
	private void edit() {
		Vector textModules = null;
		ModuleClipboard cb = ModuleClipboard.getInstance();
		InfoModule im = cb.getModule();

		String fn;
		try {
			ModuleFile mf = new ModuleFile(im, Main.tempDir);
			mf.save();
			fn = mf.getPath();
		} catch (CommandException ex) {
			Log.error("", ex);
			// If saving fails, the path is "", and File("").lastModified() returns 0 because no
			// such file exists.
			fn = "";
		}
		
		File editFile = new File(fn);
		im.setFilename(fn);
		Log.message("öööööööööööööööööööööööö path: " + fn);
		cb.setEditFile(editFile);
		cb.setLastModification(editFile.lastModified());

		cb.setSaveEditFile(true);

		ModuleKey mk = im.getKey();
		RecordInfobitType type = mk.getType();

		// Types "TP" and "TX" go to the text program. The others are tested in order: HTML,
		// picture, then script. A script is merged by Bonder into one file, which replaces the
		// edit file in the clipboard and is opened as text.
		if (type.getName().equals("TP")
			|| type.getName().equals("TX")) {
			startTextApp(im.getFilename());
		} else {
			if (mk.isHTML()) {

				startHTMLApp(im.getFilename());

			} else if (mk.isPicture()) {

				startGraphicApp(fn);
			} else if (mk.isScript()) {

				Bonder bondage = new Bonder(Script.convertFromBytes(im));
				bondage.createBondage();

				String filename = bondage.getFilename();
				Log.message("ööööööööööö filename: " + filename);
				File editFile2 = new File(filename);
				cb.setEditFile(editFile2);
				cb.setLastModification(editFile2.lastModified());
				cb.setSaveEditFile(true);
				startTextApp(filename);
			}
		}
	}
	
	private void startGraphicApp(String filename) {

		// Starts the graphic program on the file; failures are only printed.
		try {
			Runtime.getRuntime().exec(new String[] {Main.graphicApp, filename});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startTextApp(String filename) {

		// Starts the text program on the file; failures are only printed.
		try {
			Runtime.getRuntime().exec(new String[] {Main.textApp, filename});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startHTMLApp(String filename) {

		// Starts the HTML program. Unlike the other launchers, a failure is shown in an error
		// dialog.
		try {
			Log.message("öööööööööööööööööööööööö path: " + filename);
			Runtime.getRuntime().exec(new String[] {Main.htmlApp, filename});
		} catch (Exception ex) {
			new de.zenvidex.oscar.ui.dialogs.Error(
			MainFrame.getInstance(),ex.toString());
		}
	}
	
	public void testSchlag(){
		
		// Main keywords on this list are never matched.
		Vector excludeList = new Vector();
		excludeList.add("Anordnung");
		excludeList.add("Anwendung");
		excludeList.add("Arbeiten");
		excludeList.add("Aspekt");
		excludeList.add("Baumaßnahme");
		excludeList.add("Beeinflussung");
		excludeList.add("Begriff");
		excludeList.add("Bereich");
		excludeList.add("Besonderheit");
		excludeList.add("Bild");
		excludeList.add("Darstellung");
		excludeList.add("Durchführung");
		excludeList.add("Einrichtung");
		excludeList.add("Einsatz");
		excludeList.add("Ermittlung");
		excludeList.add("Firma");
		excludeList.add("Gerät");
		excludeList.add("Größe");
		excludeList.add("Grundlage");
		excludeList.add("Kombination");
		excludeList.add("Konsequenz");
		excludeList.add("Konstruktion");
		excludeList.add("Kurzbeschreibung");
		excludeList.add("Maßnahme");
		excludeList.add("Methode");
		excludeList.add("Reduzierung");
		excludeList.add("Regel");
		excludeList.add("Stein");
		excludeList.add("Stoff");
		excludeList.add("System");
		excludeList.add("Tabelle");
		excludeList.add("Übersicht");
		excludeList.add("Variante");
		excludeList.add("Veränderung");
		excludeList.add("Verfahren");
		excludeList.add("Verhinderung");
		excludeList.add("Vermeidung");
		excludeList.add("Verwendung");
		excludeList.add("Vorgang");
		excludeList.add("Zeitraum");
		excludeList.add("Zusammenhang");
		excludeList.add("Zweck");
		
		InfoModuleDB db = InfoModuleDB.getConnection();
		
		Vector keywords = db.getMainKeywords();
		Vector searchList = new Vector();
		// Main keywords with a blank name or on the exclude list are skipped. The rest are tried
		// against every text.
		for (int ii = 0; ii < keywords.size() ; ii++){
			RecordAttribute rec = (RecordAttribute)keywords.elementAt(ii); 
			if (rec.getName().trim().length() > 0){
				boolean exclude = false;
				for (int iii = 0; iii < excludeList.size(); iii++){
					String excludeWord = (String)excludeList.elementAt(iii); 
					if (rec.getName().equals(excludeWord)){
						exclude = true;
					}
				}
				if (! exclude){
					Log.message(" wird in die suchliste eingetragen");
					searchList.add(rec);
				}else{
					Log.message(" wird ausgeschlossen");
				}
			}
		}
		
		Vector allTexts = InfoModuleDB.getConnection().getAllTexts();
		int zaehler = 0;
		Log.message((new Date()).toString());
		for(int i = 0; i < allTexts.size(); i++){
			InfoModule im = (InfoModule)allTexts.elementAt(i);
			Log.message((new Date()).toString() + im.getKey().getShortKeyString());
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			String test = im.getContentAsString();
				
			Hashtable catchWords = new Hashtable();
			// Splits on brackets, punctuation, quotes and spaces. Tabs and line breaks are not
			// delimiters, which is why each token is trimmed. Only tokens longer than two
			// characters are compared.
			StringTokenizer st = new StringTokenizer(test, ")(][= ,.<>-:;/\"!");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				if (token.length() > 2){
					Log.message(token);
					for (int ii = 0; ii < searchList.size() ; ii++){
						RecordAttribute rec = (RecordAttribute)searchList.elementAt(ii); 
						String stichwort = rec.getName();
						// A keyword matches itself or itself plus one of eight suffixes,
						// case-sensitive. "Riss" matches "Risse", "Rissen", "Risses" and "Rissn",
						// but not "risse".
						String stichwortE = stichwort + "e";
						String stichwortEN = stichwort + "en";
						String stichwortES = stichwort + "es";
						String stichwortER = stichwort + "er";
						String stichwortS = stichwort + "s";
						String stichwortN = stichwort + "n";
						String stichwortSE = stichwort + "se";
						String stichwortSEN = stichwort + "sen";
						// The non-short-circuit | evaluates all nine comparisons on every token.
						if (token.equals(stichwort) | 
							token.equals(stichwortE) |
							token.equals(stichwortEN) |
							token.equals(stichwortES) |
							token.equals(stichwortER) |
							token.equals(stichwortS) |
							token.equals(stichwortN) |
							token.equals(stichwortSE) |
							token.equals(stichwortSEN)
						){
							Log.message(zaehler + ". Treffer " + stichwort + "=" + token);
							RecordCatchWord recCatchWord = new RecordCatchWord(im.getKey().getInfobitPk().getIdInfobit(),im.getKey().getInfobitPk().getDateCreation(),
																		     0,0L,rec.getId(),0,null, rec.getName());
							// Keyed by keyword id, so a keyword found several times in one text
							// counts once. The records are only built and logged, never written.
							catchWords.put(new Integer(rec.getId()),recCatchWord);
						}
					}
					
				}
	
			}
			Log.message(catchWords.size() + "\n");
			
			// zaehler adds up the distinct keywords found in each text across all texts, and the
			// total is logged at the end.
			Enumeration en = catchWords.elements();
			while (en.hasMoreElements()) {
				RecordCatchWord r = (RecordCatchWord)en.nextElement();
				zaehler++;
				Log.message("Eingetragen wird '" + r.getMainKeyword() + "'");
			} 
			en = catchWords.elements();
		}
		Log.message(zaehler +" " + (new Date()).toString());
	}

	/**
	 * Reads config/literatureold.csv with the columns shortcut, source and content. It creates
	 * only German literature modules, with no English counterpart and no lingo pack.
	 */
	public void litLinksLoadOld() {
		// Verbindung zur DB herstellen
		InfoModuleDB database = InfoModuleDB.getConnection();
		Vector tokens = null;
		String homeDir = System.getProperty("user.dir");
		String fn =
			homeDir
				+ File.separator
				+ "config"
				+ File.separator
				+ "literatureold.csv";
		
		// liest die Literaturdaten aus der CSV-Datei
		ProgressDialog d2 =
			new ProgressDialog(
				MainFrame.getInstance(),
				"reading file...");
		try {
			BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector allLines = new Vector();
			int z = 0;
			try {
				while ((line = file.readLine()) != null) {
					Log.message("parsing line: ");
					Log.message(line);
					try { // parse it into tokens using ";" as a separator
						tokens =
							CSVTokenizer.tokenize(
								new StringBuffer(line),
								";",
								"\"");
	
					} catch (Exception ex) {
						Log.error("", ex);
					}
	
					String kurzel = "";
					String quelle = "";
					String content = "";
	
					// Missing columns stay "", and anything after the third column is ignored.
					for (int i = 0; i < 3 && i < tokens.size(); i++) {
						if (i == 0) {
							kurzel = ((String) tokens.elementAt(i)).trim();
						}
						if (i == 1) {
							quelle =
								((String) tokens.elementAt(i)).trim();
						}
						if (i == 2) {
							content = ((String) tokens.elementAt(i)).trim();
						}
					}
					Log.message(
						""
							+ z
							+ ".: "
							+ kurzel
							+ quelle
							+ content);
	
					Literature litGer =
						new Literature(kurzel, quelle, content);
					InfoModule imGer = litGer.convert("DE");
	
					// alles updaten
					imGer.putContentIntoDB(false);

					Log.message(
						""
							+ imGer.getKey().getShortKeyString());
					z++;
				}
				file.close();
			} catch (IOException ex) {
				Log.error("", ex);
			}
		} catch (FileNotFoundException e) {
			Log.error("", e);
		}
		d2.dispose();
	}


	/******************************************************************************/
	private void addSourceAttribute() {
		
		// Selects every module of infobit type "TH" that carries the glossary attribute
		// (expressions with attributes 1 and 14). For each, it logs the source id parsed from its
		// content.
		InfoModuleDB database = InfoModuleDB.getConnection();
		Vector searchExpressions = new Vector();
		SearchExpression ex = new SearchExpression();
		ex.attribute = 1;
		ex.value = database.getInfTypeByName("TH");
		searchExpressions.add(ex);

		ex = new SearchExpression();
		ex.attribute = 14;
		Vector allAttr = new Vector();
		allAttr.add( database.getGlossaryAttr());
		ex.value = allAttr ;
		searchExpressions.add(ex);
		Vector allGloss = database.searchModules(searchExpressions, true, false);
		
		for (int i = 0; i < allGloss.size(); i++){
			InfoModule im = (InfoModule)allGloss.elementAt(i);
			im.getOnlyContentFromDB();
			String content = im.getContentAsString();
			Glossary gl = new Glossary(content);
			int sourceId = gl.getSourceId();
			Log.message("\n" + im.getKey().getShortKeyString() + ":\n"+ content + "\nLit: " + sourceId);
			
			
			// The module's own name is used when it is not blank. Otherwise the name parsed from
			// the glossary content is used. Either way the result is only logged.
			String name = im.getNameOfModule();
			boolean alreadyNamed = false;
			if (name.trim().length() > 0){
				alreadyNamed= true;
			}else{
				alreadyNamed=false;
				name = gl.getName();
			}
			
			Log.message(im.getKey().getShortKeyString() + " " + name + "-" + alreadyNamed + " => " + sourceId);
		}
	}

}
