/*
 * Keeps one helper per process, created lazily and shared by SettingsProvider and
 * ContactsCloudProvider, over a single file holding four tables.
 */
package com.fusionone.android.sync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind the contacts-sync providers: the settings, and the local copy of the cloud
 * contacts and groups.
 */
public class SyncProviderDatabase extends SQLiteOpenHelper {

	private static final String NAME = "contacts_sync.db";
	private static final int VERSION = 1;

	private static SyncProviderDatabase sInstance;

	private SyncProviderDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	public static synchronized SyncProviderDatabase getInstance(Context context) {
		if (sInstance == null) {
			// Using the application context keeps the singleton from holding on to an Activity.
			sInstance = new SyncProviderDatabase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Names are UNIQUE, so a second insert of the same name fails; Settings therefore updates
		// first and inserts only when no row changed.
		db.execSQL("CREATE TABLE " + Settings$SettingsTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, value TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE " + ContactsCloud.Data.TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, guid TEXT, mimetype TEXT");
		// Adds data1 to data14 as TEXT and data15 as BLOB.
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		}
		db.execSQL(data.append(")").toString());
		// wsgid is UNIQUE, and member_count starts at 0.
		db.execSQL("CREATE TABLE " + ContactsCloud.GroupsMembership.GROUPS_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, wsgid TEXT UNIQUE, account_name TEXT, title TEXT, member_count INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + ContactsCloud.GroupsMembership.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_guid TEXT, guid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all four tables and creates them again, so stored settings and
		// contacts are lost.
		db.execSQL("DROP TABLE IF EXISTS " + Settings$SettingsTable.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ContactsCloud.Data.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ContactsCloud.GroupsMembership.GROUPS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ContactsCloud.GroupsMembership.TABLE);
		onCreate(db);
	}
}
