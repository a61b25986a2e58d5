/*
 * Builds the HTML table and the LayoutXML markup for an ordered group of picture tags in a layout.
 * Elements are appended with addElement, and getHTML picks one of three layouts: a single column
 * through getHTMLCol, a single row through getHTMLRow, or several rows of column pictures
 * separated by spacer rows. Both row and column rendering cast each element to PictureTag, mark it
 * as grouped, pass on the title position and a border style, and then place the collected picture
 * and title cells according to titlePos. getHTML resets usedLiteratureKeys, which those helpers
 * then fill.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.FileUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The PictureGroupTag in a layout.
 * 
 */
public class PictureGroupTag extends LayoutTag {
	
	/**
	 * Child tags of the group; their order fixes both their position in the generated table and
	 * their order in the XML.
	 */
	private Vector elements =  new Vector();
    private boolean thumbnails;
	private int column;
	private String path;
	/**
	 * false means GROUP and true means STRIP; it also selects the spacer cell classes
	 * (space_hs/space_hg and space_vs/space_vg).
	 */
	private boolean kind = false; //GROUP (default) / STRIP
    /**
     * Static, so every instance shares it; getRelPath clears it and getLevel sets it, so only the
     * first element with cross-link data supplies the level.
     */
    private static boolean resultFound = false;
    private boolean col;

	/**
	 * gets the html presentation of the tag.
	 */
	public String getHTML()
	{
        return getHTML(false,"","",false);
	}

