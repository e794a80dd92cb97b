/*
 * Maps call log rows to messages of type "call" and back. AbstractClientMessageStore runs the
 * queries and prefixes ids with "call:". readMessage turns a row's call type into a folder name
 * through FOLDERS and decides whether the number is the sender or a recipient. saveMessage
 * reverses both steps with toType and getNumber. findMatches looks for existing calls that
 * resemble a given message, so an import can recognise calls already on the device.
 */
package com.minonia.mct.sdk.content.extraction.messages.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.util.Log;

import java.util.List;

/**
 * Message store over the call log (CallLog.Calls). The call type gives the folder: 1 incoming,
 * 2 outgoing, 3 missed, 4 voicemail, 5 rejected, 6 blocked. A call is a message of type "call" whose
 * duration is in seconds.
 */
public class CallClientMessageStore extends AbstractClientMessageStore {

    /**
     * Indexed by call type, so FOLDERS[2] is "outgoing". Slot 0 is null because no type 0 is
     * mapped, and toType starts at 1 to skip it.
     */
    static final String[] FOLDERS = {null, "incoming", "outgoing", "missed", "voicemail", "rejected", "blocked"};

    public CallClientMessageStore(Log log, ContentResolver contentResolver, int sdkVersion, int batchSize) {
        // Passes -1 as the subscription, so getWhere and getSelectionArgs never add a SIM filter
        // for calls.
        super(log, contentResolver, sdkVersion, batchSize, -1);
    }

    @Override
    protected Uri getContentUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    protected String getIdPrefix() {
        return "call:";
    }

    @Override
    protected String getSubscriptionColumn() {
        return "subscription_id";
    }

    @Override
    protected String getSelection(boolean outgoing) {
        // Outgoing-only puts "type = 2" straight into the clause; null selects every call.
        return outgoing ? CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE : null;
    }

    static int toType(String folder) {
        for (int i = 1; i < FOLDERS.length; i++) {
            if (FOLDERS[i].equals(folder)) {
                return i;
            }
        }
        // A null or unknown folder, for example "sent", falls back to incoming.
        return CallLog.Calls.INCOMING_TYPE;
    }

    @Override
    protected Message readMessage(Cursor cursor, String rowId) {
        Message message = new Message();
        message.setType("call");
        int type = getInt(cursor, CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // A type outside 1..6 still gets the folder "incoming", while the sender/recipient choice
        // below uses the raw type.
        message.setFolder(type > 0 && type < FOLDERS.length ? FOLDERS[type] : "incoming");
        String number = getString(cursor, CallLog.Calls.NUMBER);
        // Outgoing calls have the number as recipient, all others as sender.
        if (type == CallLog.Calls.OUTGOING_TYPE) {
            if (number != null) {
                message.setRecipients(new String[] {number});
            }
        } else {
            message.setSender(number);
        }
        message.setSubject(getString(cursor, CallLog.Calls.CACHED_NAME));
        message.setDate(Long.valueOf(getLong(cursor, CallLog.Calls.DATE, 0L)));
        message.setDuration(Integer.valueOf(getInt(cursor, CallLog.Calls.DURATION, 0)));
        // NEW is 1 for a call not yet seen, so read is true only when NEW is 0 or the column is
        // missing.
        message.setRead(Boolean.valueOf(getInt(cursor, CallLog.Calls.NEW, 0) == 0));
        return message;
    }

    static String getNumber(Message msg) {
        // The sender wins, then the first recipient, then an empty string, so NUMBER is never null
        // on insert or in findMatches.
        if (msg.getSender() != null) {
            return msg.getSender();
        }
        return msg.getRecipients() != null && msg.getRecipients().length > 0 ? msg.getRecipients()[0] : "";
    }

    /**
     * Inserts the call; returns its new id, or null when the provider refused it.
     */
    @Override
    public String saveMessage(Message msg) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, getNumber(msg));
        values.put(CallLog.Calls.TYPE, Integer.valueOf(toType(msg.getFolder())));
        values.put(CallLog.Calls.DATE, msg.getDate() != null ? msg.getDate() : Long.valueOf(System.currentTimeMillis()));
        values.put(CallLog.Calls.DURATION, msg.getDuration() != null ? msg.getDuration() : Integer.valueOf(0));
        // NEW becomes 1 only when read is explicitly false; a null read is saved as seen.
        values.put(CallLog.Calls.NEW, Integer.valueOf(msg.getRead() != null && !msg.getRead().booleanValue() ? 1 : 0));
        if (msg.getSubject() != null) {
            values.put(CallLog.Calls.CACHED_NAME, msg.getSubject());
        }
        Uri uri = contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
        return uri != null ? getIdPrefix() + uri.getLastPathSegment() : null;
    }

    /**
     * Calls of the same type and number whose date lies within timeWindowMs of the call's date.
     */
    @Override
    public List<String> findMatches(Message msg, long timeWindowMs) {
        long date = msg.getDate() != null ? msg.getDate().longValue() : 0L;
        String where = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NUMBER + " = ? AND "
                + CallLog.Calls.DATE + " >= ? AND " + CallLog.Calls.DATE + " <= ?";
        // Example: date 10,000 and window 2,000 give the range 8,000 to 12,000 ms, both ends
        // included. A null date centres the range on 0.
        String[] args = {String.valueOf(toType(msg.getFolder())), getNumber(msg),
                String.valueOf(date - timeWindowMs), String.valueOf(date + timeWindowMs)};
        return queryIds(CallLog.Calls.CONTENT_URI, where, args);
    }
}
