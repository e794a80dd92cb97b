/*
 * Creates and versions the SQLite file behind the GenericCache. SQLiteOpenHelper calls onCreate on
 * first open and onUpgrade when DATABASE_VERSION rises. This class only defines the schema and
 * leaves reads and writes to its users.
 */
package com.minonia.mct.sdk.transfer.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the GenericCache: one table of typed, keyed data blobs.
 */
public class GenericCacheDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "generic_cache.db";
    /**
     * Raising this makes every existing install run onUpgrade, which drops the table and all
     * cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Column names of the generic_cache table, in the order queries read them.
     */
    public static final class CacheTableColumns {
        public static final String TABLE = "generic_cache";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA_ID = "data_id";
        public static final String DATA = "data";
        /**
         * Index 0 is the type, 1 the id and 2 the blob, matching the arguments of
         * DataProcessor.process(type, id, data).
         */
        public static final String[] columns = { DATA_TYPE, DATA_ID, DATA };

        private CacheTableColumns() {
        }
    }

    public GenericCacheDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CacheTableColumns.TABLE + " ("
                + CacheTableColumns.DATA_TYPE + " INTEGER NOT NULL, "
                + CacheTableColumns.DATA_ID + " TEXT NOT NULL, "
                + CacheTableColumns.DATA + " BLOB)");
        // The index serves lookups by type, then id. It is not unique, so the same type and id may
        // be stored more than once.
        db.execSQL("CREATE INDEX generic_cache_key ON " + CacheTableColumns.TABLE + " ("
                + CacheTableColumns.DATA_TYPE + ", " + CacheTableColumns.DATA_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: cached data is discarded and the schema is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + CacheTableColumns.TABLE);
        onCreate(db);
    }
}
