package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.puzzle.ModuleFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filemanager filtering animations files like .dcr
 *
 */
public class AnimationFileFilter extends FileFilter
{

    public AnimationFileFilter()
    {
        super();
    }

    /**
      * Determines, whether the given files is accepted.
      */
    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }

        String extension = ModuleFile.getExtension(f);

        if (extension != null)
        {
            if (extension.equals("dcr"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

    }

    /**
     * Returns the description of the filemask
     */
    public String getDescription()
    {
        return "Just Animations";
    }
}
