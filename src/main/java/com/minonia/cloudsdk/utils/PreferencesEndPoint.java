package com.minonia.cloudsdk.utils;

import android.content.SharedPreferences;

/**
 * Named store of the SDK's settings (booleans, ints, longs and strings) over one
 * SharedPreferences file. A value never saved reads as the given default, or as false / 0 for the
 * one-argument getters.
 */
public interface PreferencesEndPoint {

    boolean getBooleanPreference(String key);

    boolean getBooleanPreference(String key, boolean defaultValue);

    void saveBooleanPreference(String key, boolean value);

    int getIntPreference(String key);

    void saveIntPreference(String key, int value);

    long getLongPreference(String key, long defaultValue);

    void saveLongPreference(String key, long value);

    String getStringPreference(String key, String defaultValue);

    void saveStringPreference(String key, String value);

    /**
     * @return the underlying preferences, e.g. to register a change listener
     */
    SharedPreferences getSharedPreferences();
}
