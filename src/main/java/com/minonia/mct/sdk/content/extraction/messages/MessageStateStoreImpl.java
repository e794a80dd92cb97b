/*
 * Keeps message_state rows that pair a client id with an optional server id, in the database owned
 * by MessageStateDatabaseHelper. Writes use getWritableDatabase, reads use getReadableDatabase,
 * and each method balances its acquireReference with a close in finally. Failures are handled per
 * method: save turns any exception into false, delete ignores them, the lookups and count let them
 * escape, and clear turns them into MessageException.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.util.Log;

/**
 * Each method takes its own reference to the helper's shared database and releases it before
 * returning, so the database stays open for the iterator and other calls. Methods are
 * synchronized on this instance. limit is the iterator's batch size.
 */
public class MessageStateStoreImpl implements MessageStateStore {
    private final Log logger;
    final int limit;
    final MessageStateDatabaseHelper helper;

    public MessageStateStoreImpl(Log log, MessageStateDatabaseHelper helper, int limit) {
        this.logger = log;
        this.helper = helper;
        this.limit = limit;
    }

    @Override
    public final synchronized boolean save(MessageState messageState) {
        boolean ret;
        long rowId = -1L;
        SQLiteDatabase database = null;
        try {
            database = this.helper.getWritableDatabase();
            database.acquireReference();
            ContentValues values = new ContentValues();
            values.put("client_id", messageState.getClientId());
            values.put("server_id", messageState.getServerId());
            rowId = database.insert("message_state", (String)null, values);
        } catch(Exception e) {
            ;
        } finally {
            closeDatabase(database);
            // Set in finally, so an exception before the insert also yields false, since rowId is
            // still -1.
            ret = rowId != -1L;
        }

        return ret;
    }

    @Override
    public final synchronized void delete(MessageState messageState) {
        SQLiteDatabase database = null;

        try {
            String serverId = messageState.getServerId();
            String selection = null;
            String[] selectionArgs = null;
            // In SQL, = never matches NULL, so a state without a server id has to be selected with
            // IS NULL. Every row matching the pair is removed.
            if (serverId == null) {
                selection = "client_id=? and server_id IS NULL";
                selectionArgs = new String[]{messageState.getClientId()};
            } else {
                selection = "client_id=? and server_id=?";
                selectionArgs = new String[]{messageState.getClientId(), serverId};
            }

            database = this.helper.getWritableDatabase();
            database.acquireReference();
            database.delete("message_state", selection, selectionArgs);
        } catch(Exception e) {
            ;
        } finally {
            closeDatabase(database);
        }

    }

    @Override
    public final synchronized MessageState getByServerId(String serverId) {
        MessageState state = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = this.helper.getReadableDatabase();
            database.acquireReference();
            cursor = database.query("message_state", new String[]{"client_id"}, "server_id=?", new String[]{serverId}, null, null, null);
            // Only the first matching row is used. null is returned when no row matches.
            if(cursor.moveToFirst()) {
                String clientId = cursor.getString(0);
                state = new MessageState(clientId, serverId);
            }

        } finally {
            closeCursor(cursor);
            closeDatabase(database);
        }
        return state;
    }

    @Override
    public final synchronized MessageState getByClientId(String clientId) {
        MessageState state = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            database.acquireReference();
            cursor = database.query("message_state", new String[]{"server_id"}, "client_id=?", new String[]{clientId}, null, null, null);
            if(cursor.moveToFirst()) {
                String serverId = getNullableString(cursor, 0);
                state = new MessageState(clientId, serverId);
            }

        } finally {
            closeCursor(cursor);
            closeDatabase(database);
        }
        return state;
    }

    /**
     * Returns null for an SQL NULL value, otherwise the column read as a string.
     */
    static String getNullableString(Cursor cursor, int columnIndex) {
        return cursor.isNull(columnIndex)?null:cursor.getString(columnIndex);
    }

    @Override
    public final synchronized void clear() {
        SQLiteDatabase database = null;

        try {
            database = this.helper.getWritableDatabase();
            database.acquireReference();
            // Deletes every row but keeps the table.
            database.delete("message_state", (String)null, (String[])null);
        } catch(Exception e) {
            // This MessageException carries no cause, so the original error is not passed on.
            throw sneakyThrow(new MessageException());
        } finally {
            closeDatabase(database);
        }

    }

    @Override
    public final synchronized int count() {
        int count;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            database.acquireReference();
            // Loads every row with all columns only to read getCount. An empty table gives 0.
            cursor = database.query("message_state", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            if(cursor == null) {
                // A null cursor ends in MessageException, and the finally block still releases the
                // database reference.
                throw sneakyThrow(new MessageException());
            }

            count = cursor.getCount();
        } finally {
            closeCursor(cursor);
            closeDatabase(database);
        }

        return count;
    }

    @Override
    public final synchronized MessageStateStore$MessageStateIterator iterator() {
        // The iterator takes its own reference to the database and reads outside this lock once it
        // is returned.
        return new MessageStateStoreImpl$CursorMessageStateIterator(this);
    }

    private static void closeCursor(Cursor cursor) {
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * database is null when getting the database failed before any reference was acquired, so
     * there is nothing to release.
     */
    private static void closeDatabase(SQLiteDatabase database) {
        if(database != null) {
            database.close();
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the checked MessageException leave clear, which throws it without
        // wrapping.
        throw (T) thrown;
    }
}
