package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

/**
 * This creates and maintains the schema of the tables of the cloud share database
 */
public class CsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Owns the schema of cloud_share.db. A schema change also needs a higher DATABASE_VERSION,
     * because onCreate runs only for a database that has no tables yet, and onUpgrade is the only
     * path that rebuilds them.
     */
    private static final String LOG = "CsDatabaseHelper";
    private Log log;

    // CloudShare database Name
    private static final String DATABASE_NAME = "cloud_share.db";

    // Database version
    private static final int DATABASE_VERSION = 14;

    // Table statements
    private static final String CREATE_TABLE_LINKS = "CREATE TABLE "
            + Tables.LINKS + "("
            + "_uid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "source TEXT,"
            + "share_uid TEXT,"
            + "direction TEXT NOT NULL,"
            + "resource_id TEXT,"
            + "rel TEXT,"
            + "href TEXT" + ")";

    /**
     * As in LINKS, RESOURCES, SHARES and RESOURCE_SUMMARY_GROUP, every row needs a direction; an
     * insert without one fails the NOT NULL constraint.
     */
    private static final String CREATE_TABLE_OWNERS = "CREATE TABLE "
            + Tables.OWNERS + "("
            + "_uid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "share_uid TEXT,"
            + "direction TEXT NOT NULL,"
            + "first_name TEXT,"
            + "last_name TEXT,"
            + "phone_number INTEGER,"
            + "email_address TEXT" + ")";

    /**
     * MEMBERS is the only table keyed by a caller-supplied text uid, so a second insert with the
     * same _uid violates the primary key instead of adding a row. It has no direction column.
     */
    private static final String CREATE_TABLE_MEMBERS = "CREATE TABLE "
            + Tables.MEMBERS + "("
            + "_uid TEXT NOT NULL PRIMARY KEY,"
            + "share_uid TEXT,"
            + "first_name TEXT,"
            + "last_name TEXT,"
            + "phone_number INTEGER,"
            + "email_address TEXT,"
            + "membership_status TEXT,"
            + "contact_guid TEXT,"
            + "group_guid TEXT,"
            + "is_viewed INTEGER NOT NULL DEFAULT 0,"
            + "permission TEXT,"
            + "invite_key TEXT" + ")";

    /**
     * share_uid is not unique, so one share can occupy several rows, for example one per
     * direction.
     */
    private static final String CREATE_TABLE_SHARES = "CREATE TABLE "
            + Tables.SHARES + "("
            + "uid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "share_uid TEXT NOT NULL,"
            + "name TEXT,"
            + "repo_id TEXT,"
            + "total_members_count INTEGER NOT NULL DEFAULT 0,"
            + "total_resource_count INTEGER NOT NULL DEFAULT 0,"
            + "expires_in INTEGER,"
            + "expiration_date DATETIME,"
            + "creation_date DATETIME,"
            + "last_modified_date DATETIME,"
            + "visibility TEXT,"
            + "public_invite_key TEXT,"
            + "inbound_last_modified TEXT,"
            + "is_viewed INTEGER NOT NULL DEFAULT 0,"
            + "owner INTEGER NOT NULL DEFAULT 0,"
            + "max_size INTEGER NOT NULL DEFAULT 0,"
            + "direction TEXT NOT NULL" + ")";

    private static final String CREATE_TABLE_RESOURCES = "CREATE TABLE "
            + Tables.RESOURCES + "("
            + "uid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "resource_uid TEXT NOT NULL,"
            + "share_uid TEXT,"
            + "direction TEXT NOT NULL,"
            + "type TEXT,"
            + "subtype TEXT,"
            + "mime_type TEXT,"
            + "location TEXT,"
            + "resource_id TEXT,"
            + "size INTEGER NOT NULL DEFAULT 0,"
            + "name TEXT,"
            + "resource_last_modified_date DATETIME,"
            + "content_token TEXT" + ")";

    /**
     * count starts at 0 when an insert leaves it out.
     */
    private static final String CREATE_TABLE_RESOURCE_SUMMARY_GROUP = "CREATE TABLE "
            + Tables.RESOURCE_SUMMARY_GROUP + "("
            + "_uid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "share_uid TEXT,"
            + "direction TEXT NOT NULL,"
            + "type TEXT,"
            + "subtype TEXT,"
            + "resource_id TEXT,"
            + "count INTEGER NOT NULL DEFAULT 0" + ")";

    // Singleton instance of this helper
    private static volatile CsDatabaseHelper singleton = null;

    /**
     * Names of the tables of the cloud share database.
     */
    public interface Tables {

        /**
         * Share table name.
         * {@value}
         */
        String SHARES = "shares";

        /**
         * Resources table name.
         * {@value}
         */
        String RESOURCES = "resources";

        /**
         * Members table name.
         * {@value}
         */
        String MEMBERS = "members";

        /**
         * Owner table name.
         * {@value}
         */
        String OWNERS = "owners";

        /**
         * Links table name.
         * {@value}
         */
        String LINKS = "links";

        /**
         * resource summary group table name for resource counter.
         * {@value}
         */
        String RESOURCE_SUMMARY_GROUP = "resourceSummaryGroup";
    }

    /**
     * Constructor for the DatabaseHelper. A SQLiteOpenHelper object can open the most appropriate version of the database using your supplied version number.
     * In some cases you may need to upgrade a database because of a schema change or you may need to downgrade it if your newer database version is no
     * longer supported.
     * Because of these requirements, the SQLiteOpenHelper class has native support for database versioning.
     * This requires database version numbers, which you increment while developing your app as need as well as passing your current version number to the
     * constructor.
     * By doing so, if the user has an older version, the SQLiteOpenHelper object executes either the onUpgrade() or onDowngrade() callbacks, which can
     * describe the steps that are needed to migrate to a new version. The constructor provides a version number
     *
     * @param context The context containing the database.
     * @param name Name of the database contained in the specified Context.
     * @param factory Cursor factory implementation to be used as a SQLite cursor for queries.
     * @param version 1 or higher -- indicates the version of the specified database.
     */
    public CsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Public so that another name or version can be opened. getInstance always uses
        // cloud_share.db at DATABASE_VERSION.
        super(context, name, factory, version);
    }

    /**
     * The context from the first call builds the shared instance. Contexts passed on later calls
     * are ignored.
     */
    public static CsDatabaseHelper getInstance(Context context) {
        if (singleton == null) {
            synchronized (CsDatabaseHelper.class) {
                if (singleton == null) {
                    singleton = new CsDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return singleton;
    }

    /**
     * No table references another, so the creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create RESOURCES table
        db.execSQL(CREATE_TABLE_RESOURCES);

        // create SHARES table
        db.execSQL(CREATE_TABLE_SHARES);

        // create MEMBERS table
        db.execSQL(CREATE_TABLE_MEMBERS);

        // create OWNERS table
        db.execSQL(CREATE_TABLE_OWNERS);

        // create LINKS table
        db.execSQL(CREATE_TABLE_LINKS);

        // create ResourceCountSummary table
        db.execSQL(CREATE_TABLE_RESOURCE_SUMMARY_GROUP);
    }

    /**
     * Any version increase discards all cached share data: every table is dropped and then rebuilt
     * empty by onCreate. A new table must be added here, in onCreate and in clearData.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the tables
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SHARES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RESOURCES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MEMBERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.OWNERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LINKS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RESOURCE_SUMMARY_GROUP);

        // Creating the tables
        onCreate(db);
    }

    /**
     * Empties every table but keeps the schema. If the database cannot be opened, nothing is
     * cleared and no error reaches the caller. DELETE leaves the AUTOINCREMENT counters in place,
     * so new rows keep numbering after the removed ones.
     */
    public void clearData() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // Clearing data from all tables in cloudshare database
            String[] tables = {Tables.SHARES, Tables.RESOURCES, Tables.MEMBERS, Tables.OWNERS, Tables.LINKS, Tables.RESOURCE_SUMMARY_GROUP};
            for (String table : tables) {
                // Each table is cleared on its own, so one failing DELETE does not stop the
                // others.
                try {
                    db.execSQL("DELETE FROM " + table);
                } catch (Exception ignored) {
                   //do nothing
                }
            }
        } catch (Exception ignored) {
            //do nothing
        }
    }

}
