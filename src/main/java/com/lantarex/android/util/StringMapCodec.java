/*
 * Converts a SortedStringMap to and from a single line of key=value entries joined by ';', and
 * writes string lists as ';'-terminated items. Newline, NUL and DEL become \n, \0 and \d.
 * Backslash, ';' and, in keys only, '=' get a leading backslash, and parse undoes these escapes.
 */
package com.lantarex.android.util;

import java.util.List;
import java.util.Vector;

public class StringMapCodec {
	
	public static String serialize(SortedStringMap map)
	{
		StringBuilder str = new StringBuilder();
		
		int len = map.size();
		for (int i=0; i<len; i++)
		{
			String key = map.keyAt(i);
			String value = map.get(key);
		    
		    if (str.length()>0)
		    	str.append(";");
		    
			for (int ki=0, len2 = key.length(); ki<len2; ki++)
			{
				char c = key.charAt(ki);
				if (c=='\n')
					str.append("\\n");
				else if (c=='\0')
					str.append("\\0");
				else if (c==127)
					str.append("\\d");
				else
				{
					// Values keep '=' unescaped because parse leaves key mode at the first bare
					// '=', so only keys need it escaped.
					if (c=='\\' || c=='=' || c==';')
						str.append('\\');
					str.append(c);
				}
			}
			str.append("=");
			
			for (int ki=0, len2 = value.length(); ki<len2; ki++)
			{
				char c = value.charAt(ki);
				if (c=='\n')
					str.append("\\n");
				else if (c=='\0')
					str.append("\\0");
				else if (c==127)
					str.append("\\d");
				else
				{
					if (c=='\\' || c==';')
						str.append('\\');
					str.append(c);
				}
			}
  		    		   
		}
		return str.toString();
	}

	public static String serializeList(List<String> lst)
	{
		return serializeVector(new Vector<String>(lst));
	}
	
	public static String serializeVector(Vector<String> vec)
	{
		StringBuilder str = new StringBuilder();   
		for (int i=0, len = vec.size(); i<len; i++)
		{
			String value = vec.elementAt(i);
			int len2 = (value!=null) ? value.length() : 0;
			for (int vi=0; vi<len2; vi++)
			{
				char c = value.charAt(vi);
				if (c=='\n')
					str.append("\\n");
				else if (c=='\0')
					str.append("\\0");
				else if (c==127)
					str.append("\\d");
				else
				{
					if (c=='\\' || c==';')
						str.append('\\');
					str.append(c);
				}
			}
			// Every item, including the last, ends with ';', and a null item writes nothing: ["a",
			// "b;c"] gives a;b\;c; as output.
			str.append(';');
		}
		return str.toString();
	} 
	
	public static SortedStringMap parse(String strstr) 
	{
		SortedStringMap properties = new SortedStringMap();
		StringBuilder str = new StringBuilder(strstr);
		// The extra ';' closes the final entry, so "a=1;b=2" stores both pairs. An empty input
		// leaves a lone ';' that is read as key text, which yields an empty map.
		str.append(";");
		
		boolean inKey = true;
		StringBuilder key = new StringBuilder();
		StringBuilder value = new StringBuilder();
		
		for (int i=0, len = str.length(); i<len; i++)
		{
			char c = str.charAt(i);
			if (inKey)
			{
				if (c=='\\')
				{
					// A backslash before any other character keeps that character literally, so \;
					// gives ';'.
					c=str.charAt(++i);
					if (c=='n')
						c='\n';
					else if (c=='0')
						c='\0';
					else if (c=='d')
						c=127;
					key.append(c);
				}
				else if (c=='=')
				{
					inKey=false;
				}
				else
				{
					key.append(c);
				}
			}
			else
			{
				if (c=='\\')
				{
					c=str.charAt(++i);
					if (c=='n')
						c='\n';
					else if (c=='0')
						c='\0';
					else if (c=='d')
						c=127;
					value.append(c);
				}
				else if (c==';')
				{
					inKey=true;
					// SortedStringMap.put replaces an existing key, so a repeated key keeps its
					// last value.
					properties.put(key.toString(), value.toString());
					key.setLength(0);
					value.setLength(0);
				}
				else
					value.append(c);
			}
		}
		return properties;
	}
	
}
