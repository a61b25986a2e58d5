package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;

/**
 * In the ScriptTag is a Script for dynamic generation of Modules
 * 
 */
public class ScriptTag extends LayoutTag{
	
	/**
	 * gets the html presentation of the tag.
	 */
	public String getHTML()
	{
		return "";
	}
	
    /**
     * Deletes the data (content and moduleKey) of a LayoutTag. 
     */
    public void deleteContent() {
        content = "";
        key = null;
    }
    public DataContainer getContent()
    {
        return null;
    }

	/**
	 * The method returns the LayoutXML-tag of the SCRIPT-tag.
	 * <SCRIPT element="3" />
	 */
	public String getTag()
	{
		String keyString = "";
		if( key != null)
			keyString = key.getShortKeyString();
		return "<SCRIPT element=\""+getLayoutPosition()+"\"" + " />";
	}
}
