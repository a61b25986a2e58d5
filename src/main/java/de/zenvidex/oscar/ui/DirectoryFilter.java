/*
 * Lets a Swing file chooser list only directories; accept rejects every plain file.
 */
package de.zenvidex.oscar.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoryFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory();
    }


    //The description of this filter
    public String getDescription() {
        return "Just Directories";
    }

}
