package de.zenvidex.oscar;

import java.util.Vector;

/**
	A static class which offers useful methods to read comma
	(or semi-colon) seperated values and return a frequently
	needed representation of the values: A Vector containing
	Strings.

	The class is not anglo-saxon specific. Europeans can
	use ";" as an item seperator.
*/

public class CSVTokenizer
{

	/**
		This method returns a Vector containing Strings.
		String indicators are removed and backslashes are
		not treated specially.
		
		@param	line		The string to be tokenized
		@param	itemSeperator	The text that seperates items, e.g. ","
		@param	stringIndicator	The text that starts and stops a string, e.g. '"'
	*/	
	
	public static Vector tokenize(StringBuffer line, String itemSeperator, String stringIndicator)
		throws Exception
	{ return tokenize(line.toString(), itemSeperator, stringIndicator, true, false); }

	/**
		Splits a line into its items.

		According to the CSV-Norm, no commas are allowed in items
		if not surrounded by <stringIndicator>...</stringIndicator>
		and a string itself should start and stop with ".
		
		@param	line		The string to be tokenized
		@param	itemSeparator	The text that seperates items, e.g. ","
		@param	stringIndicator	The text that starts and stops a string, e.g. '"'
		@param	removeStringIndicator	If set to true, removes all stringIndicators.
		@param	encoded		If set to true, a backslash escapes the following character; both are kept.
	*/	
	
	public static Vector tokenize(String line, String itemSeparator, String stringIndicator, boolean removeStringIndicator, boolean encoded) throws Exception
	{
		Vector localResult = new Vector();
		  
		boolean	alt = false,
			stringSep,
			itemSep = false,
			// explained below:
			append,
			// are we currently in a string?
			inString = false;
	
		Vector		item = new Vector(),
				string = new Vector();
		
		if( itemSeparator.equals("") )
			throw new Exception("Unable to tokenize a String without itemSeparator");
	  
		if( (stringIndicator != null) && (stringIndicator.equals("")) )
			stringIndicator = null;

		int	itemMax = 0,
			stringMax = 0,
			pos;
	  
		/* A short explanation of the following algorithm:
		
			We search for the item or string separator in the current buffer, and append a character
			only if this item is allowed yet, e.g. after a sucessful lookup in one of the lookup
			vectors item or string.
			
			Single characters, of course, are considered allowed without checking.
			If we have a keyword looked for, it remembers its position in the vector.
			
			append is a boolean variable that tracks, if we have not an item currently hidden
			in one of these lookups that already maxed out to compose valid item or string separators.
			
			By manually inserting the characters we are not interested in, on the first
			missmatch, we prevent any scanning problems with existing stray text items
			which might cause the CSVTokenizer to commit a missmatch, erase its current buffer with
			a call to removeAllElements() on a lookup vector, thus bumping out any item or string
			separators in the progress of examining.
		*/
			
		  // A Character buffer.
		StringBuffer token = new StringBuffer();
		
		  // a char traverses our input string from left to right.
		char actualChar;
	
		  // Loops through our input string from left to right.
		for( pos=0;
		     pos < line.length();
		     pos++
		   )
		  {
			actualChar = line.charAt( pos );
		
			if( encoded && ! alt && actualChar == '\\' )
			  {
				alt = true;
				  // erase lookups
				item.removeAllElements();
				string.removeAllElements();
				if( (itemMax != 0) || (stringMax != 0) )
				  {
					if( itemMax < stringMax )
						append( token, line, pos, stringMax );
					else
						append( token, line, pos, itemMax );
				
					  // reset the max counters
					itemMax = 0;
					stringMax = 0;
				  }
				token.append( actualChar );
			  }
			else
				if( alt )
				  {
					token.append( actualChar );
					alt = false;
				  }
				else
				  {
					append = false;
					
					  // when in a string, we only want to look for the key string.
					if(! inString )
						itemSep = check( item, itemSeparator, actualChar );
						
					stringSep = check( string, stringIndicator, actualChar );
					
					  // When we need to know whether we just had a single character
					if( item.size() != 0 )
						itemMax++;
				  
					  // dto.
					if( string.size() != 0 )
						stringMax++;
				  
					if( itemSep && stringMax > itemMax )
						// when we just move out of the lookup vectors. But nobody noticed.
						// And stringMax > itemMax means that up to (stringMax - itemMax)
						// character(s) belong to this item.
						append( token, line, pos - (stringMax - itemMax - 1), stringMax - itemMax );
	
					if( (stringSep) || (itemSep) )
					  {
						// just moved in the last check()
						item.removeAllElements();
						string.removeAllElements();
						itemMax = 0;
						stringMax = 0;
					  }
					  
					if( (string.size() == 0) && (item.size() == 0) )
					  {
						append = true;
						  // This just moved out of the lookup vectors
						if( (itemMax != 0) || (stringMax != 0) )
						  {
							if( itemMax < stringMax )
								append( token, line, pos, stringMax );
							else
								append( token, line, pos, itemMax );
						
							  // reset the max counters
							itemMax = 0;
							stringMax = 0;
						  }
					  }
					  
					if( inString )
					  {
					  	if ( stringSep )
					  	  {
							// the string ends here
							inString = false;
							if(! removeStringIndicator )
							  {
								token.append(stringIndicator);
							  }
						  }
						else
							if( append )
								
								  // append this char
								token.append( actualChar );
					  }
					else
						if(  stringSep )
						  {
							inString = true;
							if(! removeStringIndicator )
							  {
								token.append(stringIndicator);
							  }
						  }
						else
							if( itemSep )
							  {
								  // save current string
								localResult.addElement( token.toString() );
								  // get a new Buffer
								token = new StringBuffer();
							  }
							else
								if( append )
									token.append( actualChar );
				  }
		  }
		
		  // add token
		localResult.addElement( token.toString() );
	  
	 	return localResult;
	 }
	  
	protected static int getMax( Vector v )
	{
		int lengths,
			max = 0;
	
		for( int i = 0; i < v.size(); i ++ )
		  {
			lengths = ((Integer) v.elementAt(i)).intValue();
			if( lengths > max )
				max = lengths;
		  }
		
		return max;
	}

	protected static void append( StringBuffer to, String from, int endPos, int length )
	{
		for( int i = (endPos - length); i < endPos; i++ )
			to.append( from.charAt(i) );
	}

	protected static boolean check( Vector item, String itemSeperator, char actualChar )
	{
		Integer		thisPos;
		
		if( itemSeperator == null )
			return false;
		else
			if( itemSeperator.length() == 0 )
				return false;
		
		for( int i = 0;
		     i < item.size();
		   )
		  {
			// we have a pointer.
			
			thisPos = ((Integer) item.elementAt(i));
			
			if( itemSeperator.charAt( thisPos.intValue() + 1 ) == actualChar )
			  {
				// increase pointer that still matches
				item.removeElementAt(i);
				thisPos = new Integer( thisPos.intValue() + 1 );
				item.addElement( thisPos );
				
				i++;
			  }
			else
				// drop the pointer that no longer matches
				item.removeElementAt(i);

			if( thisPos.intValue() + 1 == itemSeperator.length() )
			  {
				// We have a verified item.
				item.removeAllElements();

				return true;
			  }
		  }
		
		if( itemSeperator.charAt(0) == actualChar )
		  {
			if(  itemSeperator.length() == 1 )
			
				// special case: we already match
				return true;
			
			// start a new pointer at the first character
			item.addElement( new Integer(0) );
		  }
		
		return false;
	}
}
