package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import java.util.Hashtable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The table of the files the app has synced (path to the hash of the synced content), kept in the
 * app's "synced.hashtable" preferences; clear() drops it, so every file counts as not synced again.
 */
@Singleton
public class HashtableWrapper {

    private static final String PREFERENCES = "synced.hashtable";

    private final Context context;

    private final Hashtable<String, String> table = new Hashtable<String, String>();

    @Inject
    public HashtableWrapper(Context context) {
        this.context = context;
    }

    public final void clear() {
        table.clear();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
