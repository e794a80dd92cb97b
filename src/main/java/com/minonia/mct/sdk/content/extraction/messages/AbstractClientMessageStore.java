package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.MMJSONConvertor;
import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the message stores over an Android content provider (call log, SMS, MMS). Ids
 * handed out carry the store's prefix ("call:", "sms:", "mms:") in front of the provider row id.
 * Messages are written to and read from JSON in the shape of the message service (see
 * MMJSONConvertor).
 */
public abstract class AbstractClientMessageStore implements ClientMessageStore {

    /** SDK level from which the SMS, MMS and call log tables carry a subscription id column. */
    protected static final int SUBSCRIPTION_SDK = 22;

    protected final Log log;
    protected final ContentResolver contentResolver;
    protected final int sdkVersion;
    /** Number of ids read from the cursor per batch by the id iterator. */
    protected final int batchSize;
    /** Subscription (SIM) the store is limited to; -1 for all. */
    protected final int subscriptionId;

    protected AbstractClientMessageStore(Log log, ContentResolver contentResolver, int sdkVersion, int batchSize, int subscriptionId) {
        this.log = log;
        this.contentResolver = contentResolver;
        this.sdkVersion = sdkVersion;
        this.batchSize = batchSize > 0 ? batchSize : 1;
        this.subscriptionId = subscriptionId;
    }

    /** The provider table the store reads and writes. */
    protected abstract Uri getContentUri();

    /** Prefix put in front of the row ids, for example "sms:". */
    protected abstract String getIdPrefix();

    /** Column holding the subscription id in this provider. */
    protected abstract String getSubscriptionColumn();

    /**
     * WHERE clause of the rows the store covers: all of them, or only the sent/outgoing ones when
     * outgoing is true. Null stands for every row.
     */
    protected abstract String getSelection(boolean outgoing);

    /** Builds the message of the row the cursor stands on (the cursor holds every column). */
    protected abstract Message readMessage(Cursor cursor, String rowId) throws MessageException;

    /** The selection plus the subscription filter when one is set. */
    final String getWhere(boolean outgoing) {
        String selection = getSelection(outgoing);
        if (subscriptionId >= 0 && sdkVersion >= SUBSCRIPTION_SDK) {
            String filter = getSubscriptionColumn() + " = ?";
            selection = selection == null ? filter : "(" + selection + ") AND " + filter;
        }
        return selection;
    }

    /** Arguments of the clause from getWhere. */
    String[] getSelectionArgs(boolean outgoing) {
        if (subscriptionId >= 0 && sdkVersion >= SUBSCRIPTION_SDK) {
            return new String[] {String.valueOf(subscriptionId)};
        }
        return null;
    }

    /** The provider row id of a store id; an id without the prefix is taken as it is. */
    final String toRowId(String id) {
        String prefix = getIdPrefix();
        return id != null && id.startsWith(prefix) ? id.substring(prefix.length()) : id;
    }

    @Override
    public ClientMessageStore$MessageIdIterator getMessageIds(boolean outgoing) {
        return new AbstractClientMessageStore$CursorMessageIdIterator(this, getContentUri(), outgoing, getIdPrefix());
    }

    @Override
    public int countMessages(boolean outgoing) {
        int count = 0;
        Cursor cursor = contentResolver.query(getContentUri(), new String[] {"_id"}, getWhere(outgoing), getSelectionArgs(outgoing), null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public boolean hasMessage(String id) {
        boolean found = false;
        Cursor cursor = contentResolver.query(getContentUri(), new String[] {"_id"}, "_id = ?", new String[] {toRowId(id)}, null);
        if (cursor != null) {
            try {
                found = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
        return found;
    }

    @Override
    public Message getMessage(String id) throws MessageException {
        String rowId = toRowId(id);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getContentUri(), null, "_id = ?", new String[] {rowId}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                throw new MessageException("no message " + id);
            }
            Message message = readMessage(cursor, rowId);
            message.setId(getIdPrefix() + rowId);
            return message;
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Row ids (with prefix) of the rows the clause selects, as found by findMatches.
     */
    protected final List<String> queryIds(Uri uri, String selection, String[] selectionArgs) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = contentResolver.query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(getIdPrefix() + cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /** Nothing is held open between calls, so there is nothing to release. */
    @Override
    public void finish() {
    }

    /**
     * {"id", "type", "folder", "sender", "recipients": [..], "subject", "text", "date", "read",
     * "duration", "attachments": [{"name", "contentType", "size", "filePath"}]}; null fields are
     * left out.
     */
    @Override
    public JSONObject toJson(Message msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", msg.getId());
            json.put("type", msg.getType());
            json.put("folder", msg.getFolder());
            json.put("sender", msg.getSender());
            if (msg.getRecipients() != null) {
                JSONArray recipients = new JSONArray();
                for (String recipient : msg.getRecipients()) {
                    recipients.put(recipient);
                }
                json.put("recipients", recipients);
            }
            json.put("subject", msg.getSubject());
            json.put("text", msg.getText());
            json.put("date", msg.getDate());
            json.put("read", msg.getRead());
            json.put("duration", msg.getDuration());
            JSONArray attachments = new JSONArray();
            for (Attachment attachment : msg.getAttachments()) {
                JSONObject item = new JSONObject();
                item.put("name", attachment.getName());
                item.put("contentType", attachment.getContentType());
                item.put("size", attachment.getSize());
                item.put("filePath", attachment.getFilePath());
                attachments.put(item);
            }
            json.put("attachments", attachments);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return json;
    }

    /**
     * A malformed entry throws its JSONException, which the importer reports as an error.
     */
    @Override
    public Message fromJson(JSONObject json) {
        try {
            return MMJSONConvertor.toMessage(json);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    protected static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
