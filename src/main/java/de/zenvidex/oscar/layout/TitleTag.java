/*
 * Renders a caption block for a layout and writes its settings back out. getHTML builds the HTML:
 * if a key is set, it makes a numbered caption from the referenced info module; otherwise it uses
 * the tag's own text. The result is wrapped in a one-cell table aligned by horalign and veralign.
 * getTag writes the settings as a self-closing TITLE element, and getContent packs the text and
 * key type into a DataContainer. All of these share key, content, width and veralign, and getHTML
 * can change width and content, which alters later getTag and getContent results.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.publishing.LinkFilter;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

public class TitleTag extends TextBasedTag 
{
	private static final String testString="Titel\n";    
	/**
	 * True means top alignment and false means bottom, both in the rendered cell and in the
	 * serialized tag.
	 */
	private boolean veralign;
	/**
	 * Zero means no width is set: getHTML then tries the image's pixel width, and getTag writes
	 * "auto".
	 */
	private int width;
    
    /* (non-Javadoc)
	 * @see de.zenvidex.oscar.layout.LayoutTag#deleteContent()
	 */
	@Override
	public void deleteContent() {
		// Clears both the text and the key, so the next getHTML has an empty content and no key,
		// and renders only an empty table.
		content = "";
		key = null;
	}

    /* (non-Javadoc)
     * @see de.zenvidex.oscar.layout.LayoutTag#getHTML()
     */
    public String getHTML() 
    {    	    	
    	usedLiteratureKeys = new Vector();
    	
    	// Initialisiere
    	String html = "";
    	InfoModule im = null;
    	
    	// Global Title Value
    	usedLiteratureKeys = new Vector();
        if(key!=null)
        {    	    	    	       
	        // Inhalt des InfoModuls anzeigen
        	im = new InfoModule(key);
			im.getExposeFromDB();
	        im.getOnlyContentFromDB();
	        im.getExposeAtrFromDB();
	        
	        // The short key string selects the cross-link entry whose number labels the caption.
	        String keyStr = im.getKey().getShortKeyString();
	        
	        LinkData ld = HScript.getCrossLinksData(keyStr);
	        
	        String number="";
	        if(ld!=null) {
	        	number = ld.number;
	        }
	        
	        // The measured width is stored in the field, so it is kept for later calls and getTag
	        // then writes that number instead of "auto".
	        if(width==0) 
	        {
		        byte[] buff = im.getContentAsBytes();
		        
		        if(buff!=null) 
		        {		    	
			    	ImageIcon ii = new ImageIcon(buff);						
			    	Image image = ii.getImage();
			    	width = image.getWidth(MainFrame.getInstance());
		        }
	        }
	        
	        String titleKind = "";
	        
	        // Picture and picture-bundle keys share one label; any key type not listed keeps an
	        // empty label.
	        if(key.isPicture() | key.isPicBundle()) 
	        {
	        	titleKind = "Bild";
	        } 
	        else if(key.isTable())
	        {
	        	titleKind = "Tabelle";
	        }
	        else if(key.isAnimation())
	        {
	        	titleKind = "Animation";
	        }
	        
	        // For a picture whose cross-link number is "3", this gives "<b>Bild 3:</b> "; with no
	        // link data the number is empty, giving "<b>Bild :</b> ".
	        String title = new StringBuffer().append("<b>").append(titleKind).append(" ").append(number).append(":</b> ").toString();
	        
	        // Caption ausgeben
	        if(im.getCaption()!=null) 
	        {
	        	title = new StringBuffer().append(title).append(im.getCaption()).toString();
	        }
	        
	        Log.message("key != null");
	        
	        // The caption is filtered with the freshly reset usedLiteratureKeys vector, so only
	        // keys from this rendering are passed in.
	        title = LinkFilter.filter(title,key,usedLiteratureKeys,true);
	        html = new StringBuffer().append(html).append("<br></br>").append(title).append("<br></br><br></br>").toString();
        } 
        else
        {        	
			if(content.trim().length()>0) 
			{  
		        // The filtered text replaces the content field itself, so every later call filters
		        // the already filtered text again and getContent stores it.
		        content = LinkFilter.filter(content,key,usedLiteratureKeys,true);
		        
		        html = new StringBuffer().append(html).append(content).toString();
	        
		        Log.message("key == null");
		        
		        html = new StringBuffer().append(html).append("<br></br>").toString();        
			}
			else 
			{
				// Blank content gives empty inner HTML, but the empty table wrapper below is still
				// emitted.
				html = "";
			}
        }
        
        String ha = "";
        // Only the value 1 gives right alignment; any other value falls back to left.
        if(getHoralign() == 1)
        {
            ha = "RIGHT";
        } 
        else
        {
        	// Default
            ha = "LEFT";
        }

        String va = "";
        if(veralign)
        {
            va = "TOP";
        } 
        else
        {
        	// Default
            va = "BOTTOM";
        }
        
        // The width goes straight into the cell, so a width still at zero yields width="0" here,
        // not "auto".
        html = new StringBuffer().append("<!-- Title Begin -->\n")
        .append("<Table width=\"100%\" border=\"")
        .append(debugborder).append("\">").append("<tr><td valign=\"")
        .append(va).append("\" align=\"").append(ha).append("\" width=\"")
        .append(width).append("\">")
        .append(html).append("</td></tr>").append("</TABLE>\n").append("<!-- Title End -->\n").toString();        
        
    return html;
    }

    public String getTag()
    {
        return getTag(true);
    }

    public DataContainer getContent()
    {
        DataContainer data = new DataContainer();
        
        String type = key != null ? key.getType().getName() : null;
        
        LayoutContent lc = new LayoutContent();
        lc.setInfobitType(type);
        lc.setLayoutContent(content);
        
        // An empty name falls back to the fixed name "titleContent".
        if(name.length()>0) 
        {
            data.setName(name);
        } 
        else 
        {
        	data.setName("titleContent");
        }
        
        data.add(lc);
     
    return data;
    }

    public String getTag(boolean complete)
    {                   
        String keyString = "";
               
        String resultString = "";
        
        if(key!=null) 
        {
            keyString = key.getShortKeyString();
        }
        
        String widthStr = "auto";
        
        // Zero or negative widths are written as "auto".
        if(width>0) 
        {
            widthStr = new StringBuffer().append("").append(width).toString();
        }
        
        resultString = 
        	 new StringBuffer().append("<TITLE newsection=\"")
        .append(getNewsectionStr()).append("\"")
        .append(" horalign=\"").append(getHoralignStr())
        .append("\"").append(" width=\"")
        .append(widthStr).append("\"")
        .append(" class=\"").append(getStyleClass()).append("\"").append(" veralign=\"")
        .append(getVeralignStr()).append("\"")
        .append(" element=\"")
        .append(getLayoutPosition()).append("\"").append(" id=\"")
        .append(getId()).append("\" />").toString();        
        
    return resultString;
    }

    public void setVeralign(boolean v) 
    {
        veralign = v;
    }

    public boolean getVeralign() 
    {
        return veralign;
    }

    public String getVeralignStr() 
    {
        String v = "";
        if(veralign) 
        {
            v = "TOP";
        }
        else 
        {
            v = "BOTTOM";
        }
        return v;
    }

    public void setWidth(int w) 
    {
        width = w;
    }

    public void setWidth(String w) 
    {
        // If the conversion yields 0, getHTML later measures the image and getTag writes "auto".
        int wv = LayoutTag.convert(w,0);
        setWidth(wv);
    }

    public int getWidth() 
    {
        return width;
    }

}
