package de.zenvidex.oscar.layout;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * This class is used to publish a layoutXML.
 */
public class SlideLayout extends Layout{
    private int id_template;
    private ModuleKey scriptKey;

    /**
     * The default constructor
     */
    public SlideLayout() {
    	content = new Vector();
    }

    /**
     * The constructor which creates a Layout Object from a XML String 
     * @param xmlText the xml String
     */
    public SlideLayout( String xmlText)
    {
    	this( xmlText, 0);
    }

    /**
     * The constructor which creates a Layout Object from a XML String 
     * @param xmlText the xml String
     * @param idTemplate the id of the Template
     */
    public SlideLayout( String xmlText, int idTemplate)
    {
        content = new Vector();
		id_template = idTemplate;
		 StringReader sr = new StringReader( xmlText); 
		InputSource is = new InputSource( sr);
		LayoutParser lp = new LayoutParser(is);
		Vector tags = lp.getTags();
		for( int c=0 ; c<tags.size() ; c++)
		{
			LayoutTag tag = (LayoutTag)tags.elementAt(c);
            addItem(tag, false);
		}

    }

    public ModuleKey getScriptID()
    {
        return scriptKey;
    }

    public void setScriptID( ModuleKey key)
    {
        scriptKey = key;
    }
	
	/**
	 * returns the complete Layout in a LayoutXML.
	 */
	public String toLayoutXML()
	{		
		return toLayoutXML( true, false, true);
	}

    /**
     * adds Layout-Item to the content.
     * @param item the Layout-Item
     * @param test not used
     * @return true
     */
    public boolean addItem(LayoutTag item, boolean test)
    {
    	content.add(item);
    	return true;
    }
        
    /**
     * Method which returns the amount of items (GroupTags are exploded)
     */
    public int getItemCount()
    {
    	int count = 0;
    	Enumeration en = content.elements();
    	while( en.hasMoreElements())
    	{
    		LayoutTag tag = (LayoutTag)en.nextElement();
    		if( tag instanceof TextTag)
    			count++;
    		else if( tag instanceof PictureTag)
    			count++;
    		else if( tag instanceof TitleTag)
    			count++;
			else if( tag instanceof AttributeTag)
    			count++;
    		else if( tag instanceof TableTag)
    			count++;
    		else if( tag instanceof AnimationTag)
    			count++;
    		else if( tag instanceof GroupTag)
    			count+=((GroupTag)tag).getElementCount();
    	}
		Log.message("getItemCount: "+count);
    	return count;
    }
    public int[] getItemCountByType()
    {
    	int[] types = {0,0,0,0,0,0};
    	Enumeration en = content.elements();
    	while( en.hasMoreElements())
    	{
    		LayoutTag tag = (LayoutTag)en.nextElement();
    		if( tag instanceof TextTag)
    			types[0]++;
    		else if( tag instanceof PictureTag)
    			types[1]++;
    		else if( tag instanceof TitleTag)
    			types[2]++;
    		else if( tag instanceof TableTag)
    			types[3]++;
    		else if( tag instanceof AnimationTag)
    			types[4]++;
			else if( tag instanceof AttributeTag)
    			types[5]++;
    		else if( tag instanceof GroupTag)
    			((GroupTag)tag).getElementCountByType(types);
    	}
    	return types;
    }
}