	/**
	 * Renders elements from index from (inclusive) to amount (exclusive), so amount is an end
	 * index and not a count; for example from=3 and amount=6 renders elements 3, 4 and 5.
	 */
	private String getHTMLRow(int from,int amount)
	{
        String spaceCellClass = "";
        if( kind)
            spaceCellClass = "space_hs";
        else
            spaceCellClass = "space_hg";
        String tdStyle = "";
        // The horizontal spacing becomes an explicit spacer width only when it is positive.
        int hs = getHSpace();
        if( hs > 0)
        {
            tdStyle += " style=\"";
            tdStyle += "width:"+hs+"px; ";
            tdStyle += "\" ";
        }

        // Spacers with rowspan 1 serve side titles, which use a single row; rowspan 2 lets one
        // spacer cover both the picture row and the title row.
        String spaceCell1 = "\t\t<td class=\""+spaceCellClass+"\" "+tdStyle+" rowspan=\"1\"></td>\n";
        String spaceCell2 = "\t\t<td class=\""+spaceCellClass+"\" "+tdStyle+" rowspan=\"2\"></td>\n";

		String html = "";
		String bLastCell =  "\t\t<td class=\"hlast\">";
		String bNormalCell =  "\t\t<td class=\"hgroup\">";
		String eCell = "</td>\n";
		
		String bRow = "	<tr>\n";
		String eRow = "	</tr>\n";

		Vector htmlStrings = new Vector();
		Vector titleStrings = new Vector();
		String h;
		String t;
		// tp: title 0 above, 3 right of, 6 below, 9 left of the picture
		int tp = 0;
		// titlePos 1/11 means above, 2/4 right, 5/7 below and 8/10 left; any other value leaves tp
		// at 0, so titles are rendered above.
		if( titlePos == 1 | titlePos == 11)
			tp = 0;
		else if( titlePos == 2 | titlePos == 4)
			tp = 3;
		else if( titlePos == 5 | titlePos == 7)
			tp = 6;
		else if( titlePos == 8 | titlePos == 10)
			tp = 9;

        // The LinkData list for this row only is shared by each picture in the row through
        // setGroupData.
        Vector groupData = new Vector();
        for( int i=from ; i<amount ; i++)
        {
            PictureTag pt = (PictureTag)elements.elementAt(i);
            LinkData ld = new LinkData( pt.getKey(),"","");
            groupData.add( ld);
        }
            
		for( int i=from ; i<amount ; i++)
		{
			LayoutTag tt = (LayoutTag)elements.elementAt(i);
			((PictureTag)tt).pictureGroup = true;
            ((PictureTag)tt).setGroupData( groupData);
			((PictureTag)tt).setTitlePos( titlePos);
			((PictureTag)tt).setStyleClass("border");
			// The anchor is prepended to each picture's HTML, and getUsedLiteratureLinks adds that
			// picture's literature keys to the group-wide usedLiteratureKeys.
			h = ((PictureTag)tt).getAnker()+((PictureTag)tt).getHTMLwithKey();
            ((PictureTag)tt).getUsedLiteratureLinks(usedLiteratureKeys);
			Log.message("pt: "+h);
			htmlStrings.add( h);
			t = ((PictureTag)tt).getTitleCell();
			Log.message("tt: "+t);
			titleStrings.add( t);
		}
		int rowAmount = htmlStrings.size();
		
		// With side titles there is one row: each picture cell is followed (tp 3) or preceded (tp
		// 9) by its title cell, with a spacer between pairs but none after the last, and the last
		// picture cell gets class hlast.
		if( tp == 3 | tp == 9)
		{
			html = html + bRow;
			for( int i=0 ; i<rowAmount ; i++)
			{
				if( tp == 3)
				{
					if( i == rowAmount-1)
						html += bLastCell;
					else
						html += bNormalCell;
					html += (String)htmlStrings.elementAt(i)+eCell;
					html += (String)titleStrings.elementAt(i);
					if( i < rowAmount-1)
						html += spaceCell1;
				}
				else if( tp == 9)
				{
					html += (String)titleStrings.elementAt(i);
					if( i == rowAmount-1)
						html += bLastCell;
					else
						html += bNormalCell;
					html += (String)htmlStrings.elementAt(i)+eCell;
					if( i < rowAmount-1)
						html += spaceCell1;
				}
			}
			html += eRow;
		}
		else if( tp == 6)
		{
			html+=bRow;
			for( int i=0 ; i<rowAmount ; i++)
			{
				if( i == rowAmount-1)
					html += bLastCell;
				else
					html += bNormalCell;
				h = (String)htmlStrings.elementAt(i);
				html += h;
				html += eCell;
				if( i < rowAmount-1)
					html += spaceCell2;
			}
			// Titles below: the picture row carries rowspan-2 spacers, so the second row holds
			// only the title cells.
			html += eRow+bRow;
			for( int i=0 ; i<rowAmount ; i++)
			{
				String titleStr = (String)titleStrings.elementAt(i);
				html += titleStr;
			}
			html += eRow;
		}
		else if( tp == 0) 
		{
			// Titles above: the title row carries the rowspan-2 spacers, so the picture row below
			// needs none.
			html+=bRow;
			for( int i=0 ; i<rowAmount ; i++)
			{
				String titleStr = (String)titleStrings.elementAt(i);
				html+=titleStr;
				if( i < rowAmount-1)
					html += spaceCell2;
			}
			html += eRow+bRow;
			for( int i=0 ; i<rowAmount ; i++)
			{
				if( i == rowAmount-1)
					html += bLastCell;
				else
					html += bNormalCell;
				h = (String)htmlStrings.elementAt(i);
				html += h ;
				html += eCell;
			}
			html += eRow;
		}
		
		Log.message("row:----------");
		Log.message(html);
		return( html);
	}

