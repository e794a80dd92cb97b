/*
 * Each table name is registered with a UriMatcher code equal to its index in TABLES. Every uri is
 * resolved through table() before the database is touched. Work runs on the shared
 * CsDatabaseHelper instance. Writes notify observers of the uri they came in on, and query cursors
 * register on that same uri, so a cursor opened on a table hears of changes made through it.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;

/**
 * Serves the cloud-share cache database (cloud_share.db, see CsDatabaseHelper) at the uris of
 * CsDbSchema: query, insert, update and delete on each of its six tables. Selections come with
 * their arguments from the caller; changes are notified on the table's uri.
 * Manifest: {@code <provider android:name="...cloudshare.api.db.provider.CsProvider"
 * android:authorities="${applicationId}.cloudsdk.cloudshare" android:exported="false"/>}.
 */
public class CsProvider extends ContentProvider {

    /**
     * Each name's index is its UriMatcher code and table() turns the code back into the name, so
     * serving a table needs only an entry here.
     */
    private static final String[] TABLES = {
            CsDatabaseHelper.Tables.SHARES,
            CsDatabaseHelper.Tables.RESOURCES,
            CsDatabaseHelper.Tables.MEMBERS,
            CsDatabaseHelper.Tables.OWNERS,
            CsDatabaseHelper.Tables.LINKS,
            CsDatabaseHelper.Tables.RESOURCE_SUMMARY_GROUP
    };

    private CsDatabaseHelper mDatabaseHelper;
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = CsDatabaseHelper.getInstance(getContext());
        String authority = new CsDbSchema(getContext()).getContentAuthority();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < TABLES.length; i++) {
            // Only the bare table path matches; a uri with an id appended, such as the one insert
            // returns, is refused by table().
            mUriMatcher.addURI(authority, TABLES[i], i);
        }
        return true;
    }

    /** The table a uri names; an unknown uri is refused. */
    private String table(Uri uri) {
        int match = mUriMatcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so every unmatched uri lands here.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return TABLES[match];
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.cloudshare." + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on the caller's uri, so the cursor's observers are told when a write through
        // this provider notifies that uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long id = db.insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; then null is returned and no change is
        // notified.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.update(table(uri), values, selection, selectionArgs);
        // Observers are told only when rows changed, so an update that matched nothing stays
        // silent; a null selection updates every row.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.delete(table(uri), selection, selectionArgs);
        // As in update, a delete that removed nothing notifies no one, and a null selection
        // deletes every row of the table.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }
}
