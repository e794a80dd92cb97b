/*
 * Opens and versions the SQLite database behind the vault provider, with a repository table and a
 * file table whose column names come from the two contract classes. onCreate builds both tables
 * and then the file indexes, and onUpgrade tears everything down before calling onCreate again.
 * onConfigure turns on write-ahead logging where the platform has it. A caller-managed
 * in-transaction flag is exposed for the provider's readers, and clearData empties both tables but
 * keeps the schema.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.minonia.util.Log;

@SuppressWarnings({ "PMD.DefaultPackage", "PMD.DataClass", "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal" })
public class VaultDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "vault.db";
    // Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
    // drops and rebuilds every table, so stored rows are discarded.
    public static final int DATABASE_VERSION = 4;

    private static final String TAG = "VaultDatabase";

    // Each type string carries its own leading space so it can be appended straight after a column
    // name.
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String COMMA_SEP = ",";

    // Changed only through setInTransaction; VaultProvider.query reads it on pre-Honeycomb devices
    // to decide whether to wait on this helper.
    private boolean mInTransaction;

    // Names each index after its column with an Index suffix, e.g. timelineDate gives CREATE INDEX
    // timelineDateIndex ON file(timelineDate);.
    private final static String createFileIndex(String index) {
        return "CREATE INDEX " + index + "Index ON " + VaultContract$File.TABLE_NAME + "(" + index + ");";
    }

    // Must build the same name as createFileIndex, or onUpgrade would try to drop an index that
    // was never created.
    private final static String dropFileIndex(String index) {
        return "DROP INDEX " + index + "Index;";
    }

    public VaultDatabase(final Context context, final Log logger) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mLog = logger;
    }

    // The UNIQUE constraint on name allows one row per repository name.
    private static final String SQL_CREATE_REPOSITORIES = "CREATE TABLE " + VaultContract$Repository.TABLE_NAME + " ("
            + VaultContract$Repository._ID + " " + TYPE_INTEGER + " PRIMARY KEY" + COMMA_SEP + VaultContract$Repository.COLUMN_NAME_NAME
            + TYPE_TEXT + COMMA_SEP + VaultContract$Repository.COLUMN_NAME_VERSION + TYPE_TEXT + COMMA_SEP
            + VaultContract$Repository.COLUMN_NAME_LAST_MODIFIED + TYPE_INTEGER + COMMA_SEP + VaultContract$Repository.COLUMN_NAME_MAX_SIZE
            + TYPE_INTEGER + COMMA_SEP + VaultContract$Repository.COLUMN_NAME_STORAGE_USED + TYPE_INTEGER + COMMA_SEP
            + VaultContract$Repository.COLUMN_NAME_REPOSITORY_TYPE + TYPE_TEXT + COMMA_SEP + "UNIQUE ("
            + VaultContract$Repository.COLUMN_NAME_NAME + ")" + ")";

    private static final String SQL_DELETE_REPOSITORIES = "DROP TABLE IF EXISTS " + VaultContract$Repository.TABLE_NAME;

    // A file is unique by repository, parent path and name together, so the same name can repeat
    // under different folders or repositories.
    private static final String SQL_CREATE_FILES = "CREATE TABLE " + VaultContract$File.TABLE_NAME + " (" + VaultContract$File._ID + " "
            + TYPE_INTEGER + " PRIMARY KEY" + COMMA_SEP + VaultContract$File.COLUMN_NAME_REPOSITORY + TYPE_TEXT + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_PARENT_PATH + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_NAME + TYPE_TEXT + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_EXTENSION + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_FILE + TYPE_INTEGER + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_CONTENT_TOKEN + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_CHECKSUM + TYPE_TEXT
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_SIZE + TYPE_INTEGER + COMMA_SEP + VaultContract$File.COLUMN_NAME_WIDTH + TYPE_INTEGER
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_HEIGHT + TYPE_INTEGER + COMMA_SEP + VaultContract$File.COLUMN_NAME_MIME_TYPE
            + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_VERSION_CREATED + TYPE_INTEGER + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_TIMELINE_DATE + TYPE_INTEGER + COMMA_SEP + VaultContract$File.COLUMN_NAME_FAVORITE + TYPE_INTEGER
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_ALBUM + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_ARTIST + TYPE_TEXT
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_TITLE + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_TRACK + TYPE_INTEGER
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_GENRE + TYPE_TEXT + COMMA_SEP + VaultContract$File.COLUMN_NAME_DURATION + TYPE_TEXT
            + COMMA_SEP + VaultContract$File.COLUMN_NAME_MEDIA_TYPE + TYPE_INTEGER + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_CONTENT_PERMISSIONS + TYPE_INTEGER + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_CONTENT_PERMISSIONS_DETAIL + TYPE_INTEGER + COMMA_SEP + "UNIQUE ("
            + VaultContract$File.COLUMN_NAME_REPOSITORY + COMMA_SEP + VaultContract$File.COLUMN_NAME_PARENT_PATH + COMMA_SEP
            + VaultContract$File.COLUMN_NAME_NAME + ")" + ")";

    private static final String SQL_DELETE_FILES = "DROP TABLE IF EXISTS " + VaultContract$File.TABLE_NAME;

    // One single-column index per listed file column; the drop array below lists the same seven
    // columns, so upgrades remove exactly these indexes.
    private static final String[] SQL_CREATE_FILE_INDEXES = { createFileIndex(VaultContract$File.COLUMN_NAME_TIMELINE_DATE),
            createFileIndex(VaultContract$File.COLUMN_NAME_FAVORITE), createFileIndex(VaultContract$File.COLUMN_NAME_VERSION_CREATED),
            createFileIndex(VaultContract$File.COLUMN_NAME_MEDIA_TYPE), createFileIndex(VaultContract$File.COLUMN_NAME_NAME),
            createFileIndex(VaultContract$File.COLUMN_NAME_EXTENSION), createFileIndex(VaultContract$File.COLUMN_NAME_SIZE) };

    private static final String[] SQL_DROP_FILE_INDEXES = { dropFileIndex(VaultContract$File.COLUMN_NAME_TIMELINE_DATE),
            dropFileIndex(VaultContract$File.COLUMN_NAME_FAVORITE), dropFileIndex(VaultContract$File.COLUMN_NAME_VERSION_CREATED),
            dropFileIndex(VaultContract$File.COLUMN_NAME_MEDIA_TYPE), dropFileIndex(VaultContract$File.COLUMN_NAME_NAME),
            dropFileIndex(VaultContract$File.COLUMN_NAME_EXTENSION), dropFileIndex(VaultContract$File.COLUMN_NAME_SIZE) };

    private final Log mLog;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before the indexes because each CREATE INDEX refers to the file
        // table.
        db.execSQL(SQL_CREATE_REPOSITORIES);
        db.execSQL(SQL_CREATE_FILES);
        for (final String createFileIndex : SQL_CREATE_FILE_INDEXES) {
            db.execSQL(createFileIndex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The old and new version numbers are not consulted: every upgrade drops the indexes, then
        // the file and repository tables, and rebuilds from scratch.
        for (final String dropFileIndexen : SQL_DROP_FILE_INDEXES) {
            db.execSQL(dropFileIndexen);
        }
        db.execSQL(SQL_DELETE_FILES);
        db.execSQL(SQL_DELETE_REPOSITORIES);
        onCreate(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs before onCreate or onUpgrade each time the database opens, so the
        // logging mode is set before any schema work.
        enableWriteAheadLoggingIfAvailable(db);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("AndroidJdkLibsChecker")
    private void enableWriteAheadLoggingIfAvailable(final SQLiteDatabase db) {
        // enableWriteAheadLogging exists only from API 11 (Honeycomb); older devices keep the
        // default journal, and the provider's query path has its own wait logic for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    public boolean inTransaction() {
        return mInTransaction;
    }

    public void setInTransaction(boolean inTx) {
        this.mInTransaction = inTx;
    }

    // Removes every row from both tables in one transaction while leaving tables and indexes in
    // place; any exception, including one from opening the database, is caught and ignored.
    public void clearData() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            try {
                db.beginTransaction();

                db.execSQL("DELETE FROM " + VaultContract$File.TABLE_NAME);
                db.execSQL("DELETE FROM " + VaultContract$Repository.TABLE_NAME);

                // Reached only if both deletes succeed; otherwise endTransaction rolls them back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Ignored
            } finally {
                // Runs in finally so the transaction is closed on every path, committing only when
                // it was marked successful.
                db.endTransaction();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

}