	/**
	 * Renders every element in one column, whatever the column setting; the first picture cell
	 * gets class vfirst and the rest vgroup.
	 */
	private String getHTMLCol() 
	{
        String tdStyle = "";
        // The vertical spacing becomes the spacer height only when it is positive.
        int vs = getVSpace();
        if( vs > 0)
        {
            tdStyle += " style=\"";
            tdStyle += "height:"+vs+"px; ";
            tdStyle += "\" ";
        }

        String spaceCell = "\t\t<td class=\"space_vg\" "+tdStyle+" colspan=\"1\"></td>\n";

		String bFirstCell =  "\t\t<td class=\"vfirst\">";
		String bNormalCell =  "\t\t<td class=\"vgroup\">";
		String eCell = "</td>\n";
		
		String bRow = "	<tr>\n";
		String eRow = "	</tr>\n";

		Vector htmlStrings = new Vector();
		Vector titleStrings = new Vector();
		String h;
		String t;
		// tp: title 0 above, 3 right of, 6 below, 9 left of the picture
		int tp = 0;
		if( titlePos == 1 | titlePos == 11)
			tp = 0;
		else if( titlePos == 2 | titlePos == 4)
			tp = 3;
		else if( titlePos == 5 | titlePos == 7)
			tp = 6;
		else if( titlePos == 8 | titlePos == 10)
			tp = 9;

		int amount = elements.size();
		LayoutTag tt;
		for( int i=0 ; i<amount ; i++)
		{
			tt = (LayoutTag)elements.elementAt(i);
			((PictureTag)tt).pictureGroup = true;
			((PictureTag)tt).setTitlePos( titlePos);
			((PictureTag)tt).setStyleClass("border");
			h = ((PictureTag)tt).getAnker()+((PictureTag)tt).getHTMLwithKey();
            ((PictureTag)tt).getUsedLiteratureLinks(usedLiteratureKeys);
			Log.message("pt: "+h);
			htmlStrings.add( h);
			t = ((PictureTag)tt).getTitleCell();
			Log.message("tt: "+t);
			titleStrings.add( t);
		}
		
		String html = "";
		for( int i=0 ; i<amount ; i++)
		{
			html += bRow;
				// For tp 6 the title goes into a new row under the picture; for tp 3 it stays in
				// the same row, after the picture.
				if( tp == 6 | tp == 3)
				{
					h = (String)htmlStrings.elementAt(i);
					if( i==0)
						html += bFirstCell;
					else
						html += bNormalCell;
					html += h+eCell;
					if( tp == 6)
						html += eRow+bRow;
					String titleStr = (String)titleStrings.elementAt(i);
					html += titleStr;
					// A spacer row goes between consecutive pictures but not after the last one.
					if( i < amount-1)
						html += eRow + bRow + spaceCell + eRow;
				}
				else if( tp == 0 | tp == 9)
				{
					String titleStr = (String)titleStrings.elementAt(i);
					html += titleStr;
					if( tp == 0)
						html += eRow+bRow;
					h = (String)htmlStrings.elementAt(i);
					if( i==0)
						html += bFirstCell;
					else
						html += bNormalCell;
					html += h+eCell;
					if( i < amount-1)
						html += eRow + bRow + spaceCell + eRow;
				}
				html += eRow;
		}
		
		return( html);
	}
	
	/**
	 * gets the html presentation of the tag.
	 */
	public String getHTML(boolean dyn, String picBrowser, String filePath, boolean thumb)
	{
        // Reset on each render, so only this call's pictures contribute literature keys.
        usedLiteratureKeys = new Vector();
        String tableClass = "";

        // horalign 0 gives class gl and 1 gives gr; any other value leaves the class empty.
        if( getHoralign() == 0)
            tableClass = "gl";
        else if( getHoralign() == 1)
            tableClass = "gr";

        String spaceCellClass = "";
        if( kind)
            spaceCellClass = "space_vs";
        else
            spaceCellClass = "space_vg";
        
        String tableStyle = "";

        int bb = getBottomBorder();
        int tb = getTopBorder();
        int lb = getLeftBorder();
        int rb = getRightBorder();
        // Margins are emitted only for positive borders, in the order top, left, right, bottom; if
        // none is positive, no style attribute is written.
        if( bb > 0 | tb > 0 | lb > 0 | rb > 0)
        {
            tableStyle += " style=\"";
            if( tb > 0)
                tableStyle += "margin-top:"+tb+"px; ";
            if( lb > 0)
                tableStyle += "margin-left:"+lb+"px; ";
            if( rb > 0)
                tableStyle += "margin-right:"+rb+"px; ";
            if( bb > 0)
                tableStyle += "margin-bottom:"+bb+"px; ";
            tableStyle += "\" ";
        }
		String html = "<table class=\""+tableClass+"\" "+tableStyle+"cellpadding=\"0\" cellspacing=\"0\" border=\""+debugborder+"\" align=\""+getHoralignStr()+"\">\n";
		
		String bCell =  "\t\t<td>";
		String eCell = "</td>\n";
		
		String bRow = "	<tr>\n";
		String eRow = "	</tr>\n";

		int size = elements.size();

        int vs = getVSpace();
        String tdStyle = "";
        if( vs > 0)
        {
            tdStyle += " style=\"";
            tdStyle += "height:"+vs+"px; ";
            tdStyle += "\" ";
        }
		
		// For example, 7 pictures with column 3 give rows 0-3, 3-6 and 6-7; column 0 or any value
		// of at least 7 gives a single row.
		if( column == 1)
		{
			html += getHTMLCol();
		}
		else if( column>=size | column == 0)
		{
			html += getHTMLRow( 0, size);
		}
		else if( column<size)
		{
			int count = column-1;
            // to is clipped to size, so the last row may hold fewer than column pictures.
            for( int from=0 ; from<size ; from+=column)
            {
                int to = from+column;
                if( to > size)
                    to = size;
                Log.message("f:t "+from+":"+to);
                html += getHTMLRow( from, to);
                // The spacer row goes only between picture rows, never after the last one.
                if( from+column < size)
                    html += bRow + "		<td class=\""+spaceCellClass+"\" "+tdStyle+"></td>\n"+eRow;
            }
		}

		html = html+"</table>\n";
		// Ends the float when the tag starts a new section.
		if( getNewsection())
			html+="<br clear=\"all\" />";
		html="<!-- PictureGroup Begin -->\n"+html+"\n<!-- PictureGroup End -->\n";
		return html;
	}

