/*
 * Reads the browser's bookmark rows into Bookmark containers on the extract side and writes them
 * back on the restore side, with the bookmarks field holding the list for both. extract stores
 * every column as a string, so restore parses created and visits back into numbers before
 * inserting. Before each insert, restore calls exists to check whether the url is already
 * bookmarked, so running a restore twice adds nothing the second time.
 */
package com.minonia.mct.sdk.content.extractors.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Bookmarks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browser bookmarks from the browser provider (content://browser/bookmarks, rows with
 * bookmark = 1). Each becomes a Bookmark with title, url, date, folder, type, visits and position.
 * The restore adds the bookmarks whose url is not bookmarked yet.
 */
public class BookmarksIO implements SettingsIO {

    /**
     * The same URI serves the read in extract, the lookup in exists and the insert in restore.
     */
    static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    static final String LABEL = "bookmarks";

    private final Context context;
    /**
     * Given by the restore constructor and replaced by every extract; restore treats null as an
     * empty list.
     */
    private Bookmarks bookmarks;

    /** Extract side. */
    public BookmarksIO(Context context) {
        this(context, null);
    }

    /** Restore side, with the bookmarks of the old phone. */
    public BookmarksIO(Context context, Bookmarks bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    public final Bookmarks getBookmarks() {
        return bookmarks;
    }

    /**
     * A device without the browser provider (or without access to it) gives no bookmarks and an
     * error.
     */
    @Override
    public void extract(ContentProgress progress, ExtractionEngine engine) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        Cursor cursor = null;
        try {
            // A null projection returns all columns; getString looks each one up by name, so a
            // column this provider lacks just yields null.
            cursor = context.getContentResolver().query(BOOKMARKS_URI, null, "bookmark = 1", null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                int position = 0;
                while (cursor.moveToNext()) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setString(Bookmark.titleKey, getString(cursor, "title"));
                    bookmark.setString(Bookmark.urlKey, getString(cursor, "url"));
                    bookmark.setString(Bookmark.dateKey, getString(cursor, "created"));
                    bookmark.setString(Bookmark.folderKey, getString(cursor, "parent"));
                    bookmark.setString(Bookmark.typeKey, "bookmark");
                    bookmark.setString(Bookmark.visitKey, getString(cursor, "visits"));
                    // position is the row's order in the cursor starting at 0, not a provider
                    // column; the progress call after the increment therefore reports 1 through
                    // count.
                    bookmark.setString(Bookmark.positionKey, String.valueOf(position));
                    list.add(bookmark);
                    position++;
                    progress.onProgress(LABEL, new ProgressInfo(position, count));
                }
            }
        } catch (Exception e) {
            // An exception ends the reading, but the bookmarks read before it are kept and still
            // reported as complete.
            progress.onError(LABEL, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Replaced even after an error, so it holds what was read up to the failure.
        bookmarks = new Bookmarks(list);
        progress.onComplete(LABEL, list.size());
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column (index -1) or an SQL NULL gives null rather than an exception.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Inserts each bookmark with a url not bookmarked yet; the count completed is the number
     * added.
     */
    public final void restore(ContentProgress progress) {
        List<Bookmark> list = bookmarks != null ? bookmarks.getList() : Collections.<Bookmark>emptyList();
        int done = 0;
        int added = 0;
        for (Bookmark bookmark : list) {
            done++;
            String url = bookmark.getString(Bookmark.urlKey);
            try {
                // A bookmark with an empty url is skipped and counts only toward progress.
                if (!TextUtils.isEmpty(url) && !exists(url)) {
                    ContentValues values = new ContentValues();
                    String title = bookmark.getString(Bookmark.titleKey);
                    // An empty title falls back to the url, so the inserted row always has one.
                    values.put("title", !TextUtils.isEmpty(title) ? title : url);
                    values.put("url", url);
                    values.put("bookmark", Integer.valueOf(1));
                    String created = bookmark.getString(Bookmark.dateKey);
                    // A created value that is not a number throws NumberFormatException, which the
                    // catch below reports; that bookmark is then not inserted. An empty value is
                    // replaced by the current time.
                    values.put("created", !TextUtils.isEmpty(created) ? Long.valueOf(created) : Long.valueOf(System.currentTimeMillis()));
                    String visits = bookmark.getString(Bookmark.visitKey);
                    if (!TextUtils.isEmpty(visits)) {
                        // Parsed like created; a non-numeric value fails the same way, and an
                        // empty value leaves visits to the provider.
                        values.put("visits", Integer.valueOf(visits));
                    }
                    // A null result from insert is not counted as added and is not reported as an
                    // error.
                    if (context.getContentResolver().insert(BOOKMARKS_URI, values) != null) {
                        added++;
                    }
                }
            } catch (Exception e) {
                // An error stops only this bookmark; the loop goes on with the rest.
                progress.onError(LABEL, e);
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        progress.onComplete(LABEL, added);
    }

    private boolean exists(String url) {
        // Only bookmark rows with exactly this url count, so a history row with the same url does
        // not block the insert.
        Cursor cursor = context.getContentResolver().query(BOOKMARKS_URI, new String[] {"_id"}, "bookmark = 1 AND url = ?", new String[] {url}, null);
        if (cursor == null) {
            // A null cursor counts as "not present", so the bookmark will be inserted.
            return false;
        }
        try {
            // Any matching row means the url exists; the cursor is closed whether or not
            // moveToFirst throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
