/*
 * Writes timestamped lines to standard output, filtered by the static debugLevel threshold:
 * notices and errors always print, warnings need level 1 or more, and messages need level 2. Every
 * line starts with the bracketed stamp built by getDate from the local calendar.
 */
package de.zenvidex.oscar;

import java.util.Calendar;

public class Log {
	
    /**
     * Public and static, so any caller can change the filter at runtime for all other callers.
     */
    public static int debugLevel = 1;
    //debugLevel 0 : errors, notices
    //debugLevel 1 : (0) + warnings
    //debugLevel 2 : (1) + messages
    
    public static void message(String text) {
        if(debugLevel > 1) 
    	    System.out.println("[" + getDate() + "] " + text);
    }

    public static void notice(String text) {
        System.out.println("[" + getDate() + "] " + "--- NOTICE --- " + text);
    }

    public static void message(Object c) {
        // Logs the argument's runtime class name, not its toString value.
        String text = c.getClass().getName();
        if (debugLevel > 1)
            System.out.println("[" + getDate() + "] " + text);
    }

    public static void message(Object c, boolean stacktrace) {
        message(c);
        
        if(stacktrace) {
            // This Throwable is created only to print the current call stack; it is never thrown.
            Log.OscarException oe = new Log.OscarException();   
            oe.printStackTrace();
        }
    }
    
    public static void warning(String text) {
        if (debugLevel > 0)
            System.out.println("[" + getDate() + "] " + "::::: WARNING ::::: " + text);
    }

    public static void error(String text, Exception ex) {
        // The colon and blank line are added even when no stack trace follows.
        System.out.println("[" + getDate() + "] " + "##### ERROR ##### " + text + ":\n");
        ex.printStackTrace();
    }

    public static void error(String text) {
        System.out.println("[" + getDate() + "] " + "##### ERROR ##### " + text + ":\n");
    }
    
    static class OscarException extends Throwable {}
	
	private static String getDate() {
        
        Calendar date = Calendar.getInstance();
        
        // Each field gets a leading "0" and only its last two characters are kept below, so 7
        // becomes "07" and 12 stays "12"; the year is left as is.
        String d = "0" + date.get(Calendar.DAY_OF_MONTH),
               m = "0" + (date.get(Calendar.MONTH)+1),
               y = "" + date.get(Calendar.YEAR),
               h = "0" + date.get(Calendar.HOUR_OF_DAY),
               mi = "0" + date.get(Calendar.MINUTE),
               s = "0" + date.get(Calendar.SECOND);
		
		int dl = d.length(),
        	ml = m.length(),
        	mil = mi.length(),
        	hl = h.length(),
        	sl = s.length();
		
		String 	day = d.substring(dl-2, dl),
				month = m.substring(ml-2, ml),
				hour = h.substring(hl-2, hl),
				minute = mi.substring(mil-2, mil),
			   	second = s.substring(sl-2, sl);

        String dateStr = day + "." + month + "." + y + 
        				 " - " + hour + ":" + minute + ":" + second;
		
		return dateStr;	
	}
    
}
