package de.zenvidex.oscar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
	This class wraps a GregorianCalendar and
	is used throughout the other classes of the OScAR
	software to manipulate and store time and date.
	
	It has the capability to return a null date
	to accommodate database NULL values to a proper
	String or a Date.
*/

public class DateTime
{
	public final static byte
		SORTABLE = 0, SORTABLE_WITH_TIME = 1;
	
	protected	GregorianCalendar	calendar;
	/**
	 * Created once, on the first construction, and then shared by every instance. All three use
	 * the German medium style.
	 */
	protected static	DateFormat	dateTimeFormat,
						dateFormat,
						timeFormat;
	protected boolean	nullDate;

	/**
		Initialize a new DateTime object.
	*/
	
	public DateTime()
	{
		commonConstructor();
	}

	/**
		Initialize a new DateTime object using a standard java.util.Date parameter
		
		@param date	the Date component holding the required setting
	*/
	
	public DateTime(Date date)
	{
		commonConstructor();
		
		setTime(date);
	}

	/**
		Initialize a new DateTime object using a String representation
		of a time, day or both.
		
		@param dateString	The German String representation
	*/

	public DateTime(String dateString)
		throws Exception
	{
		// A null string becomes empty, which setTime(String) then records as a null date.
		if( dateString == null )
			dateString = "";
		
		commonConstructor();

		setTime(dateString);
	}

	/**
		Take over the parameter for the internal representation.
		
		@param date	The date that should be represented by the instance.
	*/

	public void setTime(Date date)
	{
		// A null date only sets the flag. The calendar keeps its previous value, which getTime()
		// does not return while the flag is set.
		if( date == null )
			nullDate = true;
		else
			setTime( date.getTime() );
	}

	/**
		Calls the internal representation java.util.GregorianCalendar setTime(Date)
		after conversion of time to a java.util.Date

		@param		time	Amount of milliseconds since Jan 1st, 1970 
	*/

	public void setTime( long time )
	{
		Date date = new Date( time );
		
		calendar.setTime( date );
		nullDate = false;
	}
	
	/**
		Common code that is reused by all constructors.
		Initializes the internal representation and spawns
		instances of java.text.DateFormat if not yet
		done.
	*/

