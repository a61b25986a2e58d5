/*
 * Video layout tag whose HTML output is only a clearing line break when the tag starts a new
 * section, and otherwise empty. getTag writes the section flag, alignment, four border values,
 * style class, layout position and id as a self-closing VIDEO element. getContent returns null
 * instead of a container, and deleteContent clears both content and key.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;

import java.util.Vector;

public class VideoTag extends ObjectBasedTag 
{
    public String getHTML() 
    {
    	String html = "";
    	
    	usedLiteratureKeys = new Vector();
        
        if(getNewsection()) 
        {
            // The clear="all" break moves what follows below any floated elements, so a new
            // section starts on a clear line.
            html = new StringBuffer().append(html).append("<br clear=\"all\" />").toString();
        }
        
        return html;
    }

    public String getTag() 
    {
        return getTag(true);
    }

    public DataContainer getContent()
    {
    	return null;
    }

    public String getTag(boolean complete) 
    {
    	String resultString = "";
    	String keyString = "";
        if(key!=null) {
            keyString = key.getShortKeyString();
        }
        resultString = 
        	 new StringBuffer().append("<VIDEO newsection=\"")
        .append(getNewsectionStr()).append("\"")
        .append(" horalign=\"").append(getHoralignStr()).append("\"")
        .append(" topborder=\"").append(getTopBorderStr()).append("\"")
        .append(" leftborder=\"").append(getLeftBorderStr()).append("\"")
        .append(" rightborder=\"").append(getRightBorderStr()).append("\"")
        .append(" bottomborder=\"").append(getBottomBorderStr()).append("\"")
        .append(" class=\"").append(getStyleClass()).append("\"")
        .append(" element=\"")
        .append(getLayoutPosition()).append("\"").append(" id=\"")
        .append(getId()).append("\" />").toString();               
        
    return resultString;
    }

    /* (non-Javadoc)
     * @see de.zenvidex.oscar.layout.LayoutTag#deleteContent()
     */
    @Override
    public void deleteContent() {
        content = "";
        key = null;
    }
}
