/*
 * Renders a text layout element as HTML and serialises it back to a self-closing TEXT tag. getHTML
 * takes the text from the InfoModule loaded for key or, with no key, from the literal content. It
 * shortens that text to displaylength, passes it through LinkFilter and wraps it in an aligned
 * paragraph with an anchor and editors info. getContent packages content, name and infobit type
 * for storage.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.publishing.LinkFilter;

import java.util.Vector;

public class TextTag extends TextBasedTag 
{
    public String getHTML() 
    {
    	String html = "";
        InfoModule im = null;
        String displayContent = null;
        
        if(key != null)
        {
            Log.message("TextTag.getHTML() Es wird gerade "+key.getShortKeyString()+" bearbeitet !");
 
            // Inhalt laden
        	im = new InfoModule(key);
        	im.getExposeFromDB();
        	im.getOnlyContentFromDB();
        	im.getExposeAtrFromDB();
        
        	html = im.getContentAsString();
        	
        	// With a key, the loaded text overwrites content and is truncated in place, so a later
        	// getContent stores the shortened text.
        	content = html;
            
            // For displaylength 10 and 25 characters, content becomes the first 10 characters plus
            // "..."; a zero or negative displaylength, or text no longer than it, leaves the text
            // whole.
            if(displaylength>0 && displaylength<content.length()) 
            {
                content = new StringBuffer().append(content.substring(0,displaylength)).append("...").toString();
            }                        
        }
        else if(content != null && content.trim().length()>0)
        {
            // Without a key, truncation goes into displayContent so the stored content stays
            // intact; null or blank content skips this branch and reaches the filter unchanged.
            Log.message("Es wird gerade ein Tag bearbeitet der keinen key besitzt !");
            
            if(displaylength>0 && displaylength<content.length()) 
            {
                displayContent = new StringBuffer().append(content.substring(0,displaylength)).append("...").toString();
            }
        }
    	    	
        // Reset before filtering so the vector only holds keys collected by this render.
        usedLiteratureKeys = new Vector();
        
        Log.message("TextTag.getHTML()1");
                
        // Filtert die Links heraus und wandelt diese in entsprechende Links um !
        html = LinkFilter.filter(displayContent != null ? displayContent : content,key,usedLiteratureKeys,false);
        
        Log.message("TextTag.getHTML()2");
        
        // Horalign values other than 0 and 1 leave the filtered text without a paragraph wrapper.
        if(getHoralign() == 1) 
        {
            html = new StringBuffer().append("<p align=\"RIGHT\">").append(html).append("</p>").toString();
        }
        else if(getHoralign() == 0)
        {
            html = new StringBuffer().append("<p align=\"LEFT\">").append(html).append("</p>").toString();
        }

        if(getNewsection())
        {
            html = new StringBuffer().append(html).append("<br clear=\"all\" />").toString();
        }
        
        if(key!=null) 
        {
            // The editors info is prepended after the anchor is added, so the output starts with
            // the editors info, then the anchor, then the paragraph.
            html = new StringBuffer()
            .append("<a name=\"")
            .append(key.getShortKeyString())
            .append("\"></a>\n")
            .append(html).toString();

        	html = new StringBuffer().append(getEditorsInfo(key.getShortKeyString())).append(html).toString();
        }

        Log.message(new StringBuffer().append("TextTag.getHTML() ").append(Main.timeEnd()).toString());
        
    return html;
    }

    public String getTag() {
        return getTag(true);
    }

    public DataContainer getContent()
    {
        DataContainer data = new DataContainer();
        LayoutContent lc = new LayoutContent();
        lc.setLayoutContent(content);
        
       
        // Without a key the name is used as it stands, even if empty, and no infobit type is set.
        if(key==null) 
        {
            data.setName(name);
            data.add(lc);
            return data;
        }
        
        String type = key.getType().getName();
    
        lc.setInfobitType(type);
        
        // With a key, an empty name falls back to textContent.
        if(name.length()>0) 
        {
        	data.setName(name);
        } 
        else
        {
        	data.setName("textContent");
        }
        data.add(lc);
        
        return data;
    }

    public String getTag(boolean complete) {
    	String keyString = "";
        if(key!=null) {
            keyString = key.getShortKeyString();
        }
        // Serialises newsection, horalign, name, len, class, element and id; the key itself is not
        // written out.
        String resultString = 
        	 new StringBuffer().append("<TEXT newsection=\"")
        .append(getNewsectionStr()).append("\"").append(" horalign=\"")
        .append(getHoralignStr()).append("\"")
        .append(" name=\"").append(name).append("\"").append(" len=\"")
        .append(displaylength).append("\"")
        .append(" class=\"").append(getStyleClass()).append("\"")
        .append(" element=\"")
        .append(getLayoutPosition()).append("\"")
        .append(" id=\"")
        .append(getId()).append("\" />").toString();       
        
    return resultString;
    }

    /* (non-Javadoc)
     * @see de.zenvidex.oscar.layout.LayoutTag#deleteContent()
     */
    @Override
    public void deleteContent() {
        // Clearing key as well sends the next getHTML down the literal-content branch with empty
        // text.
        content = "";
        key     = null;
    }
}
