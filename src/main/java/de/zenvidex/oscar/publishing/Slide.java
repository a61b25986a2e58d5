/*
 * Builds a slide's HTML by walking a script's items in order and filling matching positions of a
 * slide layout. Picture and picture-bundle items load a module from the database, save it to disk
 * and place either a browser URL or a local file reference in slot 2, with any caption in slot 3.
 * Text items place their content in slot 1. The temp flag picks the target directory, so setTemp
 * must run before getHTML to affect it.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.SlideLayout;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.CommandException;

import java.io.File;

public class Slide {

    private Script script;
    private SlideLayout layout;
    /**
     * False until setTemp is called; from then on savePic writes to the temp directory instead of
     * the slides directory.
     */
    private boolean temp;

    public Slide(Script theScript, SlideLayout theLayout) {
        script = theScript;
        temp = false;
        layout = theLayout;
    }

    /**
     * When dynamic is true each picture slot gets a URL built from browser; otherwise it gets the
     * saved file reference, though the file is saved in both cases.
     */
    public String getHTML(boolean dynamic, String browser) {
        int li;
        li = 0;
        // li advances for every item, including items that place nothing, so script item i always
        // fills layout position i.
        for (int i = 0; i < script.size(); i++) {
            ScriptItem item = script.getItem(i);
            if (item.isPicture()) {
                ModuleKey picture = item.getKey();
                if (picture != null) {
                    InfoModule module = new InfoModule(picture);
                    module.getExposeFromDB();
                    module.getOnlyContentFromDB();
                    module.getExposeAtrFromDB();
                    String tag = savePic(module);
                    Log.message("tag: " + tag);

                    int pictureID = picture.getNumber();
                    // With browser "show" and number 7 this gives "show?idinfobit=7".
                    String imageSource = browser + "?idinfobit=" + pictureID;
                    if (dynamic) {
                        layout.setContentAtPosition(li, imageSource, 2);
                    } else {
                        layout.setContentAtPosition(li, tag, 2);
                    }
                    String title = module.getCaption();
                    if (title != null) {
                        layout.setContentAtPosition(li, title, 3);
                    }
                }
            } else if (item.isPicBundle()) {
                ModuleKey picture = item.getKey();
                if (picture != null) {
                    InfoModule bundleModule = new InfoModule(picture);
                    bundleModule.getExposeAtrFromDB();
                    PictureBundle bundle = new PictureBundle(bundleModule);
                    // Only the bundle's picture at index 1 is shown, and only if its key exists in
                    // the database.
                    ModuleKey medium = bundle.getPicture(1);
                    InfoModuleDB db = InfoModuleDB.getConnection();
                    if (medium != null && db.existsKey(medium)) {
                        InfoModule module = new InfoModule(medium);
                        module.getExposeFromDB();

                        module.getOnlyContentFromDB();
                        module.getExposeAtrFromDB();

                        String tag = savePic(module);
                        Log.message("tag: " + tag);

                        // The URL uses the bundle's own key number, not the number of the medium
                        // picture.
                        int pictureID = picture.getNumber();
                        String imageSource = browser + "?idinfobit=" + pictureID;
                        if (dynamic) {
                            layout.setContentAtPosition(li, imageSource, 2);
                        } else {
                            layout.setContentAtPosition(li, tag, 2);
                        }
                    }
                    // The bundle caption is placed even when no picture was found.
                    String title = bundleModule.getCaption();
                    if (title != null) {
                        layout.setContentAtPosition(li, title, 3);
                    }
                }
            } else if (item.isText()) {
                InfoModule m = item.getModule();
                m.getExposeFromDB();
                m.getOnlyContentFromDB();

                String text = m.getContentAsString();
                if (text != null) {
                    layout.setContentAtPosition(li, text, 1);
                }
            }
            li++;
        }

        String html = layout.getHTML();
        return html;
    }

    private String savePic(InfoModule im) {
        String path = "";
        if (temp) {
            path = Main.tempDir;
        } else {
            path = Main.slidesDir;
        }

        String tag = "";
        try {
            ModuleFile mf = new ModuleFile(im, path);
            mf.save();

            // For a file named a.png in directory d this yields "file:d/a.png" on systems whose
            // separator is "/".
            tag = "file:" + path + File.separator + mf.getFilename();

        } catch (CommandException ex) {
            // On failure the error is logged and the empty tag is returned, so a static slide
            // receives an empty picture slot.
            Log.error("", ex);
        }

        return tag;
    }

    public void setTemp() {
        temp = true;
    }
}
