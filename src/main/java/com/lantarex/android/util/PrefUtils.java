package com.lantarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantarex.android.signal.UnarySignal;

/**
 * Utilities for working with the default <code>SharedPreferences</code>. Changes to the
 * preferences are published through {@link #changes}.
 *
 */
public class PrefUtils implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String tag = PrefUtils.class.getSimpleName();
	/**
	 * SharedPreferences holds its listeners weakly, and this static instance keeps the registered
	 * listener alive.
	 */
	private static final PrefUtils instance = new PrefUtils();

	public static final UnarySignal<String> changes = new UnarySignal<String>();

	private static SharedPreferences prefs;

	/*
	 * Has to be called prior to attempting to access the preferences.
	 *
	 * @param context the current context.
	 */
	public static void init(Context context)
	{
		// Later calls are ignored, so the first context's preferences stay in use. getString and
		// putString throw NullPointerException before init.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.registerOnSharedPreferenceChangeListener(instance);
		} else {
			Logger.debug(tag, "PrefUtils already initialized.");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		changes.fire(key);
	}

	/**
	 * Gets the value of the preference with the specified key as a String object.
	 *
	 * @param key the key of the string value to retrieve
	 * @return the object matching the given key, which is empty string by default.
	 */
	public static String getString(String key)
	{
		return prefs.getString(key, "");
	}
	
	/**
	 * Associates the specified value with the specified key.
	 * If the value is null or empty string, the key is removed.
	 *
	 * @param key the key of the string to store
	 * @param value the value to store
	 */
	public static void putString(String key, String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		// An empty value removes the key, and getString reads a missing key back as "", so the two
		// cases look the same.
		if (value != null && !value.isEmpty()) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}
		// apply writes to disk asynchronously, but the in-memory value changes at once.
		editor.apply();
	}
}
