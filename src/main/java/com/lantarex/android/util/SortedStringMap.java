package com.lantarex.android.util;

/**
 * Keys are kept in ascending compareTo order in arrays parallel to the values. Lookup is linear,
 * and each insert copies both arrays.
 */
public class SortedStringMap {

	private String[] keys;
	private String[] values;
	
	public SortedStringMap() {
		keys = new String[0];
		values = new String[0];
		clear();
	}
	
	/**
	 * Get the index of the key in the keys array.
	 * 
	 * @param key the key to look for.
	 * @return the position of the key in the keys array or -1 if the key was not present.
	 */
	public int indexOf(String key) {
		for(int i = 0;i<keys.length;i++) {
			// A null key throws here once any key exists; get and put filter null out first.
			if(keys[i].compareTo(key)==0) return i;
		}
		return -1;
	}
	
	/**
	 * Get the value associate with a particular key.
	 * 
	 * @param key the key to look in the store using
	 * @return the value associated with that key or an empty string if the key wasn't located
	 */
	public String get(String key) {
		if(key==null) return null;
		
		int pos = indexOf(key);
		// A missing key and an empty value both return "". Only a null key returns null.
		if(pos==-1) return "";
		return values[pos];
	}

	/**
	 * Remove all keys and values.
	 */
	public void clear() {
		keys = new String[0];
		values = new String[0];
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		
		for(int i = 0;i<keys.length;i++) {
			if(i!=0) result.append("; ");
			result.append(keys[i]);
			result.append(" = ");
			result.append(values[i]);
		}
		
		return result.toString();
	}

	/**
	 * Store a key and value pair in this data collection. Any previous key/value
	 * pair etries using the same key will be replaced with this one.
	 * 
	 * @param key the key to insert
	 * @param value the string to bind to the key
	 */
	public void put(String key, String value) {
		if(key==null) return;
		// Null values are stored as "", so get never returns null for a key that is present.
		if(value==null) value = "";
		
		int pos = indexOf(key);
		if(pos==-1) {
			String[] new_keys = new String[keys.length+1];
			String[] new_values = new String[values.length+1];
			
			pos = 0;
			while(pos<keys.length && keys[pos].compareTo(key)<=0) pos++;
			
			if(pos>0) System.arraycopy(keys, 0, new_keys, 0, pos);
			if(pos>0) System.arraycopy(values, 0, new_values, 0, pos);
			
			new_keys[pos] = key;
			new_values[pos] = value;
			
			if(keys.length-pos>0) System.arraycopy(keys, pos, new_keys, pos+1, keys.length-pos);
			if(values.length-pos>0) System.arraycopy(values, pos, new_values, pos+1, values.length-pos);
			
			keys = new_keys;
			values = new_values;
		} else {
			values[pos] = value;
		}
	}

	/**
	 * This is the internal array, not a copy. Writing to it changes the map and can break the
	 * ordering.
	 */
	public String[] getKeys() {
		return keys;
	}

	/**
	 * Get the key located ath the given index.
	 * 
	 * @param i the index to retrieve a key for
	 * @return the key stored at that index
	 */
	public String keyAt(int i) {
		return keys[i];
	}

	/**
	 * Get the number of keys currently in the collection 
	 * 
	 * @return the size of the key set for this collection
	 */
	public int size() {
		return keys.length;
	}

}
