/*
 * Keeps simple settings in one private SharedPreferences file. The getters read through with fixed
 * or caller-given defaults. Each write opens an editor, changes one key (or all keys) and commits
 * synchronously. putString turns a null into a removal, and getSharedPreferences exposes the
 * underlying store for uses the interface does not cover.
 */
package com.minonia.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link PreferencesEndPoint} over the private SharedPreferences file of the given name. Writes
 * are committed before returning.
 */
public class PreferencesEndPointImpl implements PreferencesEndPoint {

    private final SharedPreferences mPreferences;

    public PreferencesEndPointImpl(Context context, String name) {
        // MODE_PRIVATE limits the file to this app; any other code in the app that uses the same
        // name shares this data.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return mPreferences.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public int getIntOrDefault(String key, int defaultValue) {
        // Behaves exactly like getInt(key, defaultValue).
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // commit writes on the calling thread before it returns, so a read made right after sees
        // the new value.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    @Override
    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            // A null becomes a removal, so a later getString returns its default and not a stored
            // null.
            remove(key);
        } else {
            mPreferences.edit().putString(key, value).commit();
        }
    }

    @Override
    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    @Override
    public void clear() {
        // Empties the whole file, including keys that other code using the same name wrote.
        mPreferences.edit().clear().commit();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Edits made through this object follow the caller's own choice of commit or apply, not
        // this class's.
        return mPreferences;
    }
}
