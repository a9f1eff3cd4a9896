package com.obnedor.apparcrm.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small key/value store over the application's default preferences, so every context (screens and
 * the sync service) reads and writes the same keys.
 */
public class TinyDB {

	private final SharedPreferences preferences;

	public TinyDB(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** The stored value, or "" when the key is missing. */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
