/*
 * Creates and opens the local SQLite database collection.db at schema version 1. onCreate makes
 * two tables, collection keyed by id and standard keyed by type, each with status, path, length
 * and progress columns. onUpgrade drops both tables and rebuilds them, so any stored rows are lost
 * on a version change.
 */
package com.minonia.mct.sdk.content.transfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	Context context;
    SQLiteDatabase database;
    
    DBHelper(Context ctxt)
    {
		super(ctxt, "collection.db", null, 1);
        context = ctxt;
	}
    
	@Override
	public void onCreate(SQLiteDatabase _db)
    {
        database = _db;
        database.execSQL("CREATE TABLE IF NOT EXISTS collection (id VARCHAR PRIMARY KEY, type VARCHAR, status VARCHAR, mimetype VARCHAR, serverpath VARCHAR, localpath VARCHAR, length LONG, progress LONG, modified VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS standard (type VARCHAR PRIMARY KEY, status VARCHAR, count LONG, serverpath VARCHAR, localpath VARCHAR, length LONG, progress LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
		db.execSQL("DROP TABLE IF EXISTS collection");
        db.execSQL("DROP TABLE IF EXISTS standard");
		onCreate(db);
	}
}
