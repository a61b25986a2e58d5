/*
 * Renders a table layout element to nested HTML and serialises it back to a self-closing TABLE
 * tag. getHTML takes the inner markup from the InfoModule loaded for key or, with no key, from the
 * literal content, and wraps it in an aligned table. It then hands that table to
 * getTableConstruct, which places it beside a caption cell and spacer images. The caption is built
 * into the titleStr field during getHTML, so getTableConstruct must run after that step.
 * getContent packages the raw content and infobit type for storage.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.publishing.LinkFilter;

import java.util.Vector;

public class TableTag extends TextBasedTag 
{
	/**
	 * Nesting depth used to build the relative path to the spacer image; each level above one adds
	 * one "../" prefix.
	 */
	private int level;
	/**
	 * Caption HTML set by getHTML when a key exists and read by getTableConstruct; with no key it
	 * keeps its earlier value, which is empty on a new tag.
	 */
	private String titleStr="";
	
	/* (non-Javadoc)
	 * @see de.zenvidex.oscar.layout.LayoutTag#deleteContent()
	 */
	@Override
	public void deleteContent() {
		// Clearing key as well as content sends the next getHTML down the literal-content branch,
		// which then renders an empty inner cell.
		content = "";
		key     = null;
	}	
	
    /* (non-Javadoc)
     * @see de.zenvidex.oscar.layout.LayoutTag#getHTML()
     */
    public String getHTML() 
    {
    	String html = "";    	
    	// Reset before the caption is link-filtered, so the vector only holds what this render
    	// collects.
    	usedLiteratureKeys = new Vector();
    	    	
    	InfoModule im = null;
    	    	
    	// Global Table Value
        if(key!=null)
        {    	        
	        // Inhalt des InfoModuls
	    	im = new InfoModule(key);
			// The three loads run before getContentAsString and getCaption read the module.
			im.getExposeFromDB();
	        im.getOnlyContentFromDB();
	        im.getExposeAtrFromDB();
	        html = im.getContentAsString();
	        
	        // Make a nice title for the table
	        LinkData ld = HScript.getUnusedCrossLinksData(key.getShortKeyString());
	        
	        String number="";
	        // Without cross-link data the number stays empty, giving "<b>Tabelle :</b> "; with
	        // number 3 it reads "<b>Tabelle 3:</b> ", and the caption, if any, follows.
	        if(ld!=null) 
	        {
	        	number = ld.number;
	        }
	        
	        titleStr = "<b>Tabelle "+number+":</b> ";
	                    
	        if(im.getCaption()!=null) titleStr = new StringBuffer().append(titleStr).append(im.getCaption()).toString();
	        
	        // The caption is filtered with the flag true, whereas TextTag filters its body text
	        // with false.
	        titleStr = LinkFilter.filter(titleStr,key,usedLiteratureKeys,true);
        }
        else
        {
        	html = content;
        }
        
        String ha = "";
        // Horalign 0 gives LEFT and 1 gives RIGHT; any other value leaves the align attribute
        // empty.
        if(getHoralign() == 0)
        {
            ha = "LEFT";
        } 
        else if(getHoralign() == 1)
        {       	
        	ha = "RIGHT";
        }
    	    	
        // The inner table carries debugborder as its border width and holds the content in a
        // single cell.
        html = new StringBuffer().append("<table border=\"")
        .append(debugborder).append("\" align=\"").append(ha).append("\">")
        .append("<tr><td>").append(html).append("</td></tr>")
        .append("</table>").toString();
                    	
        // Create a Table Construct
        html = getTableConstruct(html);
                            
        // The clearing break is appended after the whole construct, and the editors info is
        // prepended last, so it sits outside everything else.
        if(getNewsection())
        {
            html = new StringBuffer().append(html).append("<br clear=\"all\" />").toString();
        }
        
        if(key!=null) 
        {
        	html = new StringBuffer().append(getEditorsInfo(key.getShortKeyString())).append(html).toString();
        }

    return html;
    }

    public String getTag() 
    {
        return getTag(true);
    } 

    /**
     * Type is the key's type name, or null when no key is set; the container name is always
     * tableContent.
     */
    public DataContainer getContent()
    {
        String type = key != null ? key.getType().getName() : null;
        LayoutContent lc = new LayoutContent();
        lc.setInfobitType(type);
        lc.setLayoutContent(content);
        DataContainer data = new DataContainer();
        data.setName("tableContent");
        data.add(lc);      
        return data;
    }

    public String getTag(boolean complete)
    {
    	String keyString = "";    	    	
        if(key!=null) 
        {
            keyString = key.getShortKeyString();
        }
        String resultString = "";
        // Writes only the newsection, horalign, element and id attributes.
        resultString = 
        	 new StringBuffer().append("<TABLE newsection=\"")
	        .append(getNewsectionStr())
	        .append("\" ")
	        .append("horalign=\"")
	        .append(getHoralignStr())
	        .append("\" ")
	        .append("element=\"")
	        .append(getLayoutPosition())
	        .append("\" ")
	        .append("id=\"")
	        .append(getId())
	        .append("\" />").toString();
               
        return resultString;
    }

    /**
     * Wraps the rendered table in a borderless outer table made of a top spacer row, the picture
     * and title cells arranged by horalign and titlePos, and a bottom spacer row. It reads
     * titleStr, so getHTML must set that field first.
     */
    private String getTableConstruct(String table) 
    {
    	String html = "";        
    	String align ="LEFT";
    	String hAlign = "LEFT";
    	String vAlign = "TOP";
        
    	// top or bottom
    	if(titlePos==4 | titlePos==8 ) 
    	{
    		vAlign = "BOTTOM";
        }
        else 
        {
        	vAlign = "TOP";
        }
        
    	// right or left
        if(titlePos==1 | titlePos==5) 
        {
            hAlign = "RIGHT";
        }
        else 
        {
            hAlign = "LEFT";
        }
        
        // LEFT or RIGHT
        if(getHoralign()==1) 
        {
            align = "RIGHT";
        }
        else
        {
            align = "LEFT";
        }
        
        String path="";
        // For level 3 the loop runs twice, giving "../../dummy2.gif"; level 0 or 1 adds no prefix.
        for(int i=0;i<(level-1);i++) 
        {
            path = new StringBuffer().append("../").append(path).toString();
        }
        
        String dummy = new StringBuffer().append(path).append("dummy2.gif").toString();
        dummy = FileUtils.webPath(dummy);
        
        // The three spacer images take their size from the top, left and bottom borders: height
        // for the top and bottom ones, width for the left one.
        String dummyT = new StringBuffer().append("			<img class=\"dummy\" width=\"1\" height=\"").append(getTopBorder()).append("\" src=\"").append(dummy).append("\"  border=\"0\">\n").toString();
        
        String dummyW = new StringBuffer().append("			<img class=\"dummy\" width=\"").append(getLeftBorder()).append("\" height=\"1\" src=\"").append(dummy).append("\"  border=\"0\">\n").toString();
        
        String dummyB = new StringBuffer().append("			<img class=\"dummy\" width=\"1\" height=\"").append(getBottomBorder()).append("\" src=\"").append(dummy).append("\"  border=\"0\">\n").toString();
        
        String titleCell = new StringBuffer().append("		<td class=\"title_tab\" align=\"").append(hAlign).append("\" valign=\"").append(vAlign).append("\">\n")
        .append("			").append(titleStr).append("\n")
        .append("		</td>\n").toString();
        
        // The left-border spacer cell spans two rows, matching the layouts where title and picture
        // sit in separate rows.
        String dummyCell = new StringBuffer().append("		<td rowspan=\"2\">\n").append(dummyW).append("		</td>\n").toString();        
                
        String picCell = new StringBuffer().append("		<td class=\"pic\"  valign=\"top\" align=\"left\">\n")
        .append("			").append(table)
        .append("		</td>\n").toString();

        
        // Zusammensetzen
        // LEFT
        //  Title over
        if(getHoralign()==0 & (titlePos==1 | titlePos==11)) 
        {
            html = new StringBuffer().append("	<tr>\n").append(titleCell).append(dummyCell)
            .append("	</tr>\n")
            .append("	<tr>\n")
            .append(picCell).append("	</tr>\n").toString();
       
        //  Title below
        }
        else if(getHoralign()==0 & (titlePos==7 | titlePos==5)) 
        {
            html = new StringBuffer().append("	<tr>\n").append(picCell).append(dummyCell)
            .append("	</tr>\n")
            .append("	<tr>\n")
            .append(titleCell)
            .append("	</tr>\n").toString();
        
        //  Title left
        }
        else if(getHoralign()==0 & (titlePos==8 | titlePos==10)) 
        {
            html = new StringBuffer().append("	<tr>\n")
            .append(titleCell)
            .append(picCell)
            .append(dummyCell)
            .append("	</tr>\n").toString();
        }
        
        //  Title right
        else if(getHoralign()==0 & (titlePos==2 | titlePos==4)) 
        {
            html = new StringBuffer().append("	<tr>\n")
            .append(picCell)
            .append(titleCell)
            .append(dummyCell)
            .append("	</tr>\n").toString();
        } 
        
        // RIGHT
        //  Title over
        if(getHoralign()==1 & (titlePos==1 | titlePos==11)) 
        {
            html = new StringBuffer().append("	<tr>\n")
            .append(dummyCell)
            .append(titleCell)
            .append("	</tr>\n")
            .append("	<tr>\n").append(picCell)
            .append("	</tr>\n").toString();
        
        //  Title below
        } 
        else if(getHoralign()==1 & (titlePos==7 | titlePos==5)) 
        {
            html = new StringBuffer().append("	<tr>\n")            
            .append(dummyCell)
            .append(picCell)
            .append("	</tr>\n")
            .append("	<tr>\n")
            .append(titleCell)
            .append("	</tr>\n").toString();
        
        //  Title left
        } 
        else if(getHoralign()==1 & (titlePos==8 | titlePos==10)) 
        {
            html = new StringBuffer().append("	<tr>\n")
            .append(dummyCell)
            .append(titleCell)
            .append(picCell)
            .append("	</tr>\n").toString();
            
        //  Title right
        } 
        else if(getHoralign()==1 & (titlePos==2 | titlePos==4)) 
        {
        	html = new StringBuffer().append("	<tr>\n")
            .append(dummyCell)            
            .append(picCell)
            .append(titleCell)            
            .append("	</tr>\n").toString();
        }                        
        
        // Globale Tableausbreitung
        html = new StringBuffer().append("<table class=\"").append(getStyleClass()).append("\" align=\"").append(align).append("\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n")
        .append("	<tr>\n")
        .append("		<td colspan=\"2\">\n").append(dummyT).append("		</td>\n")
        .append("	</tr>\n")
        .append(html)
        .append("	<tr>\n")
        .append("		<td colspan=\"2\">\n").append(dummyB).append("		</td>\n")
        .append("	</tr>\n")            
        .append("</table>\n").toString();
            
    return html;
}

}
