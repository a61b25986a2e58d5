/*
 * Restricts a Swing file chooser to directories and to image files chosen by extension. A default
 * mode admits gif, jpeg and jpg, a special code narrows that set, and extra extensions can be
 * added at runtime. accept decides for each file, and getDescription picks its label from the same
 * state.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.puzzle.ModuleFile;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {
	/**
	 * Extensions added by setOtherType, checked case-insensitively before the standard types. A
	 * duplicate only repeats a check.
	 */
	private Vector otherTypes = new Vector();
	private String specialType = "";

	public ImageFileFilter(String specType) {
		super();
		specialType = specType;
	}

	public ImageFileFilter() {
		super();
		specialType = "";
	}

	public void setOtherType(String extension) {
		otherTypes.add(extension);
	}

	public boolean accept(File file) {
		// directories are allowed
		if (file.isDirectory()) {
			return true;
		}

		// get extension
		final String extension = ModuleFile.getExtension(file);

		// other types
		for (int i = 0; i < otherTypes.size(); i++) {
			String otherType = (String) otherTypes.elementAt(i);
			Log.message(extension + otherType);
			otherType.toLowerCase();
			if (extension != null && extension.toLowerCase().equals(otherType.toLowerCase())) {
				return true;
			}
		}

		// standard types
		if ((specialType.equals("") & extension != null)) {

			if (extension.equals("gif")) {
				return true;

			}
			else if (extension.equals("jpeg")) {
				return true;

			}
			else if (extension.equals("jpg")) {
				return true;
			}
		}
		else if (!specialType.equals("") & extension != null) {
			if ((extension.equals("gif") & specialType.equals("IG"))) {
				return true;
			}
			else if ((extension.equals("jpeg") & specialType.equals("IJ"))) {
				return true;
			}
			else if ((extension.equals("jpg") & specialType.equals("IJ"))) {
				return true;
			}
		}

		return false;
	}

	public String getDescription() {
		String desc = "";
		// Added types outrank the special code, so code IG plus one added type still gets the long
		// label.
		if ((specialType.equals("") && otherTypes.size() == 0)) {
			desc = "Pictures (gif, jpeg)";

		}
		else if (otherTypes.size() > 0) {
			desc = "Pictures (gif, jpeg, bmp, tiff, psd, max)";

		}
		else if (specialType.equals("IG")) {
			desc = "Pictures (gif)";

		}
		else if (specialType.equals("IJ")) {
			desc = "Pictures (jpeg)";
		}

		return desc;
	}
}
