/*
 * Carries one file's content to the database along with its kind, level, source code and an
 * optional key, picture size or table of images. The source code set at construction decides which
 * of isFileImport, isDBImport and isPicBundle returns true. The table constructor leaves the key
 * unset, so isModuleUpdate is false for it.
 */
package de.zenvidex.oscar;

import java.util.Hashtable;

/**
	A transport payload container that is used to
	pass an entire file to the database.
*/

public class FileSnippet
{
	private int		kind,
				level,
				source,
				width,
				height;
	private String		content,
				filename,
				key;
	
	private Hashtable	contentV;
	
	/**
	 * The source argument is compared with these codes; any other value, NO_IMPORT included, makes
	 * all three source checks false.
	 */
	public final static int
		NO_IMPORT = 0,
		DB_IMPORT = 1,
		FILE_IMPORT = 2,
		PCTUREBUNDLE = 3;	
	
	public FileSnippet( int kind, int level, String content, int source, String keyString )
	{
		this.kind = kind;
		this.key = keyString;
		this.level = level;
		this.content = content;
		this.source = source;
	}
	
	/** An advanced version that accepts a hashtable of content */
	
	public FileSnippet( String content, Hashtable contentV, int source )
	{
		this.content = content;
		this.contentV = contentV;
		this.source = source;
	}
	
	/** Advanced version for pictures */
	
	public FileSnippet( int kind, int level, String content, int source, String keyString, int width, int height )
	{
		this.kind = kind;
		this.key = keyString;
		this.level = level;
		this.content = content;
		this.source = source;
		// Width and height stay 0 when either of the other constructors is used.
		this.width = width;
		this.height = height;
	}
	
	
	public String getContent()
	{
		return content;
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public int getKind()
	{
		return kind;
	}
	
	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
	
	public boolean isFileImport()
	{
		if (source == FILE_IMPORT)
			return true;
		else
			return false;
	}

	public boolean isDBImport()
	{
		if (source == DB_IMPORT)
			return true;
		else
			return false;
	}	
	
	public Hashtable getImages()
	{
		return contentV;
	}
	
	public boolean isPicBundle()
	{
		if (source == PCTUREBUNDLE)
			return true;
		else
			return false;
	}
	
	public String getFilename()
	{
		return filename;
	}
	
	public boolean isModuleUpdate()
	{
		// A key of only whitespace counts as no key, so "  " gives false.
		if( key == null || key.trim().length() == 0 )
			return false;
		else
			return true;
	}
	
	public String getKeyString()
	{
		return key;
	}
}
