package com.minonia.mct.sdk.transfer.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.util.Log;

/**
 * A generic caching database which can be used to cache any data blob
 * in the form of key/value pairs.
 *
 */
public class GenericCache {

    /** Application `Log` instance. */
    private final Log log = Mct.getInstance().getLog();

    /** Singleton instance. */
    private static GenericCache instance;

    /** Database instance */
    private final GenericCacheDb db;


    /**
     * Created lazily on the first call; every later call returns the same instance.
     */
    public static GenericCache getInstance() {
        if (instance == null) {
            instance = new GenericCache();
        }
        return instance;
    }



    /**
     * Default ctor.
     */
    private GenericCache() {
        // Only the helper is built here; each operation opens and closes the database itself
        // through openDatabase.
        db = new GenericCacheDb(Mct.getInstance().getContext());
    }


    /**
     * Utility class used to generate the `where` parameters for cursor query and delete
     * operations based on specific criteria.
     */
    static class WhereData {

        /** Reference to parent instance */
        final GenericCache cache;

        /** A list of column names used for the "WHERE" clause */
        private final String[] columnNames = new String[] { "data_type", "data_id" };

        /** The "WHERE" clause */
        String selection = null;

        /** Arguments of the "WHERE" clause */
        String[] selectionArgs = null;


        /**
         *
         * @param cache Parent instance
         * @param type Type of data, or a negative value for any type
         * @param id ID of data, or empty for any ID
         */
        public WhereData(GenericCache cache, int type, String id) {
            // Example: type 1 and id "/a.txt" give selection "data_type=? AND data_id=?" with args
            // {"1", "/a.txt"}; type -1 and id "x" give "data_id=?" with {"x"}; type -1 and an
            // empty id leave both null, so nothing is filtered.
            this.cache = cache;
            // Each index of arr must match the same index of columnNames.
            String[] arr = { type >= 0 ? String.valueOf(type) : null, id };
            int numArgs = 0;
            numArgs += type >= 0 ? 1 : 0;
            numArgs += TextUtils.isEmpty(id) ? 0 : 1;

            if (numArgs > 0) {
                selectionArgs = new String[numArgs];
                StringBuilder sb = new StringBuilder();
                int j = 0;
                for (int i=0;i < 2;i++) {
                    // A negative type was stored as null, so it is skipped here the same way as an
                    // empty id.
                    if (!TextUtils.isEmpty(arr[i])) {
                        selectionArgs[j] = arr[i];
                        // " AND " goes only between terms, never before the first one.
                        if (j > 0) {
                            sb.append(" AND ");
                        }
                        sb.append(columnNames[i]).append("=?");
                        j++;
                    }
                }
                selection = sb.toString();
            }
        }

    }


    /**
     * Stores a set of information packets, represented by `data`, in the cache
     * using specific keys.
     *
     * @param type Type id.
     * @param ids IDs to identify the data.
     * @param data The data to be saved.
     */
    public final synchronized void store(int[] type, String[] ids, byte[][] data) {
        SQLiteDatabase sqliteDb = null;
        try {
            sqliteDb = openDatabase(true);

            sqliteDb.beginTransaction();
            try {
                int c = 0;
                // The three arrays are parallel and are indexed up to data.length, so type and ids
                // must be at least that long.
                int total = data.length;
                for (;c < total;c++) {
                    int t = type[c];
                    String id = ids[c];
                    byte[] d = data[c];
                    // A new statement is compiled for every row and closed after its insert.
                    SQLiteStatement state = sqliteDb.compileStatement("insert into generic_cache (data_type, data_id, data) values (?,?,?)");
                    state.bindLong(1, t);
                    // bindString rejects a null id with IllegalArgumentException, which the catch
                    // below does not handle; the transaction then ends without being marked
                    // successful.
                    state.bindString(2, id);
                    state.bindBlob(3, d);

                    state.executeInsert();
                    state.clearBindings();
                    state.close();
                }

                // This is critical!  If this method is not called, all of the inserts are rolled-back
                sqliteDb.setTransactionSuccessful();
            }
            catch (SQLException sqe) {
                // The transaction is rolled back
            }
            finally {
                // Commits only if setTransactionSuccessful was reached; otherwise every insert of
                // this call is rolled back.
                sqliteDb.endTransaction();
            }
        }
        finally {
            if (sqliteDb != null) {
                sqliteDb.close();
            }
        }
    }


    /**
     * Deletes all cache entries.
     *
     * @param type Type of data (not used for the selection)
     * @param id ID of data (not used for the selection)
     * @return The total number of deleted items, or 0 on error
     */
    public final synchronized int delete(int type, String id) {
        int count = 0;
        SQLiteDatabase sqliteDb = null;
        try {
            sqliteDb = openDatabase(true);
            // Type -1 and a null id produce no selection, so every row matches whatever arguments
            // were passed.
            WhereData wd = new WhereData(this, -1, null);
            // A where clause of "1" matches every row, so the returned count is the number of rows
            // removed.
            count = sqliteDb.delete("generic_cache",
                                    TextUtils.isEmpty(wd.selection) ? "1" : wd.selection,
                                    wd.selectionArgs);
        }
        catch (SQLException sqe) {
            // Nothing was deleted
        }
        finally {
            if (sqliteDb != null) {
                sqliteDb.close();
            }
        }

        return count;
    }




    /**
     * Retrieves the cache entries of type 1 whose ID matches `id`; an empty `id` matches
     * all of them.  Each entry is passed to `processor` until it returns false.
     *
     * @param type Type of data (not used for the selection)
     * @param id (Optional) ID of data to be retrieved.  Pass null to return all.
     * @param processor Data processor
     * @return The number of entries accepted by the processor
     */
    @SuppressWarnings("boxing")
    public final synchronized int query(int type, String id, DataProcessor<?> processor) {
        int count = 0;
        SQLiteDatabase sqliteDb = null;
        Cursor cursor = null;
        try {
            sqliteDb = openDatabase(false);

            // The type is fixed at 1; a non-empty id adds an exact match on data_id.
            WhereData wd = new WhereData(this, 1, id);

            cursor = sqliteDb.query("generic_cache",
                                    GenericCacheDb.CacheTableColumns.columns,
                                    wd.selection,
                                    wd.selectionArgs,
                                    null, null, "data_type, data_id");

            //noinspection PointlessBooleanExpression,ConstantConditions
            while (true == true && cursor.moveToNext()) {
                int entryType;
                String entryId;
                byte[] data;
                try {
                    // Columns are read by position, so CacheTableColumns.columns must list
                    // data_type, data_id and data in that order.
                    entryType = (int) cursor.getLong(0);
                    entryId = cursor.getString(1);
                    data = cursor.getBlob(2);

                } catch (Exception e) {
                    // Any read failure becomes an SQLException, so the outer catch ends the loop
                    // and the count reached so far is returned.
                    throw new SQLException("Column value could not be read");
                }

                // The entry on which the processor returns false is not counted.
                boolean stop = !processor.process(entryType, entryId, data);
                if (stop) {
                    break;
                }

                count++;
            }
        }
        catch (SQLException sqe) {
            // The count reached so far is returned
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDb != null) {
                sqliteDb.close();
            }
        }

        return count;
    }



    private SQLiteDatabase openDatabase(boolean writable) {
        SQLiteDatabase sqliteDb;
        if (writable) {
            sqliteDb = db.getWritableDatabase();
        }
        else {
            sqliteDb = db.getReadableDatabase();
        }

        return sqliteDb;
    }

}
