/*
 * Builds an in-memory tree of a script's content from the database and then turns it into HTML
 * pages, a JavaScript navigation tree and numbering strings. The constructor calls
 * getXmlFromCompRel, which reads the script's components and creates nested HScript instances for
 * sub-scripts right away, so one constructor call loads the whole sub-tree. Other components
 * become ScriptItems that get running media numbers. Shared static state links the instances:
 * media and chapter counters, the previous/next script chain and a cross-link table of LinkData
 * keyed by short key string. travers and traversTree later walk that tree; resetCounter,
 * resetChapterCounter, resetCrossLinks and resetCrossLinkUsed clear this state.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.publishing.BookFactory;
import de.zenvidex.oscar.publishing.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HScript
{
  /**
   * Holds ScriptItem and HScript children in database order; both getXmlFromCompRel and addItem
   * add only these two types.
   */
  protected Vector content;
  private ModuleKey mk;
  /**
   * Short key string of the sub-script read most recently by any instance, starting as empty;
   * together with lastScriptLd it chains scripts into a previous/next list in the order they are
   * read.
   */
  public static String lastScript = "";
  public static LinkData lastScriptLd;

  /**
   * Depth in the tree; getXmlFromCompRel creates each child with level + 1 and treats level 1 as
   * chapter level.
   */
  private int level;
  /**
   * travers increments this once per generated page; traversTree increments it once per folder and
   * uses the new value in the JavaScript variable name aux<n>, which children then take as their
   * parent.
   */
  public static int partCount = 0;
  /**
   * Opened lazily on the first getXmlFromCompRel call of each instance.
   */
  InfoModuleDB db = null;
  /**
   * Relative directory of this script; for a child it is the parent path plus the purified child
   * name plus a separator, e.g. "" then "Intro/" then "Intro/Basics/".
   */
  private String path;
  private String titlePath;
  private String name;

  /**
   * JavaScript lines appended by traversTree, one insFld or insDoc call per line; cleared by
   * resetCounter.
   */
  public static String treeScriptStr = "";
  /**
   * Incremented for every sub-script found at level 1, before that sub-script is built, so its
   * items already see the new chapter.
   */
  public static int chapterNumber = 0;
  /**
   * Chapter seen by the previous item; when chapterNumbering is on and this differs from
   * chapterNumber, the media counters restart.
   */
  public static int oldChapterNumber = 0;
  public static int pictureNumber = 0;
  public static int animationNumber = 0;
  public static int videoNumber = 0;
  public static int tableNumber = 0;
  /**
   * Module keys of every picture read while generatingFiles is true, across all instances.
   */
  public static Vector allPictures = new Vector();
  public static boolean chapterNumbering = false;
  // values are either a single LinkData or a Vector of LinkData
  private static Hashtable crossLinksData = new Hashtable();
  /**
   * LinkData of this script's own pictures, followed by copies of each sub-script's collection
   * with prefixed paths.
   */
  private Vector pictures;
  /**
   * When false, getXmlFromCompRel still builds the tree and numbers but writes no cross-link
   * entries and collects no pictures or titles.
   */
  public static boolean generatingFiles = true;

  public HScript(ModuleKey k, int l, String p, String n, String tp)
  {
    mk = k;
    titlePath = tp;
    level = l;
    path = p;
    name = n;
    content = new Vector();
    pictures = new Vector();
    Log.message("HScript() Dies ist level " + l);
    // Called last because it reads path, level and titlePath and fills content and pictures, all
    // set above.
    getXmlFromCompRel(mk.getInfobitPk());
  }

  /**
   * Clears media counters, partCount and treeScriptStr but leaves the chapter counters and
   * cross-link table alone; getXmlFromCompRel also calls it at each chapter change when
   * chapterNumbering is on.
   */
  public static void resetCounter()
  {
    pictureNumber = 0;
    partCount = 0;
    treeScriptStr = "";
    animationNumber = 0;
    videoNumber = 0;
    tableNumber = 0;
  }

  public static void resetChapterCounter()
  {
    oldChapterNumber = 0;
    chapterNumber = 0;
  }

  public int size()
  {
    return content.size();
  }

  public String getTreeScriptStr()
  {
    return treeScriptStr;
  }

  /**
   * Numbers captions depth-first, each HScript using numbers[level] for its own captions. Example:
   * at level 2 with numbers {0, 3, 0, ...} a caption raises numbers[2] to 1 and gets "3.1". Each
   * text item takes the next unused cross-link entry for its key and stores the latest caption
   * number, or "" before any caption. That matches up because getXmlFromCompRel stored those
   * entries in the same depth-first order. The array must be longer than the deepest level plus
   * one.
   */
  public void numbering(int[] numbers)
  {
    String lastNumber = "";
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (item instanceof HScript)
      {
        HScript hScript = (HScript) item;
        hScript.numbering(numbers);
      }
      else if (item instanceof ScriptItem)
      {
        ScriptItem scriptItem = (ScriptItem) item;
        if (scriptItem.isCaption())
        {
          String numberStr = "";
          int level = getLevel();
          numbers[level]++;
          for (int z = 1; z < level + 1; z++)
          {
            if (z > 1)
            {
              numberStr = numberStr + ".";
            }
            numberStr = numberStr + numbers[z];
          }
          lastNumber = numberStr;
          scriptItem.setNumbering(numberStr);
          Log.message("HScript.numbering() *" + numberStr + "*");
        }
        else if (scriptItem.isText())
        {
          LinkData ld = getUnusedCrossLinksData(scriptItem.getKey().
              getShortKeyString());
          ld.number = lastNumber;
        }
      }
    }

    // After the children are done, the next level counter is cleared so captions under the next
    // sibling script start again at 1.
    numbers[getLevel() + 1] = 0;
  }

  /**
   * Writes one HTML page per child script under BookFactory.rootDir and then recurses into that
   * child, so a parent's folder exists before any child folder is made inside it.
   */
  public void travers(String parentStr, int parent)
  {
    int zaehler = 0;
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (item instanceof ScriptItem)
      {

      }
      else
      {
        if (item instanceof HScript)
        {
          zaehler++;
          HScript hScript = (HScript) item;
          partCount++;
          Log.message("HScript.travers() script item: " +
                      hScript.getModuleKey().getShortKeyString() + " level:" +
                      hScript.getLevel() + " path:" + hScript.getPath());

          // The dotted number grows per level, e.g. parentStr "1" and the second child give "1.2".
          String nummerStr = parentStr + "." + zaehler;
          Script script = new Script(new InfoModule(hScript.getModuleKey()));
          script.setNumberString(nummerStr);
          Layout layout = db.getLayout(hScript.getModuleKey());
          BookFactory fac = new BookFactory();
          fac.setPictureCollection(hScript.getPictureCollection());
          fac.setScript(hScript.getScript());
          fac.setLayout(layout);
          String filePath = BookFactory.rootDir + File.separator +
              hScript.getPath();
          Log.message("HScript.travers() Generiert wird " + hScript.getPath());
          String titlePath = hScript.getTitlePath();
          // makeDir creates only the last folder; the parent-first order of the recursion makes
          // sure its parent folder already exists.
          makeDir(filePath);
          String fn = hScript.getModuleKey().getRecordStringKey().getName();
          fn = FileUtils.purifyFileName(fn);
          String filename = filePath + File.separator + fn + "." +
              Main.htmlFileExtension;

          // One "../" per level above 1, e.g. level 3 gives "../../", so next and previous links
          // resolve from the page's folder back to the root.
          String upPath = "";
          for (int pl = 0; pl < hScript.getLevel() - 1; pl++)
          {
            upPath = "../" + upPath;
          }

          String picViewScript = upPath + File.separator + "picView.js";
          picViewScript = FileUtils.deleteDoupleSep(picViewScript);
          picViewScript = FileUtils.webPath(picViewScript);

          // The title meta comes from this script's cross-link entry and the subtitle from the
          // child's entry.
          LinkData sld = getCrossLinksData(getModuleKey().getShortKeyString());
          String stitle = sld.title;

          LinkData ld = getCrossLinksData(hScript.getModuleKey().
                                          getShortKeyString());
          String title = ld.title;

          // Next and previous files are built from the linked scripts' filePath plus filename,
          // e.g. "Intro/Basics/" plus "Basics".
          String nextFile = "";
          if (ld.nextScript != null)
          {
            LinkData nextLd = getCrossLinksData(ld.nextScript);
            if (nextLd != null)
            {
              nextFile = nextLd.filePath + nextLd.filename;
            }
          }

          String preFile = "";
          if (ld.prevScript != null)
          {
            LinkData preLd = getCrossLinksData(ld.prevScript);
            if (preLd != null)
            {
              preFile = preLd.filePath + preLd.filename;
            }
          }

          Log.message("HScript.travers() " + new Date().toString() +
                      "generiere " + filename + "...");
          nextFile = FileUtils.webPath(nextFile);
          preFile = FileUtils.webPath(preFile);
          String next = upPath + nextFile + "." + Main.htmlFileExtension;
          String previous = upPath + preFile + "." + Main.htmlFileExtension;
          // Without a next script the nextPage link points back to the current page's own file.
          if (nextFile.length() < 1)
          {
            next = fn + "." + Main.htmlFileExtension;
          }

          // The page is header, BookFactory HTML and footer, each encoded as ISO-8859-1; a failure
          // is only logged and the recursion below still runs.
          try
          {
            File file = new File(filename);
            FileOutputStream fos = new FileOutputStream(file);
            String header = "<HTML>\n" +
                "<HEAD>\n" +
                "<TITLE></TITLE>\n" +
                "<meta name=\"title\" content=\"" + stitle + "\">\n" +
                "<meta name=\"subtitle\" content=\"" + title + "\">\n" +
                "<meta name=\"path\" content=\"" + titlePath + "\">\n" +
                "<meta name=\"screen.name\" content=\"<%=request.getRequestURI() %>\">\n" +
                "<meta name=\"screen.title\" content=\"" + title + "\">\n" +
                "<meta name=\"nextPage\" content=\"" + next + "\">\n" +
                "<meta name=\"currPage\" content=\"" + fn + "." +
                Main.htmlFileExtension + "\">\n" +
                "<meta name=\"prevPage\" content=\"" + previous + "\">\n" +
                "<meta name=\"Gallery\" content=\"gallery.jsp\">\n" +
                "</HEAD>\n" +
                "<BODY>\n";
            String footer = "</BODY>\n" +
                "</HTML>\n";
            fos.write(header.getBytes("ISO-8859-1"));
            fos.write(fac.getHTML().getBytes("ISO-8859-1"));
            fos.write(footer.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
          }
          catch (Exception ex)
          {
            Log.error("", ex);
          }

          hScript.travers(nummerStr, partCount);
        }
      }
    }
  }

  /**
   * Adds one JavaScript tree call per child script to treeScriptStr, depth-first. Children with
   * sub-scripts become folders and the others become document links. parent names the folder
   * variable to attach to, with 0 meaning the root "foldersTree".
   */
  public void traversTree(String parentStr, int parent)
  {
    int zaehler = 0;
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (item instanceof ScriptItem)
      {

      }
      else
      {
        if (item instanceof HScript)
        {
          zaehler++;
          HScript hScript = (HScript) item;
          Script script = new Script(new InfoModule(hScript.getModuleKey()));
          String firstCaption = script.getFirstCaption();
          db.getLayout(hScript.getModuleKey());
          String filePath = BookFactory.rootDir + File.separator +
              hScript.getPath();
          makeDir(filePath);
          String scriptName = hScript.getModuleKey().getRecordStringKey().
              getName();
          scriptName = FileUtils.purifyFileName(scriptName);

          boolean hasSubScripts = hScript.hasSubScripts();
          boolean hasOnlyHeader = hScript.hasOnlyHeader();
          String filename = "";

          // A script whose items are all captions links to its first sub-script's page; a
          // NullPointerException while reading that name is swallowed so the tree entry is still
          // written.
          if (hasOnlyHeader)
          {
            HScript subScript = hScript.getFirstSubScript();
            if (subScript != null)
            {
              try
              {
                scriptName = subScript.getModuleKey().getRecordStringKey().
                    getName();
                scriptName = FileUtils.purifyFileName(scriptName);
                filename = subScript.getPath() + File.separator + scriptName +
                    "." + Main.htmlFileExtension;
                filename = FileUtils.deleteDoupleSep(filename);
                filename = FileUtils.webPath(filename);
              }
              catch (NullPointerException ex)
              {
              }
            }
          }
          else
          {
            filename = hScript.getPath() + File.separator + scriptName + "." +
                Main.htmlFileExtension;
            filename = FileUtils.deleteDoupleSep(filename);
            filename = FileUtils.webPath(filename);
          }
          String nummerStr = parentStr + "." + zaehler;
          // Long captions are cut for the label, e.g. a limit of 20 turns a 30-character caption
          // into its first 20 characters plus "...", while the full text stays in the title
          // tooltip.
          int len = firstCaption.length();
          String shortCaption = firstCaption;
          if (len > Main.shortCaptionLength)
          {
            shortCaption = firstCaption.substring(0, Main.shortCaptionLength) +
                "...";
          }
          String parentFolderName = "aux" + parent;
          if (parent == 0)
          {
            parentFolderName = "foldersTree";
          }

          // Both strings go into a single-quoted HTML attribute inside a double-quoted JavaScript
          // literal, so either quote would break the generated line.
          shortCaption = replaceQuotationmarks(shortCaption);
          firstCaption = replaceQuotationmarks(firstCaption);

          // Example: with partCount at 4 a folder produces "aux5 = insFld(foldersTree, gFld(...))"
          // and its children are then attached to aux5.
          if (hasSubScripts)
          {
            partCount++;
            treeScriptStr = treeScriptStr +
                "aux" + partCount + " = insFld(" + parentFolderName + ", " +
                "gFld(\"<div class='verzeichnis' title='" + firstCaption +
                "'>" + " " + shortCaption + "</div>\", \"" + filename +
                "\"))\n";
          }
          else
          {
            treeScriptStr = treeScriptStr + "insDoc(" + parentFolderName +
                ", " +
                "gLnk(\"M\", \"<div class='link' title='" + firstCaption +
                "'>" + " " + shortCaption + "</div>\", \"" + filename +
                "\"))\n";
          }
          // For a leaf, partCount is passed unchanged; a leaf has no HScript children, so the call
          // adds nothing.
          hScript.traversTree(nummerStr, partCount);
        }
      }
    }
  }

  /**
   * True as soon as any child is an HScript; the loop still visits every item to log each child
   * key.
   */
  private boolean hasSubScripts()
  {
    boolean result = false;
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (item instanceof HScript)
      {
        ModuleKey s = ( (HScript) item).getModuleKey();
        Log.message("HScript.hasSubScripts() " + s.getShortKeyString());
        result = true;
      }
    }
    return result;
  }

  /**
   * True when every ScriptItem child's key is a caption; HScript children are ignored, so empty
   * content or content with only sub-scripts also returns true.
   */
  public boolean hasOnlyHeader()
  {
    boolean result = true;
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (item instanceof HScript)
      {

      }
      else
      {
        if (item instanceof ScriptItem)
        {
          ModuleKey s = ( (ScriptItem) item).getKey();
          Log.message("HScript.hasOnlyHeader() " + s.getShortKeyString());
          if (!s.isCaption())
          {
            result = false;
            Log.message("HScript.hasOnlyHeader() not only a header ");
          }
        }
      }
    }
    return result;
  }

  /**
   * File.mkdir returns false when the folder already exists or cannot be made; that result is
   * ignored and only exceptions are logged.
   */
  private void makeDir(String dir)
  {
    try
    {
      File newDir = new File(dir);
      newDir.mkdir();
    }
    catch (Exception ex)
    {
      Log.error("", ex);
    }
  }

  public int getLevel()
  {
    return level;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * Any object that is neither a ScriptItem nor an HScript is dropped and reported with false.
   */
  public boolean addItem(Object item)
  {
    if (item instanceof ScriptItem)
    {
      content.add(item);
      return true;
    }
    else
    {
      if (item instanceof HScript)
      {
        content.add(item);
        return true;
      }
    }
    return false;
  }

  public Object get(int i)
  {
    return content.get(i);
  }

  public ModuleKey getKey(int i)
  {
    // The cast throws ClassCastException when index i holds an HScript, so the per-index methods
    // below that use getKey or getItem need content made only of ScriptItems.
    ScriptItem scriptItem = (ScriptItem) get(i);
    return scriptItem.getKey();
  }

  public ScriptItem getItem(int i)
  {
    ScriptItem scriptItem = (ScriptItem) get(i);
    return scriptItem;
  }

  public ModuleKey getModuleKey()
  {
    return mk;
  }

  public int indexOf(Object obj)
  {
    return content.indexOf(obj);
  }

  public Object elementAt(int i)
  {
    return content.elementAt(i);
  }

  /**
   * Reads the components of pkscript in database order, iterating over a copy of the returned
   * vector. Script components are chained into the previous/next list and built as child HScripts
   * at once, which recurses depth-first. Example: components B and C where B contains D give the
   * chain B→D→C. Every other component becomes a ScriptItem with a media number and a cross-link
   * entry.
   */
  public void getXmlFromCompRel(PkInfobit pkscript)
  {
    Log.message("HScript.getXmlFromCompRel() Anzahl IBs:" +
                InfoModule.getCounter());
    if (db == null)
    {
      db = InfoModuleDB.getConnection();
    }
    Vector componets = db.getScriptElemets(pkscript);
    Vector copyOfComponets = new Vector(componets);
    for (int i = 0; i < copyOfComponets.size(); i++)
    {
      RecordStringKeyInfobit rec = (RecordStringKeyInfobit)
          copyOfComponets.elementAt(i);
      ModuleKey itemMk = new ModuleKey(rec);
      if (itemMk.isScript())
      {
        String scriptName = itemMk.getRecordStringKey().getName();
        scriptName = FileUtils.purifyFileName(scriptName);
        // The entry's path ends with the child's folder; title, filename, titlePath and prevScript
        // are filled in below once the caption is known.
        LinkData linkData = new LinkData(path + scriptName + File.separator, "",
                                         level, "", "", "", "");

        if (generatingFiles)
        {
          putCrossLinksData(itemMk.getShortKeyString(), linkData);
        }

        if (level == 1)
        {
          chapterNumber++;
          Log.message("HScript.getXmlFromCompRel() Chapter ist " + chapterNumber +
                      " " +
                      scriptName);
        }

        Script s = new Script(new InfoModule(itemMk));
        String title = s.getFirstCaption();
        if (generatingFiles)
        {
          linkData.title = title;
          linkData.filename = scriptName;
          linkData.titlePath = titlePath + title + "/";
          // For the first script of a run prevScript is the empty string.
          linkData.prevScript = lastScript;
        }
        Log.message("HScript.getXmlFromCompRel() lastScript war " + lastScript);
        if (lastScriptLd != null)
        {
          // nextScript of the previous entry is set even when generatingFiles is false.
          lastScriptLd.nextScript = itemMk.getShortKeyString();
        }
        lastScript = itemMk.getShortKeyString();
        Log.message("HScript.getXmlFromCompRel() lastScript ist " + lastScript);
        lastScriptLd = linkData;

        // lastScript is already this child, so the first script found inside the child gets this
        // child as its previous entry.
        HScript subScript = new HScript(itemMk, level + 1,
                                        path + scriptName + File.separator,
                                        itemMk.getShortKeyString(),
                                        titlePath + title + "/");
        content.add(subScript);
        if (generatingFiles)
        {
          // Alle SkriptBilder gleich mit dem übergeordneten Skript mitnehmen
          addSubPictures(subScript.getPictureCollection());
        }
      }
      else
      {
        int number = 0;

        // i is the component's position in the database list.
        ScriptItem si = new ScriptItem(itemMk, level, i);
        // Example: entering chapter 2 clears the counters, so the first picture there becomes
        // "2-1".
        if (chapterNumbering)
        {
          if (chapterNumber != oldChapterNumber)
          {
            resetCounter();
            oldChapterNumber = chapterNumber;
          }
        }

        // Only one counter moves per item, checked in this order; items of any other type keep
        // number 0, so ns becomes "0" or "<chapter>-0".
        if (itemMk.isPicture() || itemMk.isPicBundle())
        {
          pictureNumber++;
          Log.message("HScript.getXmlFromCompRel() item:" +
                      itemMk.getShortKeyString());
          String scriptName = getModuleKey().getRecordStringKey().getName();

          if (generatingFiles)
          {
            LinkData pld = new LinkData(itemMk, scriptName, scriptName);
            pictures.add(pld);
            allPictures.add(itemMk);
          }

          if (chapterNumbering)
          {
            si.setSpecialNumber(chapterNumber + "-" + pictureNumber);
          }
          else
          {
            si.setSpecialNumber("" + pictureNumber);
          }
          number = pictureNumber;
        }
        else
        {
          if (itemMk.isAnimation())
          {
            animationNumber++;
            si.setSpecialNumber("" + animationNumber);
            number = animationNumber;
          }
          else
          {
            if (itemMk.isVideo())
            {
              videoNumber++;
              si.setSpecialNumber("" + videoNumber);
              number = videoNumber;
            }
            else
            {
              if (itemMk.isTable())
              {
                tableNumber++;
                si.setSpecialNumber("" + tableNumber);
                number = tableNumber;
              }
            }
          }
        }

        // Each item records its folder and owning script, which the getChapter...FromScript
        // lookups later match on.
        si.setPath(path);
        si.setSourceScript(mk.getShortKeyString());
        si.setSourceScriptKey(mk);

        String scriptName = mk.getRecordStringKey().getName();
        scriptName = FileUtils.purifyFileName(scriptName);
        String ns = "";
        if (chapterNumbering)
        {
          ns = chapterNumber + "-" + number;
        }
        else
        {
          ns = "" + number;
        }
        // Each non-script item gets a cross-link entry under its own short key; a key seen again
        // gets one more entry instead of replacing the old one.
        if (generatingFiles)
        {
          LinkData linkData = new LinkData(path, ns, level, scriptName
                                           , "", "", mk.getShortKeyString());
          putCrossLinksData(itemMk.getShortKeyString(), linkData);
        }
        Log.message("HScript.getXmlFromCompRel() in LinkData: " +
                    itemMk.getShortKeyString());
        addItem(si);
      }
    }
  }

  /**
   * Each copy keeps the key and filename and gets filePath set to this script's unpurified record
   * name, a slash and the original filePath, e.g. "Intro" and "Basics/" give "Intro/Basics/".
   */
  protected void addSubPictures(Vector p)
  {
    for (int i = 0; i < p.size(); i++)
    {
      LinkData pld = (LinkData) p.elementAt(i);
      LinkData newpld = new LinkData(pld.key, "", pld.filename);
      newpld.filePath = getModuleKey().getRecordStringKey().getName()+"/" +
          pld.filePath;
      pictures.add(newpld);
    }
  }

  public Vector getVector()
  {
    return content;
  }

  /**
   * Numbers this script's direct ScriptItems by their own level; HScript children are skipped.
   * Example with firstNumber 3: caption at level 0 gives "3 ", a text after it gets file
   * "3.<ext>", a caption at level 1 gives "3.1 " and a text after that gets "3_1.<ext>". After two
   * captions in a row (merken), the next text drops its last level and uses the higher caption's
   * file. Levels above 19 run past the array.
   */
  public void numbering(int firstNumber)
  {
    boolean lastItemWasACaption = false;
    boolean moreThenOneCaption = false;
    boolean merken = false;
    Log.message("HScript.numbering()");
    int preLevel = -1;
    String numberingString = "";
    int captionLevel = 0;
    int[] number = new int[20];
    for (int i = 0; i < 20; i++)
    {
      number[i] = 1;
    }
    number[0] = firstNumber;

    for (int i = 0; i < size(); i++)
    {
      Log.message("HScript.numbering() i=" + i);
      if (!(get(i) instanceof ScriptItem))
      {
        continue;
      }
      ScriptItem scriptItem = (ScriptItem) getItem(i);
      captionLevel = scriptItem.getLevel();
      Log.message("HScript.numbering() captionLevel=" + captionLevel);
      if (scriptItem.isCaption())
      {
        Log.message("HScript.numbering() isCaption()");
        merken = false;
        if (lastItemWasACaption)
        {
          moreThenOneCaption = true;
          merken = true;
        }
        // Same level counts up, a deeper level starts at 1 (or firstNumber at level 0), and a
        // higher level counts up that level's value.
        if (preLevel == captionLevel)
        {
          number[captionLevel]++;
        }
        else if (preLevel < captionLevel)
        {
          if (captionLevel == 0)
          {
            number[captionLevel] = firstNumber;
          }
          else
          {
            number[captionLevel] = 1;
          }
        }
        else if (preLevel > captionLevel)
        {
          number[captionLevel]++;
        }
        numberingString = "";
        for (int ii = 0; ii < captionLevel; ii++)
        {
          numberingString += (number[ii] + ".");
        }
        numberingString += (number[captionLevel] + " ");
        Log.message("HScript.numbering() " + numberingString +
                    scriptItem.getCaption());
        scriptItem.setNumbering(numberingString);
        preLevel = captionLevel;
        Log.message("HScript.numbering() " + numberingString + " " +
                    scriptItem.getCaption());
        lastItemWasACaption = true;
      }
      else
      {
        Log.message("HScript.numbering() !isCaption()");
        scriptItem.setNumbering(numberingString);
        String nString = "";
        for (int ii = 0; ii < captionLevel; ii++)
        {
          nString += (number[ii] + ".");
        }
        // Example: captions "3 " then "3.1 " followed by a level-1 text build "3." and cut it to
        // "3", so the text goes to "3.<ext>".
        if (merken)
        {
          if ((nString.length() - 1) > 0)
          {
            nString = nString.substring(0, nString.length() - 1);
          }
        }
        else
        {
          nString += (number[captionLevel] + " ");
        }
        // Dots become underscores and the trailing space is trimmed before the extension, e.g.
        // "3.1 " becomes "3_1.<ext>".
        nString = nString.replace('.', '_').trim() + "." +
            Main.htmlFileExtension;
        scriptItem.setFileNumbering(nString);
        Log.message("HScript.numbering() " + moreThenOneCaption + " " +
                    merken + numberingString + " " + nString + " " +
                    scriptItem.getKey().getKeyString());
        // Any non-caption ends a caption run, so merken applies only to the first item after it.
        moreThenOneCaption = false;
        lastItemWasACaption = false;
      }
    }
  }

  /**
   * Logs each item's numbering string, with the caption for captions and the key for other items.
   */
  public void printNumbering()
  {
    for (int i = 0; i < size(); i++)
    {
      ScriptItem scriptItem = (ScriptItem) getItem(i);
      if (scriptItem.isCaption())
      {
        Log.message("HScript.printNumbering() " +
                    scriptItem.getNumberingString() + " " +
                    scriptItem.getCaption());
      }
      else
      {
        Log.message("HScript.printNumbering() " +
                    scriptItem.getNumberingString() + " " +
                    scriptItem.getKey().getKeyString());
      }

    }
  }

  /**
   * Assigns picture numbers using a local counter, leaving the static pictureNumber untouched.
   * With "3-69" the prefix is each item's numbering string up to the first dot, and the counter
   * restarts when that prefix changes. Example: pictures under "2.1 ", "2.3 " and "3 " become 2-1,
   * 2-2 and 3-1. With "69" pictures are numbered 1, 2, 3 straight through. Any other format
   * changes nothing.
   */
  public void pictureNumbering(String format)
  {
    int pictureNumber = 1;
    String oldChapterStr = "0";

    if (format.equals("3-69"))
    {
      for (int i = 0; i < size(); i++)
      {
        ScriptItem scriptItem = (ScriptItem) getItem(i);
        String chapterNumber = scriptItem.getNumberingString();
        String chapterStr = "";
        int dotPos = chapterNumber.indexOf(".");
        if (dotPos > -1)
        {
          chapterStr = chapterNumber.substring(0, dotPos).trim();
        }
        else
        {
          chapterStr = chapterNumber.trim();
        }
        Log.message("HScript.pictureNumbering() '" + chapterNumber + "'=>'" +
                    chapterStr + "'");

        if (scriptItem.isPicture() | scriptItem.isPicBundle())
        {
          String numberingString = "";
          Log.message("HScript.pictureNumbering() oldChapterStr: '" +
                      oldChapterStr + "'");
          if (!chapterStr.equals(oldChapterStr))
          {
            pictureNumber = 1;
          }
          numberingString = chapterStr + "-" + pictureNumber;
          scriptItem.setSpecialNumber(numberingString);
          Log.message("HScript.pictureNumbering() setSpecialNumber: " +
                      numberingString);
          pictureNumber++;
          oldChapterStr = chapterStr.trim();
        }
      }
    }
    else if (format.equals("69"))
    {
      for (int i = 0; i < size(); i++)
      {
        ScriptItem scriptItem = (ScriptItem) getItem(i);
        if (scriptItem.isPicture() | scriptItem.isPicBundle())
        {
          String numberingString = "";
          numberingString = "" + pictureNumber;
          scriptItem.setSpecialNumber(numberingString);
          Log.message("HScript.pictureNumbering() setSpecialNumber: " +
                      numberingString);
          pictureNumber++;
        }
      }
    }

  }

  /**
   * Matches on the short key string and does not stop at the first hit, so the last matching item
   * wins; returns "" when nothing matches.
   */
  public String getSpecialNumberFromInfoModule(String key)
  {
    String numberString = "";
    for (int i = 0; i < size(); i++)
    {
      ModuleKey k = getKey(i);
      if (k != null)
      {
        if (key.equals(k.getShortKeyString()))
        {
          ScriptItem item = getItem(i);
          numberString = item.getSpecialNumber();
        }
      }
    }
    return numberString;
  }

  /**
   * Unlike the method above, this compares the full key string; the last match wins and "" means
   * none.
   */
  public String getChapterNumberFromInfoModule(String key)
  {
    String numberString = "";
    for (int i = 0; i < size(); i++)
    {
      ModuleKey k = getKey(i);
      if (k != null)
      {
        Log.message("HScript.getChapterNumberFromInfoModule() suche: " +
                    k.getKeyString() + "-" + getItem(i).getNumberingString());
      }

      if (k != null)
      {
        if (key.equals(k.getKeyString()))
        {
          ScriptItem item = getItem(i);
          numberString = item.getNumberingString();
        }
      }
    }
    return numberString;
  }

  /**
   * Both the owning script key and the item's short key must match; the last match wins and ""
   * means none.
   */
  public String getChapterNumberFromScript(String scriptKey, String key)
  {
    String numberString = "";
    for (int i = 0; i < size(); i++)
    {
      ScriptItem item = getItem(i);
      String motherScript = item.getSourceScript();
      ModuleKey itemKey = item.getKey();

      if (scriptKey.equals(motherScript))
      {
        if (itemKey != null)
        {
          if (itemKey.getShortKeyString().equals(key))
          {
            numberString = item.getNumberingString();
            Log.message(
                "HScript.getChapterNumberFromScript() suche: -" + numberString);
          }
        }
      }

    }
    return numberString;
  }

  /**
   * Same matching as getChapterNumberFromScript but returns the item's file name.
   */
  public String getChapterFileFromScript(String scriptKey, String key)
  {
    String numberString = "";
    for (int i = 0; i < size(); i++)
    {
      ScriptItem item = getItem(i);
      String motherScript = item.getSourceScript();
      ModuleKey itemKey = item.getKey();

      Log.message("HScript.getChapterFileFromScript() suche: -" +
                  motherScript);
      if (scriptKey.equals(motherScript))
      {
        if (itemKey != null)
        {
          if (itemKey.getShortKeyString().equals(key))
          {
            numberString = item.getFileName();
            Log.message(
                "HScript.getChapterFileFromScript() finde: -" + numberString);
          }
        }
      }

    }
    return numberString;
  }

  /**
   * Derives each caption's file name from its numbering string, e.g. "3.1 " becomes "3_1.<ext>",
   * into a local value, and logs the source script of each other item.
   */
  public void resolveFileNames()
  {
    String numberingString = "";
    for (int i = 0; i < size(); i++)
    {
      ScriptItem scriptItem = (ScriptItem) getItem(i);
      if (scriptItem.isCaption())
      {
        numberingString = "";
        numberingString = scriptItem.getNumberingString();
        numberingString = numberingString.replace('.', '_').trim() + "." +
            Main.htmlFileExtension;
      }
      else
      {
        String parent = scriptItem.getSourceScript();

        Log.message("HScript.resolveFileNames()  und parent ist " + parent);
      }
    }
  }

  /**
   * The resulting Script holds only the direct ScriptItems under this script's key; sub-scripts
   * are left out.
   */
  public Script getScript()
  {
    Script script = new Script();
    for (int i = 0; i < content.size(); i++)
    {
      Object o = content.elementAt(i);
      if (o instanceof ScriptItem)
      {
        script.addItem(o, false);
      }
    }
    script.setModuleKey(getModuleKey());
    return script;
  }

  /**
   * Collects literature keys from text items in content order and keeps duplicates. When recursive
   * is set, it also includes child HScripts and ScriptItems that are scripts, the latter through a
   * new Script.
   */
  public Vector getUsedLiterature(boolean recursive)
  {
    Vector literature = new Vector();
    for (int i = 0; i < size(); i++)
    {
      if (get(i) instanceof HScript)
      {
        if (recursive)
        {
          literature.addAll( ( (HScript) get(i)).getUsedLiterature(recursive));
        }
        continue;
      }
      ScriptItem scriptItem = (ScriptItem) getItem(i);
      if (scriptItem.isText())
      {
        InfoModule im = scriptItem.getModule();
        Log.message("HScript.getUsedLiterature() " +
                    im.getKey().getKeyString());
        Vector imLiterature = im.getLiteratureLinks();
        Log.message("HScript.getUsedLiterature() Anzahl: " +
                    (imLiterature == null ? 0 : imLiterature.size()));
        if (imLiterature != null)
        {
          for (Enumeration en = imLiterature.elements(); en.hasMoreElements(); )
          {
            ModuleKey k = (ModuleKey) en.nextElement();
            literature.add(k);
          }
        }
      }
      else if (recursive && scriptItem.isScript())
      {
        InfoModule im = scriptItem.getModule();
        Script s = new Script(im);
        Vector l = s.getUsedLiterature(recursive);
        for (Enumeration en = l.elements(); en.hasMoreElements(); )
        {
          literature.add(en.nextElement());
        }
      }
    }
    return literature;
  }

  public String getTitlePath()
  {
    return titlePath;
  }

  /**
   * The first entry for a key is stored on its own; the second turns the value into a Vector of
   * both, and later ones are appended. For example, one text used in three places ends up as a
   * three-element Vector.
   */
  public static void putCrossLinksData(String keyStr, LinkData ld)
  {
    Object oldLd = crossLinksData.get(keyStr);
    if (oldLd == null)
    {
      crossLinksData.put(keyStr, ld);
    }
    else
    {
      if (oldLd instanceof Vector)
      {
        //old ld ist ein Vektor
        ( (Vector) oldLd).add(ld);
      }
      else
        //old ld ist noch einzel
      {
        Vector newVector = new Vector();
        newVector.add(oldLd);
        newVector.add(ld);
        crossLinksData.put(keyStr, newVector);
      }
    }
  }

  /**
   * A single entry is returned without checking or setting its used flag. In a Vector the first
   * entry not yet used is marked used and returned, so repeated calls go through the occurrences
   * in insertion order. Returns null when the key is absent or all entries are used.
   */
  public static LinkData getUnusedCrossLinksData(String keyStr)
  {
    LinkData result = null;
    Object item = crossLinksData.get(keyStr);
    if (item == null)
    {
      Log.message("HScript.getUnusedCrossLinksData() nix gefunden " + keyStr);
      result = null;
    }
    else
    {
      Log.message("HScript.getUnusedCrossLinksData() was gefunden " + keyStr);
      if (item instanceof LinkData)
      {
        result = (LinkData) item;
        Log.message("HScript.getUnusedCrossLinksData() einzel gefunden " +
                    keyStr);
      }
      else
      {
        Vector v = (Vector) item;
        Log.message("HScript.getUnusedCrossLinksData() vector gefunden " +
                    keyStr);
        for (int i = 0; i < v.size(); i++)
        {
          LinkData ld = (LinkData) v.elementAt(i);
          Log.message("HScript.getUnusedCrossLinksData() n " +
                      keyStr);
          if (!ld.used)
          {
            ld.used = true;
            result = ld;
            Log.message("HScript.getUnusedCrossLinksData() unused gefunden " +
                        keyStr);
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the single entry, or the first element of a Vector, ignoring used flags; null when the
   * key is absent.
   */
  public static LinkData getCrossLinksData(String keyStr)
  {
    LinkData result = null;
    Object item = crossLinksData.get(keyStr);
    if (item == null)
    {
      result = null;
    }
    else
    {
      if (item instanceof LinkData)
      {
        result = (LinkData) item;
      }
      else
      {
        result = (LinkData) ( (Vector) item).elementAt(0);
      }
    }

    return result;
  }

  /**
   * A single entry is returned even if its owning script differs. In a Vector the first entry
   * whose motherScriptKeyStr equals scriptKey is returned, otherwise null.
   */
  public static LinkData getCrossLinksData(String scriptKey, String keyStr)
  {
    LinkData result = null;
    Object item = crossLinksData.get(keyStr);
    if (item == null)
    {
      result = null;
    }
    else
    {
      if (item instanceof LinkData)
      {
        result = (LinkData) item;
      }
      else
      {
        Vector v = (Vector) item;
        for (int i = 0; i < v.size(); i++)
        {
          LinkData ld = (LinkData) v.elementAt(i);
          if (ld.motherScriptKeyStr.equals(scriptKey))
          {
            result = ld;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Clears every used flag so getUnusedCrossLinksData hands out entries from the start again in
   * the next pass.
   */
  public static void resetCrossLinkUsed()
  {
    Enumeration en = crossLinksData.elements();
    while (en.hasMoreElements())
    {
      Object item = en.nextElement();
      if (item instanceof LinkData)
      {
        ( (LinkData) item).used = false;
      }
      else
      {
        Vector v = (Vector) item;
        for (int i = 0; i < v.size(); i++)
        {
          LinkData ld = (LinkData) v.elementAt(i);
          ld.used = false;
        }
      }
    }
  }

  /**
   * Returns the first HScript child in content order, or null when there is none.
   */
  public HScript getFirstSubScript()
  {
    HScript ss = null;
    for (int i = 0; i < content.size(); i++)
    {
      Object item = content.elementAt(i);
      if (ss == null && item instanceof HScript)
      {
        ss = (HScript) item;
      }
    }
    return ss;
  }

  public Vector getPictureCollection()
  {
    return pictures;
  }

  /**
   * Swaps in an empty table; LinkData objects held elsewhere, such as lastScriptLd, keep their
   * values.
   */
  public static void resetCrossLinks()
  {
    crossLinksData = new Hashtable();
  }

  /**
   * Turns both single and double quotes into &quot;, e.g. It's "x" becomes It&quot;s
   * &quot;x&quot;; null is returned unchanged.
   */
  public static String replaceQuotationmarks(String text)
  {
    if (text == null)
    {
      return text;
    }
    if (text.indexOf("\'") > -1)
    {
      text = text.replaceAll("\'", "&quot;");
    }
    if (text.indexOf("\"") > -1)
    {
      text = text.replaceAll("\"", "&quot;");
    }
    return text;
  }
}
