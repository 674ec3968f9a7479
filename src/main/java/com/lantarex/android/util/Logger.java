package com.lantarex.android.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A utility class for logging.
 *
 */
public abstract class Logger
{
	/** The supported logging levels. */
    public enum LogLevel { INFO, DEBUG, WARNING, ERROR }
		
    public static void info(Object obj, String message)
    {
    	log(LogLevel.INFO, getTag(obj), message);
    }
    
    public static void debug(Object obj, String message)
    {
    	log(LogLevel.DEBUG, getTag(obj), message);
    }
    
    public static void warn(Object obj, String message)
    {
    	log(LogLevel.WARNING, getTag(obj), message);
    }
    
    public static void error(Object obj, String message)
    {
    	log(LogLevel.ERROR, getTag(obj), message);
    }
    
    public static void info(Object obj, Throwable t)
    {
    	info(obj, stackTraceToString(t));
    }
    
    public static void debug(Object obj, Throwable t)
    {
    	debug(obj, stackTraceToString(t));
    }
    
    public static void warn(Object obj, Throwable t)
    {
    	warn(obj, stackTraceToString(t));
    }
    
    /**
     * Each LogLevel value maps to the matching android.util.Log priority. A level without a case
     * here is dropped silently.
     */
    private static void log(LogLevel level, String tag, String message)
	{
    	switch (level) {
    	case INFO:
    		Log.i(tag, message);
    		break;
    	case DEBUG:
    		Log.d(tag, message);
    		break;
    	case WARNING:
    		Log.w(tag, message);
    		break;
    	case ERROR:
    		Log.e(tag, message);
    		break;
    	}
	}

	/**
     * Determines the tag to be used for the object.
     * @param obj the object to use in calculating the tag
     * @return the string value of the tag to be used for the object
     */
	private static String getTag(Object obj)
	{
		// A null owner still logs, under the tag "null", instead of throwing.
		if (obj == null) {
			return "null";
		}
		
		String tag;
		// Anonymous classes have an empty simple name, so the full name is used for them. A String
		// is used as the tag unchanged.
		if (obj instanceof Class<?>) {
			Class<?> clazz = (Class<?>) obj;
			tag = clazz.getSimpleName();
			if (tag.isEmpty()) {
				tag = clazz.getName();
			}
		} else if (obj instanceof String) {
			tag = (String) obj;
		} else {
			tag = obj.getClass().getSimpleName();
			if (tag.isEmpty()) {
				tag = obj.getClass().getName();
			}
		}
		
		return tag;
	}
	
	/**
	 * t must not be null. The text includes causes, as printStackTrace writes them.
	 */
	public static String stackTraceToString(Throwable t)
	{
		StringWriter sWriter = new StringWriter();
		t.printStackTrace(new PrintWriter(sWriter));
		return sWriter.toString();
	}  
	
	// Escapes backslashes and newlines in the message
	public static String escape(String value) {
		// Backslashes are doubled first, so the backslash added for each newline is not doubled
		// again.
		return value.replace("\\", "\\\\").replace("\"", "\"").replace("\n", "\\n");
	}
}