	/**
	 * The method to add an element to the PICTURE_GROUP
	 * @param element the LayoutTag to be added
	 */
	public void addElement(LayoutTag element)
	{
		elements.add(element);
	}

	/**
	 * The method returns the LayoutXML-tag of the PICTUREGROUP-tag. 
	 * The differentiation between the begin- and the endtag is implemented.
	 * The complete PICTUREGROUP including all its elements is returned
	 */
	public String getTag()
	{
		return( getTag(""));
	}

	/**
	 * returns the begintag of a picture group
	 */
	public String getBeginTag()
	{
		String kindStr = getKindStr();
		// cols, titlePos, hspace and vspace are written as raw fields; the other attributes come
		// from their string getters.
		String tag = "<PICTUREGROUP newsection=\""+getNewsectionStr()+"\" "+
                    "horalign=\""+getHoralignStr()+"\" "+
                    "topborder=\""+getTopBorderStr()+"\" "+
					"cols=\""+column+"\" "+
					"kind=\""+kindStr+"\" "+
					"titlePos=\""+titlePos+"\" "+
					"hspace=\""+hspace+"\" "+
					"vspace=\""+vspace+"\" "+
					"leftborder=\""+getLeftBorderStr()+"\" "+
					"rightborder=\""+getRightBorderStr()+"\" "+
					"bottomborder=\""+getBottomBorderStr()+"\" "+
					"id=\""+getId()+"\" >";
		return( tag);
	}
	
	/**
	 * returns the endtag of a picture group
	 */
	public String getEndTag()
	{
		return( "</PICTUREGROUP>");
	}
	
	/**
	 * Returns the begintag, the Tag represantation of all nested elements and the endTag for the
	 * complete PictureGroup. Each Tag is indented by the first paramter tab. Each nested tag is
	 * indented by tab plus one tab character.
	 * @param tab the indendation of the Begin- and End-Tag of the object
	 * @return returns the complete LayoutXML of the group
	 */
	public String getTag( String tab)
	{
		// Each nested element's tag is prefixed once with the deeper indent.
		String newTab = tab+"\t";
		String xml = tab+getBeginTag()+"\n";
		for( int i=0 ; i<elements.size() ; i++)
		{
			LayoutTag tt = (LayoutTag)elements.elementAt(i);
			xml += newTab+tt.getTag()+"\n";
		}
		xml += tab+getEndTag();
		return xml;
	}

	/**
	 * returns the kind (GROUP/STRIP) of the PictureGroup
	 */
	public String getKindStr()
	{
		String result = "";
		if( !kind)
			result = "GROUP";
		else
			result = "STRIP";
		return( result);
	}

