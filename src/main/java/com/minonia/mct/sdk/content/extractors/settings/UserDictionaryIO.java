/*
 * Reads every row of the system user dictionary into Word containers on the extract side, and
 * writes received words back on the restore side. extract replaces the dictionary field that
 * getUserDictionary returns, so the getter gives null until extract has run when the extract
 * constructor is used. restore uses exists to query for the same word and locale before each
 * insert, so words already present are left alone. Both directions report through the same
 * ContentProgress under one label, with per-item progress, errors that do not stop the loop, and a
 * final onComplete.
 */
package com.minonia.mct.sdk.content.extractors.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The words of the user dictionary (UserDictionary.Words): word, frequency, locale and shortcut.
 * The restore adds the words not in the dictionary yet for their locale.
 */
public class UserDictionaryIO implements SettingsIO {

    /**
     * Category key passed to every onProgress, onError and onComplete call of this class.
     */
    static final String LABEL = "userdictionary";

    private final Context context;
    /**
     * Null on the extract side until extract runs; restore treats null as an empty list and
     * completes with 0.
     */
    private com.minonia.p2p.containers.settings.UserDictionary userDictionary;

    /** Extract side. */
    public UserDictionaryIO(Context context) {
        this(context, null);
    }

    /** Restore side, with the dictionary of the old phone. */
    public UserDictionaryIO(Context context, com.minonia.p2p.containers.settings.UserDictionary userDictionary) {
        this.context = context;
        this.userDictionary = userDictionary;
    }

    public final com.minonia.p2p.containers.settings.UserDictionary getUserDictionary() {
        return userDictionary;
    }

    /**
     * Without access to the dictionary (only input methods have it on newer systems) the
     * dictionary is empty and an error is reported.
     */
    @Override
    public void extract(ContentProgress progress, ExtractionEngine engine) {
        // Built before the query, so when reading fails midway the words read so far are still
        // kept and counted in onComplete.
        List<Word> list = new ArrayList<Word>();
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes 0 to 3 used below.
            cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                    new String[] {UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY, UserDictionary.Words.LOCALE, UserDictionary.Words.SHORTCUT},
                    null, null, null);
            if (cursor != null) {
                // Total row count, used as the denominator of each progress report.
                int count = cursor.getCount();
                while (cursor.moveToNext()) {
                    Word word = new Word();
                    word.setString("word", cursor.getString(0));
                    word.setInt("frequency", cursor.getInt(1));
                    // Locale and shortcut may be null in the table, and they stay null in the
                    // Word.
                    word.setString("locale", cursor.isNull(2) ? null : cursor.getString(2));
                    word.setString("shortcut", cursor.isNull(3) ? null : cursor.getString(3));
                    list.add(word);
                    // Reported after each row; for example, the third of 10 rows reports 3 of 10.
                    progress.onProgress(LABEL, new ProgressInfo(list.size(), count));
                }
            }
        } catch (Exception e) {
            // The error is reported but not rethrown, so the dictionary is still set and
            // onComplete still follows.
            progress.onError(LABEL, e);
        } finally {
            // Closed on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Replaces any dictionary held before, including one given to the restore constructor.
        userDictionary = new com.minonia.p2p.containers.settings.UserDictionary(list);
        progress.onComplete(LABEL, list.size());
    }

    /**
     * Inserts each word missing for its locale; the count completed is the number added.
     */
    public final void restore(ContentProgress progress) {
        List<Word> list = userDictionary != null ? userDictionary.getList() : Collections.<Word>emptyList();
        int done = 0;
        int added = 0;
        for (Word word : list) {
            done++;
            String text = word.getString("word");
            // An empty locale becomes null, so the lookup uses the IS NULL branch and the insert
            // stores no locale.
            String locale = TextUtils.isEmpty(word.getString("locale")) ? null : word.getString("locale");
            String shortcut = word.getString("shortcut");
            try {
                // Words with empty text are skipped but still counted in done, so progress still
                // reaches the total.
                if (!TextUtils.isEmpty(text) && !exists(text, locale)) {
                    ContentValues values = new ContentValues();
                    values.put(UserDictionary.Words.WORD, text);
                    // A word without a frequency gets the lowest one.
                    values.put(UserDictionary.Words.FREQUENCY, Integer.valueOf(Math.max(1, word.getInt("frequency"))));
                    values.put(UserDictionary.Words.LOCALE, locale);
                    values.put(UserDictionary.Words.SHORTCUT, TextUtils.isEmpty(shortcut) ? null : shortcut);
                    values.put(UserDictionary.Words.APP_ID, Integer.valueOf(0));
                    // Only a non-null row URI counts as added.
                    if (context.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, values) != null) {
                        added++;
                    }
                }
            } catch (Exception e) {
                // A failing word is reported, and the loop goes on with the next one.
                progress.onError(LABEL, e);
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        progress.onComplete(LABEL, added);
    }

    /**
     * True when at least one row has the same word and the same locale, where a null locale
     * matches only rows whose locale is NULL; a null cursor counts as no match, so the word is
     * inserted.
     */
    private boolean exists(String text, String locale) {
        // "= ?" cannot match NULL in SQL, hence the IS NULL form; the argument count must match
        // the placeholders, two with a locale and one without.
        String selection = UserDictionary.Words.WORD + " = ? AND " + (locale != null ? UserDictionary.Words.LOCALE + " = ?" : UserDictionary.Words.LOCALE + " IS NULL");
        String[] args = locale != null ? new String[] {text, locale} : new String[] {text};
        Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, new String[] {UserDictionary.Words._ID}, selection, args, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
