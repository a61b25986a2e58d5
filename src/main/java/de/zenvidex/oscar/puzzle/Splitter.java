/*
 * Turns an imported file into info modules stored in the database and collects them into a script
 * held by the shared module clipboard. openAndPut is the entry point. A file that is not a picture
 * is cut by HTMLParser into snippets, and each snippet kind becomes a stored module, a queued
 * module or a bare script item. putCommand then writes the queued modules, and the script is shown
 * in the script list. Picture files are passed to loadCommand, which builds one module from a
 * dialog. Picture bundles also have their image files copied into an archive folder by
 * archivieren, and takeNewScript can save the script as a new module.
 */
package de.zenvidex.oscar.puzzle;

import de.zenvidex.oscar.Category;
import de.zenvidex.oscar.FileSnippet;
import de.zenvidex.oscar.HTMLParser;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.ui.CommandException;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.dialogs.LanguageDialog;
import de.zenvidex.oscar.ui.dialogs.NewScriptDialog;
import de.zenvidex.oscar.ui.dialogs.PictureDialog;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Splits imported files into info modules and stores them in the database.
 */
public class Splitter {
  /**
   * Clipboard singleton that carries modules and the script between the methods here and the rest
   * of the UI; putCommand and takeNewScript read what openAndPut and loadCommand put into it.
   */
  private ModuleClipboard cb;
  private static Splitter exemplar;


  public Splitter() {
    cb = ModuleClipboard.getInstance();
    // Each new Splitter replaces the static reference, so it points at the most recently
    // constructed instance.
    exemplar = this;
  }