	/**
	 * sets the ModuleKey of a LayoutTag at the specified position. If the LayoutTag at this position can't have any
	 * data, the key will be set anyway.
	 * @param pos defines the position of the LayoutTag in the Layout
	 * @param k the ModuleKey for the LayoutTag
	 */
	public void setKeyAtPosition( int pos, ModuleKey k, Vector attributeValues, Hashtable attributeNames, Hashtable attrInfob)
	{
		// Only direct elements are searched, and every element at position pos receives the key;
		// attribute tags also get the attribute values, names and infob table.
		for( int i=0 ; i<elements.size() ; i++)
		{
			LayoutTag tag = (LayoutTag)elements.elementAt(i);
			if( tag.getLayoutPosition() == pos && tag.isAttributeTag())
			{
				tag.setInfobitId( k);
				((AttributeTag)tag).setAttributes( attributeValues, attributeNames, attrInfob);
			}
			else if( tag.getLayoutPosition() == pos)
			{
				Log.message("tag.getLayoutPosition() == pos "+pos+k.getShortKeyString());
				tag.setInfobitId( k);
				ModuleKey jk = tag.getKey();
				String jkS = "null ???";
				if( jk != null)
					jkS = jk.getKeyString();
			}
		}
	}

	/**
	 * sets how many columns are in the group
	 */
	public void setCols( int c)
	{
		column = c;
	}
	
	/**
	 * returns how many columns are in the group
	 */
	public int getCols()
	{
		return column;
	}
	
	/**
	 * sets the position of the title which is available in all grouped pictures
	 */
	public void setTitlePos(String tp)
	{
		// convert is called with 7 as its second argument; a titlePos of 7 renders titles below
		// the pictures.
		titlePos = convert(tp,7);
	}
    /**
     * The group holds no data container of its own, so null is returned.
     */
    public DataContainer getContent()
    {
        return null;
    }
    public void deleteContent()
    {}
    /**
     * Builds a relative prefix of ".." and File.separator repeated level-1 times and passes it to
     * FileUtils.webPath; for example level 3 gives two ".." segments, while level 0 or 1 gives an
     * empty prefix.
     */
    private String getRelPath()
    {
        resultFound = false;
        int level = getLevel();
        String path = "";
        for( int i=0 ; i<level-1 ; i++)
            path = ".."+File.separator+path;
        path = FileUtils.webPath( path);
        return path;
    }
    /**
     * Returns the cross-link level of the first element that is not a GroupTag and has a key with
     * cross-link data, or 0 if there is none; it relies on resultFound being cleared beforehand,
     * as getRelPath does.
     */
    private int getLevel()
    {
        int level = 0;
        for( int i=0 ; i<elements.size() ; i++)
        {
            LayoutTag tag = (LayoutTag)elements.elementAt(i);
            if( !resultFound && !(tag instanceof GroupTag))
            {
                ModuleKey key = tag.getKey();
                if( key != null)
                {
                    LinkData ld = HScript.getCrossLinksData( key.getShortKeyString());
                    if( ld != null)
                    {
                        level = ld.level;
                        resultFound = true;
                    }
                }
            }
        }
        return level;
    }
    /**
     * Returns the live vector, so changes to it alter later rendering and XML output.
     */
    public Vector getElements()
    {
        return elements;
    }
    /**
     * Checks direct elements only and keeps scanning after a match.
     */
    public boolean contains( int id)
    {
        boolean result = false;
        for( int i=0 ; i<elements.size() ; i++)
        {
            LayoutTag lt = (LayoutTag)elements.elementAt(i);
		Log.message("ids:"+id+"/"+lt.getId());
            if( lt.getId() == id)
                result = true;
        }
        return result;
    }
    public void setKind( boolean k)
    {
        kind = k;
    }
    public void setKind( String k)
    {
        // Only the exact, case-sensitive "STRIP" selects the strip kind; any other string selects
        // GROUP, and a null k throws NullPointerException.
        if( k.equals("STRIP"))
            kind = true;
        else
            kind = false;
    }
    public boolean getKind()
    {
        return kind;
    }
}
