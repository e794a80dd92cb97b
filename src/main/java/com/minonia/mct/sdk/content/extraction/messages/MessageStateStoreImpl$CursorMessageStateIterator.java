/*
 * hasNext and next share a batch list. The first call that finds no batch queries the client_id
 * and server_id of every message_state row, and each later call that finds no batch reads the next
 * rows from that same cursor. next hands out a batch in order and drops it after its last state,
 * so hasNext only has to check for a pending batch or load one.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Reads all states from one cursor in batches of owner.limit. It holds its own reference to the
 * database until the last row is read or a read fails.
 */
class MessageStateStoreImpl$CursorMessageStateIterator implements MessageStateStore$MessageStateIterator {
    private SQLiteDatabase database;
    private Cursor cursor;
    private ArrayList<MessageState> states;
    private int index;
    private boolean queried;
    private boolean exhausted;
    private boolean failed;
    final MessageStateStoreImpl owner;

    MessageStateStoreImpl$CursorMessageStateIterator(MessageStateStoreImpl messageStateStoreImpl) {
        this.owner = messageStateStoreImpl;
        this.cursor = null;
    }

    // Loads the next batch of states from the cursor; false once it is used up.
    private boolean fetchBatch() {
        if(!this.queried) {
            // database.close() in the finally blocks releases one reference, which balances this
            // acquireReference.
            this.database = owner.helper.getReadableDatabase();
            this.database.acquireReference();
            this.cursor = null;

            try {
                // No ORDER BY is passed, so the order is whatever SQLite returns.
                this.cursor = database.query("message_state", new String[]{"client_id", "server_id"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
                if(this.cursor == null) {
                    // Caught by the catch below and rethrown wrapped in another MessageException.
                    throw sneakyThrow(new MessageException());
                }

                this.queried = true;
                // An empty table marks the iterator exhausted, and finally closes both the cursor
                // and the database reference, so hasNext returns false.
                if(this.cursor.getCount() > 0) {
                    this.states = new ArrayList<>();

                    // limit is tested before moveToNext, so stopping at a full batch never skips a
                    // row.
                    for(int i = 0; i < owner.limit && this.cursor.moveToNext(); ++i) {
                        String clientId = this.cursor.getString(0);
                        // server_id may be NULL in the table and is kept as null.
                        String serverId = cursor.isNull(1)?null:this.cursor.getString(1);
                        this.states.add(new MessageState(clientId, serverId));
                    }

                    // With 6 rows and limit 3, the second batch ends on row 5 and isLast is true,
                    // so resources are released without loading an empty batch.
                    if(this.cursor.isLast() || this.cursor.isAfterLast()) {
                        this.exhausted = true;
                    }

                    this.index = 0;
                    return true;
                }

                this.exhausted = true;
            } catch(Exception e) {
                this.failed = true;
                throw sneakyThrow(new MessageException(e));
            } finally {
                // The cursor and database stay open between batches and are released here only
                // once the rows are used up or a read throws.
                if(this.exhausted || this.failed) {
                    if(this.cursor != null) {
                        this.cursor.close();
                    }

                    if(this.database != null) {
                        this.database.close();
                    }
                }

            }

            return false;
        } else if(!this.exhausted) {
            try {
                this.states = new ArrayList<>();

                for(int i = 0; i < owner.limit && this.cursor.moveToNext(); ++i) {
                    String clientId = this.cursor.getString(0);
                    String serverId = cursor.isNull(1)?null:this.cursor.getString(1);
                    this.states.add(new MessageState(clientId, serverId));
                }

                if(this.cursor.isLast() || this.cursor.isAfterLast()) {
                    this.exhausted = true;
                }

                this.index = 0;
                return true;
            } catch(Exception e) {
                this.failed = true;
                throw sneakyThrow(new MessageException(e));
            } finally {
                if(this.exhausted || this.failed) {
                    if(this.cursor != null) {
                        this.cursor.close();
                    }

                    if(this.database != null) {
                        this.database.close();
                    }
                }

            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean hasNext() {
        // next nulls the batch when it returns the batch's last state, so a non-null batch means
        // states remain to be read.
        return this.states != null || this.fetchBatch();
    }

    @Override
    public final MessageState next() {
        if(this.states == null && !this.fetchBatch()) {
            // Running out is signalled with NoSuchElementException, while a failed read surfaces
            // as the MessageException from fetchBatch.
            throw new NoSuchElementException();
        } else {
            MessageState state = this.states.get(this.index++);
            if(this.index == this.states.size()) {
                this.states = null;
                this.index = 0;
            }

            return state;
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the MessageException passes through methods that
        // declare no checked exception.
        throw (T) thrown;
    }
}
