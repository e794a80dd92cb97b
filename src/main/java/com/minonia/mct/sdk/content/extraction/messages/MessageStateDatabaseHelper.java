/*
 * Creates the SQLite database behind the message state store at schema version 1. It holds one
 * message_state table that maps a client id to a server id. Any version upgrade drops the table
 * and recreates it empty, so stored states do not survive a schema change.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

public class MessageStateDatabaseHelper extends SQLiteOpenHelper {
    private final String databaseName;
    static final String TAG = MessageStateDatabaseHelper.class.getSimpleName();

    private final Log logger;

    public MessageStateDatabaseHelper(Context context, Log log, String databaseName) {
        super(context, databaseName, (SQLiteDatabase.CursorFactory)null, 1);
        this.databaseName = databaseName;
        this.logger = log;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("message_state").append(" (");
        // _id is an INTEGER PRIMARY KEY, so SQLite fills it in on insert. Neither id column is
        // unique, and server_id may be NULL.
        sql.append("_id").append(" INTEGER PRIMARY KEY,");
        sql.append("client_id").append(" TEXT,");
        sql.append("server_id").append(" TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS message_state");
        this.onCreate(db);
    }

    public final String getDatabaseName() {
        return this.databaseName;
    }
}
