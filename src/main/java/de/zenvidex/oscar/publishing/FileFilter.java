/*
 * Matches file names against a pattern in which '*' stands for any run of characters and '?' for
 * exactly one. The constructor parses the pattern once into a Vector of text and wildcard
 * elements. accept then walks those elements left to right, and each match call returns the
 * position where the next element must start. When case-insensitive, both pattern and name are
 * upper-cased so they compare alike.
 */
package de.zenvidex.oscar.publishing;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class FileFilter implements FilenameFilter
{

	/**
	 * An inner class used to parse wildcards in file names.
	 */

	protected class ParseElement
	{
		public final static int TEXT = 0;

		public final static int WILDCARD = 1;

		protected int type;

		protected String text;

		protected int length;

		public ParseElement(String text)
		{
			type = TEXT;
			this.text = text;
		}

		public ParseElement(int wildcardLength)
		{
			type = WILDCARD;
			length = wildcardLength;
		}

		/**
		 * Returns the position just after the match, or -1. Text must start at pos unless
		 * ignoreBeginPos is set, in which case its first occurrence at or after pos is taken; '*'
		 * (length -1) consumes nothing, and '?' consumes one character if one is left.
		 */
		public int match(String text, int pos, boolean ignoreBeginPos)
		{
			switch (type)
			{
			case TEXT:
				int index = text.indexOf(this.text, pos);
				if (index == -1) return -1;
				if (!ignoreBeginPos && (index != pos)) return -1;
				return index + this.text.length();
			case WILDCARD:
				if (length == -1) return pos;
				if (pos + length <= text.length()) return pos + length;
				return -1;
			default:
				return -1;
			}
		}

		public boolean isWildcard()
		{
			if (type == WILDCARD) return true;
			else return false;
		}

		public int length()
		{
			if (type == WILDCARD) return length;
			else return text.length();
		}
	}

	protected Vector nameElements;

	protected boolean caseSensitive;

	public FileFilter(String name, boolean caseSensitive)
	{
		nameElements = parse(name, caseSensitive);
		this.caseSensitive = caseSensitive;
	}

	public boolean accept(File dir, String name)
	{
		if (!caseSensitive) name = name.toUpperCase();

		int index = 0;
		boolean ignoreBeginPos = false;

		for (int i = 0; i < nameElements.size(); i++)
		{
			ParseElement element = (ParseElement) nameElements.elementAt(i);
			index = element.match(name, index, ignoreBeginPos);
			if (index == -1) return false;
			// A '*' lets the following text element float to its first later occurrence.
			ignoreBeginPos = (element.isWildcard() && element.length() == -1);
			// after the last '*' the rest has a fixed length and must end the name
			int rest = 0;
			for (int j = i + 1; ignoreBeginPos && rest != -1 && j < nameElements.size(); j++)
				rest = ((ParseElement) nameElements.elementAt(j)).length() == -1 ? -1 : rest + ((ParseElement) nameElements.elementAt(j)).length();
			// For pattern "*.txt" and name "a.txt.txt", rest is 4, so index jumps from 0 to 5 and
			// ".txt" must match at 5, reaching 9.
			if (ignoreBeginPos && rest > 0 && index <= name.length() - rest) { index = name.length() - rest; ignoreBeginPos = false; }
		}

		// Unmatched trailing characters are allowed only when the pattern ends in '*'.
		if (index != name.length())
		{
			ParseElement lastElement = (ParseElement) nameElements.lastElement();
			if (!lastElement.isWildcard() || (lastElement.length() != -1)) return false;
		}
		return true;
	}

	protected Vector parse(String name, boolean caseSensitive)
	{
		if (!caseSensitive) name = name.toUpperCase();

		int index = 0;
		Vector elements = new Vector();

		int nextIndex = name.length();
		int freeTextIndex = name.indexOf("*");
		int freeCharIndex = name.indexOf("?");

		if (freeCharIndex != -1) nextIndex = freeCharIndex;

		// nextIndex marks the nearest '*' or '?', or the end of the pattern, so the text before it
		// forms one element.
		if ((freeTextIndex != -1) && (freeTextIndex < nextIndex)) nextIndex =
			freeTextIndex;

		while (index < name.length())
		{
			String elementString = name.substring(index, nextIndex);

			// For "ab*c", the first pass takes "ab"; on the second pass index equals nextIndex at
			// 2, so the lone '*' becomes its own element.
			if (nextIndex == index)
			{
				// it's the wildcard char.
				nextIndex++;
				elementString = name.substring(index, nextIndex);
			}

			if (elementString.equals("?"))
			{
				elements.addElement(new ParseElement(1));
			}
			else if (elementString.equals("*"))
			{
				elements.addElement(new ParseElement(-1));
			}
			else
			{
				elements.addElement(new ParseElement(elementString));
			}

			index = nextIndex;
			nextIndex = name.length();

			freeTextIndex = name.indexOf("*", index);
			freeCharIndex = name.indexOf("?", index);

			if (freeCharIndex != -1) nextIndex = freeCharIndex;
			if ((freeTextIndex != -1) && (freeTextIndex < nextIndex)) nextIndex =
				freeTextIndex;
		}
		return elements;
	}
}
