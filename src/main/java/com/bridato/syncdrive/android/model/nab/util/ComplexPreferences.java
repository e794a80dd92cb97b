package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared preferences that also keep objects, as JSON text (Gson). Puts are collected in an editor
 * and written by commit. One instance per preferences name.
 */
public class ComplexPreferences {

    private static final Map<String, ComplexPreferences> INSTANCES = new HashMap<String, ComplexPreferences>();

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;

    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static synchronized ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        ComplexPreferences complexPreferences = INSTANCES.get(name);
        if (complexPreferences == null) {
            complexPreferences = new ComplexPreferences(context.getApplicationContext(), name, mode);
            INSTANCES.put(name, complexPreferences);
        }
        return complexPreferences;
    }

    /**
     * Sets the object under the key (null removes it); written by commit.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object));
        }
    }

    public void commit() {
        editor.commit();
    }

    /**
     * The stored object, or null when none is stored or its text no longer reads as the class.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
