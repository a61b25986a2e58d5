/*
 * Shows the modules found by the current search as a single shared Swing list. setList swaps in a
 * new Vector of modules and reports its size to the result tab pane. The nested renderer draws
 * each entry as one monospaced line: language, padded name, date and description or caption. Its
 * text colour depends on selection and completeness, and its icon is picked by module type. Each
 * time a cell is painted, the renderer first reloads that module's attributes from the database.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This is the main result display of the infobaseManager. It contains all found
 * InfoModules for the current search request in the program.
 * 
 * Selections are handled by a ResultListListener, the cells are drawn by a
 * ModuleListCellRenderer.
 */
public class ModuleList extends JList {
    /**
     * The one shared list, stored by the constructor; once it is set, getInstance keeps returning
     * it.
     */
    private static ModuleList exemplar;
    
    /**
     * Private so that lists are made only through getInstance; the instance stores itself first,
     * then wires the selection listener, focus listener and renderer.
     */
    private ModuleList() {
        exemplar = this;
        addListSelectionListener( new ResultListListener() );
        addFocusListener(MainFrameFocusListener.getInstance());
        setCellRenderer( new ModuleListCellRenderer(this) );
    }

    /**
     * Creates the list on the first call; later calls get the same object because the constructor
     * has already stored it in exemplar.
     */
    public static ModuleList getInstance() {
      if (exemplar!=null) {
          return exemplar;
        } else {
           return new ModuleList();
        }
    }

    /**
     * Every element must be an InfoModule, because the renderer casts each value; after the data
     * swap the result tab shows the vector size, so 12 modules give a count of 12.
     */
    public void setList( Vector moduleInfos ) {
        super.setListData( moduleInfos );

        ResultListTabbedPane tab = ResultListTabbedPane.getInstance();
        tab.setResultCount( moduleInfos.size() );
    }
    
    /** 
     * Renders the cells inside the result-list.
     */
    static class ModuleListCellRenderer extends JLabel implements ListCellRenderer {
    	private final ModuleList moduleList;

		/**
		 * setOpaque(true) is needed because a JLabel is transparent by default and the per-cell
		 * backgrounds set below would not be painted.
		 */
		public ModuleListCellRenderer( ModuleList moduleList ) {
    		this.moduleList = moduleList;
            setOpaque(true);
        }

        /**
         * One label is reused for every cell, so each call resets font, colours, text and icon;
         * otherwise values from the previously drawn cell would carry over.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            setFont(new Font("Courier", Font.PLAIN, 12));

            // Any element that is not an InfoModule throws a ClassCastException here; the database
            // refresh that follows runs on every paint, before completeness and text are read.
            InfoModule im = (InfoModule) value;

            // refresh the module attributes from the database
            im.getExposeAtrFromDB();

            // Selected rows take the list's selection colours; unselected rows show complete
            // modules in black and incomplete ones in red, on the list background.
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground()); 
            } else {
                if (im.isComplete()) {
                    setForeground(Color.black);
                } else {
                    setForeground(Color.red);
                }
                setBackground(list.getBackground());
            }
            
            String description = im.getDescription(); 
            // Pictures and picture bundles show their caption instead of the description; the
            // single | evaluates both checks.
            if (im.isPicture()|im.isPicBundle()) {
                description = im.getCaption();
            }
            // The padding step below appends 25 spaces and keeps the first 25 characters, so
            // "Intro" becomes "Intro" plus 20 spaces and longer names are cut, keeping the Courier
            // columns aligned.
            String date = im.getModuleDate();
            
            // pad the name to a fixed width of 25 characters
            String name = ( im.getNameOfModule() + "                         ").substring(0,25);
            
            // The language's name is read directly, so getLanguage must return a record here.
            RecordLanguage language = im.getLanguage() ;
            setText( language.getName() + " " 
                     +  name + " " 
                     +  date + " "  
                     +  description );

            // The first matching type in this order wins, so a module that is both a picture and a
            // script gets the picture icon; a module matching none of the checks gets the document
            // icon.
            if( im.isPicture() ) {
                setIcon( new ImageIcon( Main.pictureIcon ));
            } else if ( im.isScript() ) {
                setIcon( new ImageIcon( Main.scriptIcon ) );
            } else if (im.isAniBundle()) {
                setIcon(new ImageIcon(Main.animationBundleIcon));
            } else if (im.isPicBundle()) {
                setIcon(new ImageIcon(Main.pictureBundleIcon));
            } else if (im.isAnimation()) {
                setIcon(new ImageIcon(Main.animationIcon));
            } else if (im.isTable()) {
                setIcon(new ImageIcon(Main.tableIcon));
            } else if (im.isLiterature()) {
                setIcon(new ImageIcon(Main.literatureIcon));
            } else if (im.isVideo()) {
                setIcon(new ImageIcon(Main.filmIcon));
            } else if (im.isCaption()) {
                setIcon(new ImageIcon(Main.headlineIcon));
            } else if (im.isLingoPack()) {                
                setIcon(new ImageIcon(Main.lingoIcon));
            } else {
                setIcon(new ImageIcon(Main.documentIcon));
            }

            return this;
        }
    } // ModuleListCellRenderer
}
