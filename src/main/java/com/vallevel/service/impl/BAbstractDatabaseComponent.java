/*
 * Serves one table of the shared database through the provider calls. rowId, where and whereArgs
 * turn an item URI into an "_id=?" test placed before the caller's selection. Each write that
 * changes rows notifies observers of the URI it was given. bulkInsert and applyBatch run inside
 * one transaction. open must be called before any query or write, because they all use mHelper.
 */
package com.vallevel.service.impl;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.CoreDatabaseHelper;
import com.vallevel.service.IDatabaseComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A database component serving one table of the shared database under
 * content://&lt;authority&gt;/&lt;provider id&gt;[/&lt;row id&gt;]. Subclasses name the table and create or upgrade
 * it.
 */
public abstract class BAbstractDatabaseComponent implements IDatabaseComponent {

	private static final String TAG = "BAbstractDatabaseComponent - ";

	/**
	 * Static, so it is shared by every component. initProviderAuthorities must run before
	 * getContentUri or getType read it.
	 */
	private static String sAuthority;

	protected Context mContext;
	protected CoreDatabaseHelper mHelper;
	private final String mProviderId;
	private final String mTable;

	protected BAbstractDatabaseComponent(String a_ProviderId, String a_Table) {
		mProviderId = a_ProviderId;
		mTable = a_Table;
	}

	/** Sets the authority of the core database provider: the application package + ".coreservices". */
	public static void initProviderAuthorities(Context a_Context) {
		sAuthority = a_Context.getPackageName() + ".coreservices";
	}

	/** URI of the component's table. */
	public final Uri getContentUri() {
		return Uri.parse("content://" + sAuthority + "/" + mProviderId);
	}

	@Override
	public final String getProviderId() {
		return mProviderId;
	}

	@Override
	public void open(Context a_Context, CoreDatabaseHelper a_Helper) {
		mContext = a_Context;
		mHelper = a_Helper;
	}

	@Override
	public String getType(Uri uri) {
		// For package app and provider id notes, a URI ending in /notes/7 gives
		// vnd.android.cursor.item/vnd.app.coreservices.notes.
		return (rowId(uri) != null ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + "vnd." + sAuthority + "." + mProviderId;
	}

	/** The row id of an item URI, or null for the table URI. */
	private static String rowId(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Segment 0 is the provider id and segment 1 the row id; any later segments are ignored.
		return segments.size() > 1 ? segments.get(1) : null;
	}

	private static String where(Uri uri, String selection) {
		String id = rowId(uri);
		if (id == null) {
			return selection;
		}
		String byId = "_id=?";
		// For id 7 and the selection "a=? OR b=?", this gives "_id=? AND (a=? OR b=?)". The
		// parentheses keep the OR from escaping the id test.
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	/** The selection's arguments, after the row id of an item URI. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		String id = rowId(uri);
		if (id == null) {
			return selectionArgs;
		}
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		// The id comes first, to match the "_id=?" placed first by where. For id 7 and args [x,
		// y], this gives [7, x, y]. parseLong rejects a non-numeric id with NumberFormatException.
		args[0] = String.valueOf(Long.parseLong(id));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private void notifyChange(Uri uri) {
		// Before open, mContext is null and no change is announced.
		if (mContext != null) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		Cursor c = mHelper.getReadableDatabase().query(mTable, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sort);
		if (mContext != null) {
			// Lets observers of this URI re-query when notifyChange fires for it.
			c.setNotificationUri(mContext.getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any row id in the URI is ignored. SQLite returns -1 when the row is refused, and the
		// method then returns null.
		long id = mHelper.getWritableDatabase().insert(mTable, null, values);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		// The new row's URI is built from the table URI, not from the URI passed in.
		return ContentUris.withAppendedId(getContentUri(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(mTable, values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(mTable, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Inserts every row in one transaction; returns the number inserted. */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				// A refused row does not stop the batch; it is just not counted. For three values
				// with one refused, 2 is returned and the other two are committed.
				if (db.insert(mTable, null, v) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// Commits only when setTransactionSuccessful was reached. An exception rolls back
			// every row inserted so far.
			db.endTransaction();
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Applies the operations in one transaction; a failing operation rolls back the batch. */
	@Override
	public ContentProviderResult[] applyBatch(ContentProvider a_Provider, ArrayList<ContentProviderOperation> operations) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		db.beginTransaction();
		try {
			for (int i = 0; i < operations.size(); i++) {
				// Each operation runs through the provider, so it may reach any component. results
				// is passed so that later operations can use the back references of earlier ones.
				results[i] = operations.get(i).apply(a_Provider, results, i);
			}
			db.setTransactionSuccessful();
		} catch (OperationApplicationException e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "applyBatch failed", e);
			// The finally block still ends the transaction, and without the success mark the batch
			// is rolled back.
			return new ContentProviderResult[0];
		} finally {
			db.endTransaction();
		}
		return results;
	}
}