  private boolean confirm(String prompt) {
    // A yes/no/cancel dialog over the main frame; only YES yields true, so No, Cancel and closing
    // the dialog all count as refusal.
    int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(), prompt);
    if (answer == JOptionPane.YES_OPTION) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Converts the clipboard's script into a module in the given language, asks for a name and
   * description, and on OK stores both module and script. It then refreshes the clipboard and the
   * pre-selection list and notifies listeners. Without a script it only shows an error and leaves
   * the clipboard untouched.
   */
  private void takeNewScript(String language) throws CommandException {
    Script s = cb.getScript();
    // Remembered before the clipboard is cleared so it can be put back when the dialog is
    // cancelled; on cancel only this module is restored, not the script.
    InfoModule oldIM = cb.getModule();
    if (s == null) {
      new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "no valid script");
    } else {
      Log.message("takeNewScript clear()");
      cb.clear();
      InfoModule im = s.toInfoModule(language);
      String caption = s.getFirstCaption();
      NewScriptDialog dialog = new NewScriptDialog(caption);
      String name = dialog.getName();
      String desc = dialog.getDescription();
      if (dialog.isOKpressed()) {
        InfoModuleDB db = InfoModuleDB.getConnection();
        im.setModuleName(name);
        im.setModuleDescription(desc);
        Log.message("Splitter.takeNewScript()");
        // The module is stored before the script is updated, and the clipboard then gets a script
        // rebuilt from the stored module's bytes rather than the original object.
        im.putContentIntoDB(false);
        db.updateScript(s);
        cb.setModule(im);
        cb.setScript(Script.convertFromBytes(im));
        // Reloads the module's expose data and attributes from the database so the entry added to
        // the pre-selection list matches what was stored.
        im.getExposeFromDB();
        im.getExposeAtrFromDB();
        PreSelModuleList prelist = PreSelModuleList.getInstance();
        prelist.addItem(im);
        ModuleChangeDelegate.fireModuleHasChanged();
      } else {
        cb.setModule(oldIM);
      }
    }
  }


  /**
   * Imports a single file that is not a text file as one module, using the language, caption and
   * structure path from a PictureDialog, then stores it through putCommand. Text files and a
   * cancelled dialog do nothing; a null or empty name shows an error.
   */
  private void loadCommand(String filename) {
    if (filename == null || filename.equals("")) {
      new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "no valid filename !");
      return;
    }

    ModuleFile fileIn = new ModuleFile(filename);
    if (!fileIn.isTextFile()) {
      //load the file as a module and put it into the clipboard
      PictureDialog dialog = new PictureDialog("Dialog for " + fileIn.getName());
      if (dialog.isOKPressed()) {
        String language = dialog.getLanguage();
        String caption = dialog.getCaption();
        String path = dialog.getPath();
        InfoModule im = null;
        try {
          im = fileIn.load(language, caption);
          // A null result returns before putCommand, so nothing is stored.
          if (im == null) return;
          im.setStructurePath(path);
          cb.setModule(im);
          // putCommand iterates the module list, not the current module, so the new module must
          // also be the list's single entry.
          cb.setModules(new Vector(java.util.Collections.singletonList(im)));
        } catch (CommandException ce) {
        }
        // Also reached when load throws CommandException; putCommand then stores whatever module
        // list the clipboard already held.
        this.putCommand();
      }
    }
  }


  public void openAndPut(String filename) {
    try {
      if (filename == null || filename.equals("")) {
        new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "no valid filename !");
        return;
      }
      ModuleFile fileIn = new ModuleFile(filename);
      if (!fileIn.isPictureFile()) {
        // Parser output goes to the temp directory; for a file whose name without extension is
        // "report" the output is "<tempDir>/report_new.htm".
        String fileOutName = Main.tempDir + File.separator + fileIn.getNameWithoutExt() + "_new.htm";

        ModuleFile f = new ModuleFile(fileOutName);

        // The chosen language applies to file imports and plain-text modules; picture bundles and
        // captions below always use the user's default language.
        String language = Main.user.getDefaultLanguage();
        if (Main.user.getAskLanguage()) {
          LanguageDialog dialog = new LanguageDialog("Language for " + fileIn.getName());
          language = dialog.getLanguage().getName();
        }
        HTMLParser parser = new HTMLParser(fileIn, f, language);
        Vector list = parser.cut();

        // s receives an item for every kind of snippet, while modules only collects those that
        // putCommand should store.
        Script s = new Script();
        Vector modules = new Vector();

        Log.message("vor der schleife");
        for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
          FileSnippet snip = (FileSnippet) e.nextElement();

          InfoModule im = null;
          if (snip.isPicBundle()) {
            Log.message("beginn picBundle");
            String bundleInfo = snip.getContent();
            Hashtable images = snip.getImages();
            // Bundle info is "caption,structurePath"; "Harbour view, AB12" gives caption "Harbour
            // view" and path "AB12", with only the path trimmed. Missing tokens leave empty
            // strings.
            StringTokenizer st = new StringTokenizer(bundleInfo, ",");
            String caption = "";
            String structurePath = "";
            if (st.hasMoreTokens()) {
              caption = st.nextToken();
            }
            if (st.hasMoreTokens()) {
              structurePath = st.nextToken().trim();
            }
            PictureBundle pb = new PictureBundle();
            im = pb.toInfoModule(Main.user.getDefaultLanguage());
            im.setCaption(caption);
            im.setStructurePath(structurePath);

            // The empty bundle is stored first so it has a key before pictures are attached and
            // before that key names the archived files.
            im.putContentIntoDB(false);
            im.updateExposeIntoDB();

            String originalFileName = "";
            String largeFileName = "";
            String normalFileName = "";
            Log.message("vor picBundle-schleife");

            // images maps a size name to a file. "original" is only remembered for archiving.
            // Every other size is loaded and stored as its own module, but only "medium" (slot 1)
            // and "large" (slot 2) are attached to the bundle. Hashtable order is unspecified.
            for (Enumeration en = images.keys(); en.hasMoreElements(); ) {
              String size = (String) en.nextElement();
              String img = (String) images.get(size);

              ModuleFile mf = null;
              InfoModule picIm = null;
              if (!size.equals("original")) {
                Log.message("vor modulefile");
                mf = new ModuleFile(img);
                Log.message("nach modulefile");
                if (mf != null) {

                  try {
                    Log.message("vor lad");
                    picIm = mf.load(language);
                    Log.message("nacxh load");
                  } catch (CommandException e1) {
                    Log.error("", e1);
                  }
                  if (picIm != null) picIm.putContentIntoDB(false);
                }
              }
              if (picIm != null) {
                if (size.equals("medium")) {
                  pb.addPicture(picIm.getKey(), 1);
                  normalFileName = img;
                  // The bundle's description becomes the medium file name and is written back at
                  // once.
                  im.setModuleDescription(normalFileName);
                  im.updateExposeIntoDB();
                } else if (size.equals("large")) {
                  pb.addPicture(picIm.getKey(), 2);
                  largeFileName = img;
                }
              }
              if (size.equals("original")) {
                originalFileName = img;
              }
            }
            // Persists the bundle once all picture slots are set, then copies the files using the
            // bundle key for their names.
            InfoModuleDB.getConnection().updatePictureBundle(pb);
            this.archivieren(originalFileName, largeFileName, normalFileName, structurePath, im.getKey());

            ModuleKey mk = im.getKey();
            ScriptItem item = new ScriptItem(mk, snip.getLevel());
            // The bundle is queued only if addItem accepts the item; queued modules are written
            // once more by putCommand.
            if (s.addItem(item, false)) {
              modules.add(im);
            }
            Log.message("ende picBundle");
          } else if (snip.isFileImport()) {
            String filen = snip.getContent();
            ModuleFile mf = new ModuleFile(filen);
            try {
              // A null load skips this snippet entirely, with no script item.
              im = mf.load(language);
              if (im == null) continue;
              if (im.getKey().isPicture()) {
                // Picture modules keep their source file name as description.
                im.setModuleDescription(filen);
              }
            } catch (CommandException ce) {
              Log.error("", ce);
            }
            int width = snip.getWidth();
            int height = snip.getHeight();
            im.setDimension(width, height);
            // The three completeness marks are cleared for every imported module.
            im.setMarkCompleteInner(false);
            im.setMarkCompleteClass(false);
            im.setMarkCompleteCatchwords(false);
            ModuleKey mk = im.getKey();
            ScriptItem item = new ScriptItem(mk, snip.getLevel());
            if (s.addItem(item, false)) {
              modules.add(im);
            }
          } else if (snip.isDBImport()) {
            // Only references an existing module by the key in the snippet content; nothing is
            // loaded or stored.
            ScriptItem item = new ScriptItem(new ModuleKey(snip.getContent()), snip.getLevel());
            s.addItem(item, false);
          } else if (snip.isModuleUpdate()) {
            // Loads the existing module's expose, content and attributes by key, then replaces
            // just its content with the snippet's text before queueing it for putCommand.
            ModuleKey mk = new ModuleKey(snip.getKeyString());
            im = new InfoModule(mk);
            im.getExposeFromDB();
            im.getOnlyContentFromDB();
            im.getExposeAtrFromDB();
            im.setContent(snip.getContent());
            ScriptItem item = new ScriptItem(mk, snip.getLevel());
            if (s.addItem(item, false)) {
              modules.add(im);
            }
          } else {
            if (snip.getKind() == 0) {
              // plain content text
              im = new InfoModule();
              Log.message("content " + snip.getContent());
              im.setContent(snip.getContent());
              // Text that makes an empty module is dropped; otherwise the key is built from the
              // chosen language and "html".
              if (!im.isEmpty()) {
                im.setMarkCompleteInner(false);
                im.setMarkCompleteClass(false);
                im.setMarkCompleteCatchwords(false);
                ModuleKey mk = new ModuleKey(language, "html");

                im.setKey(mk);
                ScriptItem item = new ScriptItem(mk, snip.getLevel());
                if (s.addItem(item, false)) {
                  modules.add(im);
                }
              }
            } else if (snip.getKind() == 1) {
              // caption
              im = new InfoModule(new ModuleKey());
              im.getKey().setLanguage(Main.user.getDefaultLanguage());
              im.getKey().setType("CP");
              im.getKey().getRecordStringKey().setLevel(snip.getLevel());
              Log.message("splitter" + snip.getLevel());
              Log.message("Splitter.openAndPut()");
              im.setContent(snip.getContent());
              im.putContentIntoDB(false);
              ScriptItem item = new ScriptItem(im.getKey(), snip.getLevel());
              s.addItem(item, false);
            }
          }
        }
        Log.message("nach der schleife");
        // Modules and script must be in the clipboard before putCommand, which reads the module
        // list from there, and before takeNewScript, which reads the script.
        cb.setModules(modules);
        cb.setScript(s);
        this.putCommand();
        ScriptList sl = ScriptList.getInstance();
        sl.setScript(s);
        if (ModuleClipboard.getInstance().createNewScript) {
          try {
            this.takeNewScript(language);
          } catch (CommandException ce) {
            Log.error("", ce);
          }
        }
        // Returns so that loadCommand runs only for files recognised as pictures.
        return;
      }
      this.loadCommand(filename);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }


  /**
   * Stores the clipboard modules in the database, asking before each
   * insert or update when confirmation is enabled.
   */
  private void putCommand() {
    Vector modules = cb.getModules();
    InfoModuleDB db = InfoModuleDB.getConnection();
    for (int i = 0; i < modules.size(); i++) {
      InfoModule im = (InfoModule) modules.elementAt(i);
      ModuleKey mk = im.getKey();
      // Modules with invalid keys are skipped without notice.
      if (mk.isValid()) {
        boolean flag = true;
        // An existing key is written as an update and a new key as an insert; with the confirm
        // flag off, every module is written without asking.
        if (db.existsKey(mk)) {
          if (cb.isConfirmFlag()) {
            flag = confirm("key '" + mk.getKeyString() + "' already exists ! update ?");
          }
          if (flag) {
            Log.message("Splitter.putCommand()");
            im.putContentIntoDB(true);
          }
        } else {
          if (cb.isConfirmFlag()) {
            flag = confirm("new object '" + mk.getKeyString() + "' insert ?");
          }
          if (flag) {
            Log.message("Splitter.putCommand()");
            im.putContentIntoDB(false);
          }
        }
      }
    }
    // The connection obtained above is closed after all modules are handled.
    db.close();
  }


  /**
   * Copies the original, large and normal image files of a picture bundle
   * into the archive directory derived from the structure path.
   */
  public void archivieren(String of, String lf, String nf, String structPath,ModuleKey bundle) {
    Vector allCategories = PathComboBox.allCategories;
    String path = "";

    String e1Path = null;
    String e2Path = null;
    String e3Path = null;
    // The structure path is read in two-character levels: "AB12C3" gives "AB", "12" and "C3", and
    // characters after the sixth are ignored.
    if (structPath.length() >= 2) {
      e1Path = structPath.substring(0, 2);
    }
    if (structPath.length() >= 4) {
      e2Path = structPath.substring(2, 4);
    }
    if (structPath.length() >= 6) {
      e3Path = structPath.substring(4, 6);
    }
    if (e1Path != null) {
      for (Enumeration en = allCategories.elements(); en.hasMoreElements(); ) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        // Level one matches shortcut "AB", level two "AB12" and level three "AB12C3". The result
        // is "AB <desc>/12 <desc>/C3 <desc>". A level without a match is left out, while deeper
        // levels are still appended.
        if (cat.getShortCut().equals(e1Path)) {
          path = cat.getShortCut() + " " + cat.getDescription();
        }
      }
    }
    if (e2Path != null) {
      for (Enumeration en = allCategories.elements(); en.hasMoreElements(); ) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        if (cat.getShortCut().equals(e1Path + e2Path)) {
          path += File.separator + e2Path + " " + cat.getDescription();
        }

      }
    }
    if (e3Path != null) {
      for (Enumeration en = allCategories.elements(); en.hasMoreElements(); ) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        if (cat.getShortCut().equals(e1Path + e2Path + e3Path)) {
          path += File.separator + e3Path + " " + cat.getDescription();
        }
      }
    }

    Log.message("path: " + path);

    // With a path shorter than two characters, path stays empty and the files go straight into the
    // archive root.
    String d = Main.archivPath + File.separator + path;
    /*
     * now copy files :
     *  -of
     *  -lf
     *  -nf
     */
    File f = new File(d);
    Log.message("existiert ?: " + d);
    // If the folder is missing, an error dialog is shown and none of the files are copied.
    if (d.trim().length() < 1 || !f.exists()) {
      Log.message("existirt nix: " + d);
      new de.zenvidex.oscar.ui.dialogs.Error("Verzeichnis " + d + " existiert nicht !");
      return;
    }
    File ofF = new File(of);
    File lfF = new File(lf);
    File nfF = new File(nf);
    // Each of the three sources is skipped on its own when its name is blank or the file is
    // missing, for instance when the bundle had no "original" entry.
    if (of.trim().length() > 0 && ofF.exists()) {
      // Target names are the bundle's short key plus "o", "l" or "n", then "." and the source's
      // extension as returned by ModuleFile.getExtension.
      String ofNewFilename = d + File.separator + bundle.getShortKeyString() + "o." + ModuleFile.getExtension(ofF);
      Log.message(of + "->" + ofNewFilename);
      FileUtils.copyFile(of, ofNewFilename);
    }
    if (lf.trim().length()>0 && lfF.exists()) {
      String lfNewFilename = d + File.separator + bundle.getShortKeyString() + "l." + ModuleFile.getExtension(lfF);
      Log.message(lf + "->" + lfNewFilename);
      FileUtils.copyFile(lf, lfNewFilename);
    }
    if (nf.trim().length() > 0 && nfF.exists()) {
      String nfNewFilename = d + File.separator + bundle.getShortKeyString() + "n." + ModuleFile.getExtension(nfF);
      Log.message(nf + "->" + nfNewFilename);
      FileUtils.copyFile(nf, nfNewFilename);
    }
  }
}
