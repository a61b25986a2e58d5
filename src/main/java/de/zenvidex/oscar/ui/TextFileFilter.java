/*
 * Limits a Swing file chooser to text-like files, taking each file's extension from
 * ModuleFile.getExtension and comparing it as an exact string.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.puzzle.ModuleFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TextFileFilter extends FileFilter{
  
        //Accept all directories and files with the extension
        //txt, xml, htm or html.
        public boolean accept(File f) {
	    // Directories are accepted so the user can still browse into folders.
	    if (f.isDirectory()) {
		return true;
	    }

	    // A file whose extension comes back null is rejected.
	    String extension = ModuleFile.getExtension(f);
	    if (extension != null) {
		if (extension.equals("txt")||
                    extension.equals("xml")||
                    extension.equals("htm")||
                    extension.equals("html")) 
                    return true;
		else 
                    return false;
	    }
	    return false;
        }

	/**
	 * The label shown for this filter in the chooser's list.
	 */
	public String getDescription() {
		return "Just Textfiles";
	}


}
