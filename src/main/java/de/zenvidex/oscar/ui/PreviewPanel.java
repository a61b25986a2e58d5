/*
 * Shows a read-only HTML preview of the module currently held by ModuleClipboard in a single
 * shared panel. The panel registers with ModuleChangeDelegate for change and modification events,
 * and both run moduleChanged. Nothing is shown when preview is switched off in
 * PreSelectTabbedPane. Pictures and picture bundles load tempDir/<short key>.html after a WebFile
 * is built. Text is wrapped inline, and scripts are turned into an HTML file by Script and Bonder.
 * Any other module, or no module, loads config/empty.html. Afterwards the vertical scrollbar is
 * moved to half its maximum.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.ModuleModifiedListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.publishing.WebFile;
import de.zenvidex.oscar.puzzle.Bonder;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

/**
 * This is the panel to display the infomodule in its result display.
 * 
 */
public class PreviewPanel extends JPanel implements ModuleChangeListener, ModuleModifiedListener {
    /**
     * Read-only HTML view; moduleChanged may replace it with a new pane when loading the empty
     * page fails, so no other code should hold on to it.
     */
    private JEditorPane textArea;
    /**
     * Stays the same object for the panel's lifetime; only its viewport view changes when textArea
     * is replaced.
     */
    private JScrollPane sp;
    /**
     * Set only by the constructor, and null through the no-argument path; moduleChanged reads a
     * local module from the clipboard instead.
     */
    private InfoModule im;
    
    //für Singelton benötigt weil nur eine Instanz benötigt wird
	private static PreviewPanel exemplar;
	  
    /**
     * The only constructor getInstance uses, so the shared panel starts with no module.
     */
    private PreviewPanel() {
        this( null );
    }
    
    //Erzeugt eine Instanz falls momentan keine existiert
	//ansonsten wird die bereits vorhandene Instanz zurückgegeben.
	public static PreviewPanel getInstance() {
      if (exemplar==null) {
          return new PreviewPanel();
         } else {
           return exemplar;
      }
	}
    
    /**
     * Each constructed panel registers with ModuleChangeDelegate, so each one receives both change
     * and modification events.
     */
    private PreviewPanel( InfoModule infoModule ) {
      //exemplar wird auf this gesetzt damit der Rest des Porgramms damit arbeiten kann
      exemplar = this;
      im = infoModule;
      
      ModuleChangeDelegate.add( this );
      ModuleChangeDelegate.addModifiedListener( this ); // Preview also when module is modified
      addFocusListener(MainFrameFocusListener.getInstance());

      textArea = new JEditorPane();
        textArea.addFocusListener(MainFrameFocusListener.getInstance());
        textArea.setEditable( false );
        // Selection colours equal the normal colours, so selecting text causes no visible
        // highlight.
        textArea.setSelectedTextColor( textArea.getForeground() );
        textArea.setSelectionColor( textArea.getBackground() );

        sp = new JScrollPane( textArea );
        sp.addFocusListener(MainFrameFocusListener.getInstance());
        // Preferred size of the preview area in pixels: 450 wide, 620 high.
        sp.setPreferredSize( new Dimension(450,620));
        add( sp );
        sp.getVerticalScrollBar();
    }

