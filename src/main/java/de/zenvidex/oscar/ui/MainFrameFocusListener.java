/*
 * Checks, whenever a component it is attached to gains focus, whether the file the clipboard
 * module was written to for outside editing has changed on disk, and offers to bring the changes
 * back. One shared instance is handed out by getInstance. A change is detected by comparing the
 * file's modification time with the one the clipboard recorded, and only while the clipboard's
 * save flag is set. Scripts are read back through the Splitter, while picture modules are reloaded
 * from the file and written to the database; both then notify module change listeners.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.puzzle.Splitter;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.JOptionPane;

public class MainFrameFocusListener implements FocusListener {

    private static MainFrameFocusListener instance;


    private MainFrameFocusListener() {
        this.instance = this;

    }

    public static MainFrameFocusListener getInstance() {
        if (instance == null) {
            instance = new MainFrameFocusListener();
        }
        return instance;
    }


    public void focusGained(FocusEvent e) {
        ModuleClipboard cb = ModuleClipboard.getInstance();
        File editFile = cb.getEditFile();
        // Nothing happens unless the clipboard holds both an edit file and a module.
        if (editFile != null && cb.getModule() != null) {
            ModuleKey k = cb.getModule().getKey();
            RecordInfobitType type = k.getType();
            //if created file for editing has modified
            long preLastModification = cb.getLastModification();
            long lastModification = editFile.lastModified();
            Log.message(editFile.getPath() + ": " + preLastModification + "/" + lastModification);
            // Any difference counts, not only a newer time: a recorded 1000 against 1500 on disk
            // triggers, while equal values do not.
            if (cb.isSaveEditFile() && (preLastModification != lastModification)) {
                // The flag is cleared before any dialog, so focus returning after the dialog does
                // not raise the question again.
                cb.setSaveEditFile(false);

                // Scripts are recognised by the type name SC; other types are handled only when
                // the key is a picture.
                if (type.getName().equals("SC")) {
                    int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(), "This Script has changed: " + editFile.getPath() + ". Update ?");
                    if (answer == 0) {
                        // The confirm flag is off while the Splitter reads the file back and is
                        // turned on again afterwards, and createNewScript is then set.
                        cb.setConfirmFlag(false);
                        Splitter splitter = new Splitter();
                        splitter.openAndPut(editFile.getPath());

                        cb.setConfirmFlag(true);
                        cb.createNewScript = true;

                        ModuleChangeDelegate.fireModuleHasChanged();

                    }
                } else if (cb.getModule().getKey().isPicture()) {
                    int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(), "This File has changed: " + editFile.getPath() + ". Update ?");
                    // For pictures the new modification time is recorded whatever the answer; the
                    // script branch does not record it.
                    cb.setLastModification(lastModification);
                    if (answer == 0) {
                        ModuleFile fileIn = new ModuleFile(editFile.getPath());

                        try {
                            InfoModule im = cb.getModule();
                            fileIn.loadContent(im);

                            Log.message("MainFrameFocusListener.focusGained()");
                            // The file's content is loaded into the module and stored with
                            // putContentIntoDB(true), and the module is put back into the
                            // clipboard before listeners are told. A failure is logged, and
                            // listeners are not notified.
                            im.putContentIntoDB(true);
                            cb.setModule(im);
                            ModuleChangeDelegate.fireModuleHasChanged();
                        } catch (Exception ex) {
                            Log.error("", ex);
                        }
                    }
                }

            }
        }
    }

    public void focusLost(FocusEvent e) {
    }
}
