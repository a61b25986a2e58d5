package de.zenvidex.oscar;

import java.util.Vector;

/**
	A Vector that carries an associated ScriptItem.
*/

public class HScriptItem extends Vector
{
	private ScriptItem item;
	
	public HScriptItem( ScriptItem scriptItem )
	{
		item = scriptItem;
	}
	
	public HScriptItem()
	{
		item = new ScriptItem("Null");
	}
	
	public ScriptItem getItem()
	{
		return item;
	}
}