    /**
     * Reads the module to show from ModuleClipboard, not from the im field; when preview is off it
     * returns before touching the display.
     */
    public void moduleChanged() {
		// Don't preview when the preview has been turned of in the interface
		PreSelectTabbedPane preSelPane = PreSelectTabbedPane.getInstance(); 
		if( preSelPane.isPreviewOff() )
			return;
        	
        ModuleClipboard cb = ModuleClipboard.getInstance();
        InfoModule im = cb.getModule();
        
        // The content type is set to HTML before any setText or setPage, so markup is rendered
        // rather than shown as plain text.
        textArea.setContentType("text/html");
        Document doc = textArea.getDocument();
        // JEditorPane compares the new URL with the document's "stream" property and skips loading
        // if they match; clearing it forces a reload of regenerated files that keep the same name.
        doc.putProperty("stream",null);
        // Taken before textArea can be replaced, and repainted once every branch has finished.
        Container parent = textArea.getParent();
        
        if ( im != null ) {

            // The WebFile is built only for its constructor's effect; the page is then read from
            // tempDir, separator, short key and ".html", so the short key A12 gives
            // tempDir/A12.html.
            if( im.isPicture() ) {
                new WebFile(im);
                String filename = new StringBuffer().append(Main.tempDir)
                .append( File.separator )
                .append( im.getKey().getShortKeyString())
                .append( ".html" ).toString();
                try {
                    textArea.setPage(new StringBuffer().append("file:").append(filename).toString());
                } catch( Exception e ) {
                    // A page that cannot be loaded is reported in an error dialog showing the
                    // exception text.
                    new de.zenvidex.oscar.ui.dialogs.Error( MainFrame.getInstance(),
                                   "Picture-Preview Error", e.toString() );
                }
            }  else if( im.isPicBundle() ) {
                // Picture bundles use the same page path and error handling as single pictures.
                new WebFile(im);
                String filename = new StringBuffer().append(Main.tempDir)
                .append( File.separator )
                .append( im.getKey().getShortKeyString())
                .append( ".html" ).toString();
                try {
                    textArea.setPage(new StringBuffer().append("file:").append(filename).toString()); 
                } catch( Exception e ) {
                    new de.zenvidex.oscar.ui.dialogs.Error( MainFrame.getInstance(),
                                   "Picture-Preview Error", e.toString() );
                }
            }
            else if( im.isText() ) {
                // The content is inserted into the body unescaped, so any markup it holds is
                // rendered.
                textArea.setText( "<html><head></head><body>" + im.getContentAsString() + "</body></html>" );                    
            } 
            else if ( im.isScript() ) {
                // erzeugen als web-seite und im editor anzeigen
                Log.message("previewpanel: "+new Date().getTime());
                // Non-modal, so it stays visible while conversion and page loading run, and it is
                // disposed afterwards.
                ProgressDialog d = new ProgressDialog( this, "Create Preview ..." );
                Script s = Script.convertFromBytes(im);
                // Numbering is applied to the script before the global script is set and the
                // Bonder is built from it.
                s.numbering(1);
                s.pictureNumbering("69"); // magic number - just not -1
                Bonder.setGlobalScript(s);
                Bonder bondage = new Bonder(s);
                // Sub-scripts are left out of the generated HTML.
                bondage.setNoSubScripts(true);
                // The file is requested as the record's short key plus ".html"; the path actually
                // loaded is read back from getFilename.
                bondage.createHTMLBondage(new StringBuffer().append(im.getKey().getRecordStringKey().getShortKeyString()).append( ".html" ).toString(), 
                                          true, true, true, false);
                String filename = bondage.getFilename();
                
                try {
                    Log.message("previewpanel: "+new Date().getTime());
                    textArea.setPage(new StringBuffer().append("file:").append(filename).toString()); 
                    Log.message("previewpanel: "+new Date().getTime());
                } catch( Exception e ) {
                }
                // Reached after success or failure, because the catch above handles every
                // exception from setPage.
                d.dispose();
            }
            else {
                try {    
                    // The fallback page is config/empty.html under the working directory given by
                    // user.dir.
                    String configDir = new StringBuffer().append(System.getProperty("user.dir")).append( File.separator ).append("config").toString();
                    Log.message(configDir );
                    textArea.setPage( new StringBuffer().append("file:").append(configDir).append(File.separator).append("empty.html").toString() );
                } catch( Exception e ) {
                    // loading failed -> replace with new editor here
                    textArea = new JEditorPane();
                    textArea.addFocusListener(MainFrameFocusListener.getInstance());
                    textArea.setEditable( false );
                    textArea.setSelectedTextColor( textArea.getForeground() );
                    textArea.setSelectionColor( textArea.getBackground() );
                    sp.setViewportView( textArea );
                }
            }
        }
        else { // (im==null)
          // With no module the empty page is loaded as well; if that fails, the previous content
          // stays.
          Log.message("im ist NULL");
          try {    
                String configDir = new StringBuffer().append(System.getProperty("user.dir")).append( File.separator ).append("config").toString();
                Log.message(configDir );
                textArea.setPage( new StringBuffer().append("file:").append(configDir).append( File.separator ).append("empty.html").toString());
          } catch( Exception e ) {
          }
        }
        parent.repaint();
        JScrollBar scrollbar = sp.getVerticalScrollBar();
        Log.message( new StringBuffer().append("Scrollbar: ").append(scrollbar.getMinimum()).append(" ").append(scrollbar.getMaximum()).toString() );
        // Runs even when preview content was not loaded; with a maximum of 1000 the value becomes
        // 500.
        scrollbar.setValue( scrollbar.getMaximum()/2 );
        scrollbar.updateUI();
    }
    
	// Caches images loaded by URL
	static class ImageCache extends Hashtable {
		private final PreviewPanel previewPanel;

		ImageCache( PreviewPanel previewPanel) {
			this.previewPanel = previewPanel;
		}

		/**
		 * On a miss the key is cast to URL and an image is created through the default Toolkit, so
		 * non-URL keys fail on a miss; the result is stored on every call, on hits as well.
		 */
		public Object get(Object comingIn) {
			Object it = super.get(comingIn);
			if (it == null)
				it = Toolkit.getDefaultToolkit().createImage((URL) comingIn);
			super.put(comingIn, it);
			return it;

		}
    }
    
    /**
     * An edit to the module triggers the full preview rebuild, the same as selecting a new module.
     */
    public void moduleModified() {
        moduleChanged();
    }
}
