/*
 * File chooser filter that keeps directories visible for navigation and accepts only files whose
 * extension, taken from ModuleFile.getExtension, is "exe".
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.puzzle.ModuleFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ProgramFilter extends FileFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        String extension = ModuleFile.getExtension(f);
        if (extension != null) {
            // The comparison is case-sensitive, and a file without an extension is rejected.
            if (extension.equals("exe")) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }


    //The description of this filter
    public String getDescription() {
        return "Just Programfiles";
    }

}
