/*
 * Reads the _id column of one content provider query and returns each value with idPrefix in front
 * of it. The first hasNext or next call runs the query, using the store's where clause and
 * selection arguments for the outgoing flag. Each later call that finds no pending batch reads up
 * to batchSize more rows from the same cursor. The cursor is closed as soon as the query proves
 * empty, the last row is read, or a read fails.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.database.Cursor;
import android.net.Uri;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import java.util.ArrayList;

class AbstractClientMessageStore$CursorMessageIdIterator implements ClientMessageStore$MessageIdIterator {
    private Cursor cursor;
    /**
     * Pending batch. Null means none is loaded, and that is the condition hasNext and next test
     * before they call fetchBatch.
     */
    private ArrayList<String> messageIds;
    private int index;
    /**
     * Set once the query has run, so later calls read further rows instead of querying again.
     */
    private boolean queried;
    private boolean exhausted;
    private boolean failed;
    final AbstractClientMessageStore store;
    final Uri uri;
    final boolean outgoing;
    final String idPrefix;

    AbstractClientMessageStore$CursorMessageIdIterator(AbstractClientMessageStore store, Uri uriArg, boolean outgoingArg, String idPrefixArg) {
        this.store = store;
        uri = uriArg;
        outgoing = outgoingArg;
        idPrefix = idPrefixArg;
        this.cursor = null;
    }

    // Loads the next batch of ids from the cursor; false once it is used up.
    private boolean fetchBatch() {
        int count;
        if(!this.queried) {
            try {
                String where = this.store.getWhere(this.outgoing);
                String[] selectionArgs = this.store.getSelectionArgs(this.outgoing);
                this.cursor = this.store.contentResolver.query(this.uri, new String[]{"_id"}, where, selectionArgs, null);
                if(this.cursor == null) {
                    // This exception is caught by the catch below and rethrown wrapped in a second
                    // MessageException.
                    throw sneakyThrow(new MessageException());
                }

                this.queried = true;
                if(this.cursor.getCount() > 0) {
                    this.messageIds = new ArrayList<>();
                    count = 0;
                    // The batch-size test comes first, so a full batch stops without calling
                    // moveToNext, and the next batch starts at the first row not yet read.
                    for(; count < this.store.batchSize && cursor.moveToNext(); ++count) {
                        this.messageIds.add(this.idPrefix + this.cursor.getString(0));
                    }

                    // With 4 rows and batchSize 2, the second batch ends on row 3, isLast is true,
                    // and no empty third batch is loaded. With 3 rows, the loop's extra moveToNext
                    // leaves the cursor after the last row.
                    if(this.cursor.isLast() || this.cursor.isAfterLast()) {
                        this.exhausted = true;
                    }

                    this.index = 0;
                    return true;
                } else {
                    this.exhausted = true;
                }
            } catch(Exception e) {
                this.failed = true;
                throw sneakyThrow(new MessageException(e));
            } finally {
                if(this.cursor != null && (this.exhausted || this.failed)) {
                    this.cursor.close();
                }

            }

            return false;
        } else if(!this.exhausted) {
            try {
                this.messageIds = new ArrayList<>();
                count = 0;
                while(count < this.store.batchSize && cursor.moveToNext()) {
                    ++count;
                    this.messageIds.add(this.idPrefix + this.cursor.getString(0));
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
                if(this.cursor != null && (this.exhausted || this.failed)) {
                    this.cursor.close();
                }

            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean hasNext() {
        // next nulls the list as soon as it returns the list's last id, so a non-null list means
        // the batch is not yet used up.
        return this.messageIds != null || this.fetchBatch();
    }

    @Override
    public final String next() {
        // When nothing is left, the call ends in a MessageException. A failing fetch throws its
        // own MessageException before that point.
        if(this.messageIds == null && !this.fetchBatch()) {
            throw sneakyThrow(new MessageException());
        } else {
            String id = this.messageIds.get(this.index++);
            if(this.index == this.messageIds.size()) {
                this.messageIds = null;
                this.index = 0;
            }

            return id;
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable is rethrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to end the path.
        throw (T) thrown;
    }
}
