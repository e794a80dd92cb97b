/*
 * Maps URIs to tables of the shared SyncProviderDatabase. The first path segment names a table
 * that the subclass accepts through servesTable, and an optional second segment is a row id.
 * Query, update and delete all pass their selection through where and whereArgs, so the id test
 * and the caller's filter are combined the same way, and any change notifies observers of the URI.
 */
package com.fusionone.android.sync.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * A provider serving tables of the contacts-sync database as content://&lt;authority&gt;/&lt;table&gt;[/&lt;id&gt;].
 */
public abstract class BTableProvider extends ContentProvider {

	/**
	 * Set in onCreate, which the platform calls before any other method.
	 */
	private SyncProviderDatabase mDatabase;

	/** True when the provider serves this table. */
	protected abstract boolean servesTable(String table);

	@Override
	public boolean onCreate() {
		mDatabase = SyncProviderDatabase.getInstance(getContext());
		return true;
	}

	private String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Only names that servesTable accepts reach the SQL; any other name, or a URI without a
		// path, throws.
		if (segments.isEmpty() || !servesTable(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.get(0);
	}

	private static String where(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return selection;
		}
		String byId = "_id=?";
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	/** The selection's arguments, after the row id of an item URI. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return selectionArgs;
		}
		// The id goes first because "_id=?" comes before the placeholders of the selection.
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		// A non-numeric id throws NumberFormatException; "007" is passed on as "7".
		args[0] = String.valueOf(Long.parseLong(segments.get(1)));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	@Override
	public String getType(Uri uri) {
		return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + "vnd." + uri.getAuthority() + "." + table(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mDatabase.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor hear the notifyChange calls made by insert, update and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDatabase.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so nothing is notified and no URI is
		// returned.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
