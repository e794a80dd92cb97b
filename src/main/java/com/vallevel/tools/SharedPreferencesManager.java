package com.vallevel.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file of the library: typed reads, and writes collected in one editor
 * until commit() stores them.
 */
public class SharedPreferencesManager {

	private final SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	public SharedPreferencesManager(Context context, String fileName) {
		mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		return mEditor;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putString(String key, String value) {
		editor().putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		editor().putInt(key, value);
	}

	public void putLong(String key, long value) {
		editor().putLong(key, value);
	}

	public void remove(String key) {
		editor().remove(key);
	}

	/** Removes every key of the file once committed. */
	public void clear() {
		editor().clear();
	}

	/** Stores the pending writes synchronously. */
	public boolean commit() {
		if (mEditor == null) {
			return true;
		}
		boolean done = mEditor.commit();
		mEditor = null;
		return done;
	}
}
