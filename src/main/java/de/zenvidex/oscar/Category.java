package de.zenvidex.oscar;

/**
	A container class for categories.
*/

public class Category
{
	private String shortCut,
	               description;

	/**
		We provide two pieces of information
		about a category at once:
		1.) The short name we use to identify a category.
		2.) A description of the category, for example
		    a title.
		
		@param	shortCut	The category code that symbolizes the category.
		@param	description	Generally a title
	*/
	
	public Category( String shortCut, String description )
	{
		this.shortCut = shortCut;
		this.description = description;
	}
	
	public String getShortCut()
	{
		return shortCut;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String toString()
	{
		return (new StringBuffer()).append(shortCut).append(" ").append(description).toString();
	}
}