	protected void commonConstructor()
	{
		nullDate = false;
		
		// A new calendar starts at the current time.
		calendar = new GregorianCalendar();
		
		if (dateTimeFormat == null)
		  {
			dateTimeFormat = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMANY );
			dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM, Locale.GERMANY );
			timeFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM, Locale.GERMANY );
		  }
	}
	
	/**
		Sets the value of the time and date from a String representation
	
		@param dateString	the String value of the Date
	*/
	
	public void setTime(String dateString)
		throws Exception
	{
		// Null or blank input marks a null date and leaves the calendar unchanged.
		if( (dateString == null) || (dateString.trim().length() == 0) )
		  {
			nullDate = true;
			return;
		  }
		nullDate = false;
		// Formats are tried from most to least specific: date and time, date and time without
		// seconds (":00" appended), time only, time without seconds, and finally date only. A
		// time-only match replaces the whole calendar, so its date comes from the parser and not
		// from the current day.
		try
		  {
			// try 12. 12. 2000 12:00:00
			calendar.setTime( dateTimeFormat.parse( dateString ) );
		  }
		catch( ParseException ex )
		  {
			try
			  {
				// try 12. 12. 2000 12:00
				calendar.setTime( dateTimeFormat.parse( dateString + ":00" ) );
			  }
			catch (ParseException ex1)
			  {
				try
				  {
					// try reset
					commonConstructor();
			
					// 12:00:00
					calendar.setTime( timeFormat.parse( dateString ) );
				  }
				catch ( ParseException ex2 )
				  {
					try
					  {
						// try reset
						commonConstructor();
					
						// 12:00
						calendar.setTime( timeFormat.parse( dateString + ":00" ) );
					  }

					catch ( ParseException ex3 )
					  {
					  	try
						  {
							// try 12. 12. 2000
							calendar.setTime( dateFormat.parse( dateString ) );
						  }
						catch ( ParseException ex4 )
						  {
							// nothing worked.
							throw new Exception( ex.toString() + " (" + dateString + ")" );
						  }
					  }
				  }
			  }
		  }
	}

	/**
		Returns the String representation of a date
	
		@return		The String representation corresponding to the normal German short format
	*/
	
	public String getDateString()
	{
		// A null date gives an empty string. Otherwise the result is day.month.year, e.g.
		// 05.03.2001.
		if( nullDate )	return "";
		
		return getManualDateTimeString( true, false, false );
	}

	/**
		Returns the String representation the way we need it through retrieval from the
		'calendar' instance variable.
	*/
	
	public String getManualDateTimeString(boolean withDate, boolean withTime, boolean withSeconds)
	{
		// Does not check the null flag. Each field is padded to two digits, so all three options
		// give e.g. "05.03.2001 09:07:03". Out-of-range field values are logged and replaced
		// before they are appended.
		String	result = "";
		int	number;
		                
		if( withDate )
		  {
			number = calendar.get( Calendar.DAY_OF_MONTH );
			if( number < 0 )
			  {
				Log.error("Error in Java VM: calendar.get( Calendar.DAY_OF_MONTH ) returned " + number );
				Log.message("DateTime.getManualDateTimeString() Corrected to 0. Continuing.");
				number = 0;
			  }
			if( number < 10 )
				result += "0" + number;
			else
				result += number;

			result += ".";
		
			number = (calendar.get( Calendar.MONTH ) + 1);
			if( number < 1 || number > 12 )
			  {
				Log.error("Error in Java VM: calendar.get( Calendar.MONTH ) + 1 returned " + number );
				Log.message("DateTime.getManualDateTimeString() Corrected to 1. Continuing.");
				number = 1;
			  }
			if( number < 10 )
				result += "0" + number;
			else
				result += number;
		
			result += ".";

			number = calendar.get( Calendar.YEAR );
			if( number < 0 )
			  {
				Log.error("Error in Java VM: calendar.get( Calendar.YEAR ) returned " + number );
				Log.message("DateTime.getManualDateTimeString() Corrected to 0. Continuing.");
				number = 0;
			  }
			// Years below 100 are moved into the 2000s: year 7 becomes 2007.
			if( number < 100 )
				number += 2000;

			result += number;
			
			// The space is written only when both date and time are requested.
			if( withTime )
				result += " ";
		  }
		
		if( withTime )
		  {	  
			number = calendar.get( Calendar.HOUR_OF_DAY );
			if( number < 0 || number > 23 )
			  {
				Log.error("Error in Java VM: calendar.get( Calendar.HOUR_OF_DAY ) returned " + number );
				Log.message("DateTime.getManualDateTimeString() Corrected to 0. Continuing.");
				number = 0;
			  }
			if( number < 10 )
				result += "0" + number;
			else
				result += number;
		
			result += ":";

			number = calendar.get( Calendar.MINUTE );
			if( number < 0 || number >  59 )
			  {
				Log.error("Error in Java VM: calendar.get( Calendar.MINUTE ) returned " + number );
				Log.message("DateTime.getManualDateTimeString() Corrected to 0. Continuing.");
				number = 0;
			  }
			if( number < 10 )
				result += "0" + number;
			else
				result += number;
		
			if( withSeconds )
			  {	
				result += ":";

				number = calendar.get( Calendar.SECOND );
				if( number < 0 || number >  59 )
				  {
					Log.error("Error in Java VM: calendar.get( Calendar.SECOND ) returned " + number );
					Log.message("DateTime.getManualDateTimeString() Corrected to 0. Continuing.");
					number = 0;
				  }
				if( number < 10 )
					result += "0" + number;
				else
					result += number;
			  }
		  }
		  
		return result;
	}
	
	/**
		Returns this objects internal
		representation as a standard java.util.Date
		instance, or null for a null date
		
		@return		A Date objects initialized to
				this objects internal representation
	*/
	
	public Date getTime()
	{
		// Returns null exactly while the null flag is set.
		if( nullDate )
			return null;
		else
			return calendar.getTime();
	}
}
