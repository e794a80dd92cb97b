/*
 * Maps rows of the SMS provider to Message objects and back: readMessage turns a cursor row into a
 * Message, saveMessage inserts a Message as a new row, and findMatches looks for rows that already
 * hold the same message. All three rely on the same two conversions: the provider's type number to
 * and from a folder name (toFolder, toType), and the sender or recipient to and from the single
 * address column (getAddress). The subscription id, SDK version, content resolver and the generic
 * cursor and query helpers come from the base store.
 */
package com.minonia.mct.sdk.content.extraction.messages.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Message store over the SMS provider (content://sms). The provider's type column gives the
 * folder: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued.
 */
public class SmsClientMessageStore extends AbstractClientMessageStore {

    /**
     * The single SMS provider address, used by saveMessage for the insert and by findMatches for
     * the query as well as returned by getContentUri.
     */
    static final Uri CONTENT_URI = Uri.parse("content://sms");
    /**
     * Indexed by the provider's type value; slot 0 is null because no folder has type 0.
     */
    static final String[] FOLDERS = {null, "inbox", "sent", "draft", "outbox", "failed", "queued"};

    public SmsClientMessageStore(Log log, ContentResolver contentResolver, int sdkVersion, int batchSize, int subscriptionId) {
        super(log, contentResolver, sdkVersion, batchSize, subscriptionId);
    }

    @Override
    protected Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    protected String getIdPrefix() {
        return "sms:";
    }

    @Override
    protected String getSubscriptionColumn() {
        return "sub_id";
    }

    @Override
    protected String getSelection(boolean outgoing) {
        // With outgoing set, only sent rows (type 2) are selected; otherwise null selects every
        // type.
        return outgoing ? "type = 2" : null;
    }

    static String toFolder(int type) {
        // Types outside 1..6 fall back to "inbox": toFolder(4) gives "outbox", while toFolder(0)
        // and toFolder(9) both give "inbox".
        return type > 0 && type < FOLDERS.length ? FOLDERS[type] : "inbox";
    }

    static int toType(String folder) {
        // The loop starts at 1 so equals is never called on the null slot; toType("queued") gives
        // 6, and an unknown folder gives 1, so it is treated as received.
        for (int i = 1; i < FOLDERS.length; i++) {
            if (FOLDERS[i].equals(folder)) {
                return i;
            }
        }
        return 1;
    }

    @Override
    protected Message readMessage(Cursor cursor, String rowId) {
        Message message = new Message();
        message.setType("sms");
        // 1 is passed as the default, so a row read with that default is handled as a received
        // inbox message below.
        int type = getInt(cursor, "type", 1);
        message.setFolder(toFolder(type));
        String address = getString(cursor, "address");
        // Received messages carry the sender in address, all others the recipient.
        if (type == 1) {
            message.setSender(address);
        } else if (address != null) {
            message.setRecipients(new String[] {address});
        }
        message.setSubject(getString(cursor, "subject"));
        message.setText(getString(cursor, "body"));
        message.setDate(Long.valueOf(getLong(cursor, "date", 0L)));
        // Any non-zero read value counts as read, and 1 is passed as the default.
        message.setRead(Boolean.valueOf(getInt(cursor, "read", 1) != 0));
        return message;
    }

    /** The address stored for the message: its sender when received, else its first recipient. */
    static String getAddress(Message msg, int type) {
        // Mirrors readMessage: a received message stores its sender, others their first recipient;
        // with no recipients the sender is used, so an outgoing message with only a sender still
        // gets an address.
        if (type == 1 && msg.getSender() != null) {
            return msg.getSender();
        }
        if (msg.getRecipients() != null && msg.getRecipients().length > 0) {
            return msg.getRecipients()[0];
        }
        return msg.getSender();
    }

    /**
     * Inserts the message; returns its new id, or null when the provider refused it.
     */
    @Override
    public String saveMessage(Message msg) {
        // The folder decides the type when set; otherwise a message with a sender is taken as
        // received (1), else as sent (2). findMatches repeats this rule so it queries the same
        // type that saveMessage would store.
        int type = msg.getFolder() != null ? toType(msg.getFolder()) : (msg.getSender() != null ? 1 : 2);
        ContentValues values = new ContentValues();
        values.put("address", getAddress(msg, type));
        values.put("body", msg.getText());
        values.put("subject", msg.getSubject());
        // A message without a date is stored with the current time.
        values.put("date", msg.getDate() != null ? msg.getDate() : Long.valueOf(System.currentTimeMillis()));
        values.put("read", Integer.valueOf(msg.getRead() == null || msg.getRead().booleanValue() ? 1 : 0));
        values.put("seen", Integer.valueOf(1));
        values.put("type", Integer.valueOf(type));
        // sub_id is written only for a non-negative subscription id on an SDK at least
        // SUBSCRIPTION_SDK.
        if (subscriptionId >= 0 && sdkVersion >= SUBSCRIPTION_SDK) {
            values.put("sub_id", Integer.valueOf(subscriptionId));
        }
        Uri uri = contentResolver.insert(CONTENT_URI, values);
        return uri != null ? getIdPrefix() + uri.getLastPathSegment() : null;
    }

    /**
     * Messages of the same folder, address and text whose date lies within timeWindowMs of the
     * message's date.
     */
    @Override
    public List<String> findMatches(Message msg, long timeWindowMs) {
        int type = msg.getFolder() != null ? toType(msg.getFolder()) : (msg.getSender() != null ? 1 : 2);
        // A missing date counts as 0, so the window is centred on the epoch.
        long date = msg.getDate() != null ? msg.getDate().longValue() : 0L;
        List<String> args = new ArrayList<String>();
        // The window is inclusive on both ends: date 10000 with a 500 ms window matches dates 9500
        // through 10500.
        StringBuilder where = new StringBuilder("type = ? AND date >= ? AND date <= ?");
        args.add(String.valueOf(type));
        args.add(String.valueOf(date - timeWindowMs));
        args.add(String.valueOf(date + timeWindowMs));
        String address = getAddress(msg, type);
        // A null address needs IS NULL because "= ?" never matches SQL NULL; the body below
        // follows the same rule.
        if (address != null) {
            where.append(" AND address = ?");
            args.add(address);
        } else {
            where.append(" AND address IS NULL");
        }
        if (msg.getText() != null) {
            where.append(" AND body = ?");
            args.add(msg.getText());
        } else {
            where.append(" AND body IS NULL");
        }
        return queryIds(CONTENT_URI, where.toString(), args.toArray(new String[args.size()]));
    }
}
