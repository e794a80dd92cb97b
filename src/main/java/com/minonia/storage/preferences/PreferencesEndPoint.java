package com.minonia.storage.preferences;

import android.content.SharedPreferences;

/**
 * The application's settings store over one SharedPreferences file. A key never written reads as
 * the given default, or as false, 0 or null for the one-argument getters.
 */
public interface PreferencesEndPoint {

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    /**
     * Same as {@link #getInt(String, int)}.
     */
    int getIntOrDefault(String key, int defaultValue);

    long getLong(String key);

    long getLong(String key, long defaultValue);

    String getString(String key);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    /**
     * A null value removes the key.
     */
    void putString(String key, String value);

    void remove(String key);

    /**
     * Removes every key.
     */
    void clear();

    SharedPreferences getSharedPreferences();
}
