package com.vallevel.service;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A set of tables served by the core database provider under its provider id, the first path
 * segment of its URIs.
 */
public interface IDatabaseComponent {

	public String getProviderId();

	/** Gives the component the shared database. */
	public void open(Context a_Context, CoreDatabaseHelper a_Helper);

	/** Creates or upgrades the component's tables from one version to another (0: none yet). */
	public void migrate(SQLiteDatabase a_Database, int a_OldVersion, int a_NewVersion);

	public String getType(Uri uri);

	public int delete(Uri uri, String selection, String[] selectionArgs);

	public Uri insert(Uri uri, ContentValues values);

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort);

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	public int bulkInsert(Uri uri, ContentValues[] values);

	public ContentProviderResult[] applyBatch(ContentProvider a_Provider, ArrayList<ContentProviderOperation> operations);
}
