/*
 * Keeps settings in one private SharedPreferences file chosen by name. Each getter reads with the
 * caller's default, or with false or 0 when none is given. Each save opens a fresh editor and
 * finishes it with apply().
 */
package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link PreferencesEndPoint} over the private SharedPreferences file of the given name. Saves are
 * applied at once in memory and written to disk in the background.
 */
public class PreferencesEndPointImpl implements PreferencesEndPoint {

    private final SharedPreferences mSharedPreferences;

    public PreferencesEndPointImpl(Context context, String name) {
        // Instances built with the same name work on the same file, so a value saved through one
        // is read by the others.
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBooleanPreference(String key) {
        // Delegates so that both boolean getters read the same way: a key never saved reads as
        // false.
        return getBooleanPreference(key, false);
    }

    @Override
    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void saveBooleanPreference(String key, boolean value) {
        // apply() returns before the disk write finishes, but a read made right after already sees
        // the new value.
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getIntPreference(String key) {
        // A key never saved reads as 0; a key stored with another type makes getInt throw
        // ClassCastException.
        return mSharedPreferences.getInt(key, 0);
    }

    @Override
    public void saveIntPreference(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public long getLongPreference(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    @Override
    public void saveLongPreference(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public String getStringPreference(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    @Override
    public void saveStringPreference(String key, String value) {
        // Per the SharedPreferences editor contract, a null value removes the key.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // This is the live store, so a listener registered on it is told of saves made through
        // this class.
        return mSharedPreferences;
    }
}
