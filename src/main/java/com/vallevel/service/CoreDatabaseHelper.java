/*
 * Holds one SQLite database shared by the provider's components and a table recording each
 * component's table version. migrateDatabase compares the recorded version, 0 when none, with the
 * version of the component's configuration entry, 1 when the entry is null, and calls the
 * component's migrate only when the target is higher. Each migration and its version row commit in
 * one transaction, so a failed migration rolls back, keeps the old version and is retried on the
 * next call.
 */
package com.vallevel.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * The database shared by the core database provider's components. It records the table version
 * of each component and migrates each one up to the version its configuration declares.
 */
public class CoreDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "CoreDatabaseHelper - ";
	private static final int DATABASE_VERSION = 1;
	private static final String VERSIONS_TABLE = "component_versions";

	public CoreDatabaseHelper(Context a_Context, String a_Name) {
		super(a_Context, a_Name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this on a database that already has the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + VERSIONS_TABLE + " (component TEXT PRIMARY KEY, version INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The versions table is kept, not dropped, so recorded component versions survive.
		onCreate(db);
	}

	/**
	 * Brings every component's tables up to the version of its configuration entry, each one in
	 * its own transaction.
	 */
	public void migrateDatabase(Map<IDatabaseComponent, ServiceParserConfig$TDatabaseComponentClass> a_Components) {
		SQLiteDatabase db = getWritableDatabase();
		for (Map.Entry<IDatabaseComponent, ServiceParserConfig$TDatabaseComponentClass> entry : a_Components.entrySet()) {
			IDatabaseComponent component = entry.getKey();
			// For example, an entry with version 3 and a recorded version 1 leads to migrate(db,
			// 1, 3).
			int target = entry.getValue() != null ? entry.getValue()._version : 1;
			int current = getComponentVersion(db, component.getProviderId());
			// An equal or higher recorded version is skipped, so components are never migrated
			// down.
			if (current >= target) {
				continue;
			}
			db.beginTransaction();
			try {
				component.migrate(db, current, target);
				ContentValues values = new ContentValues(2);
				values.put("component", component.getProviderId());
				values.put("version", target);
				// Written inside the same transaction, so the version row commits only together
				// with the migrated tables.
				db.insertWithOnConflict(VERSIONS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} catch (RuntimeException e) {
				// Caught per component so the remaining components still migrate; endTransaction
				// without success rolls this one back.
				Log.e(CoreConfig.LOG_TAG, TAG + "migrateDatabase, " + component.getProviderId() + " failed", e);
			} finally {
				db.endTransaction();
			}
		}
	}

	private int getComponentVersion(SQLiteDatabase db, String a_ProviderId) {
		Cursor c = db.query(VERSIONS_TABLE, new String[] { "version" }, "component=?", new String[] { a_ProviderId }, null, null, null);
		try {
			// A component never migrated reads as 0, so its first migrate call starts from 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
