/*
 * Exports MMS rows as messages and imports them back, using AbstractClientMessageStore for
 * queries, the "mms:" id prefix and the optional subscription filter. On read, readMessage takes
 * the row's own fields, then readAddresses and readParts query that row's addr and part tables.
 * readParts copies each non-text part through writeAttachment into attachmentDir and records the
 * file path on the message. getMessageIds empties that directory first, so it has to run before
 * the messages of an export are read. On save, the message row is inserted first, and its new row
 * id builds the addr and part URIs that insertAddress and insertAttachment write to.
 */
package com.minonia.mct.sdk.content.extraction.messages.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore$MessageIdIterator;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Message store over the MMS provider (content://mms, its addr and part tables). msg_box gives the
 * folder: 1 inbox, 2 sent, 3 draft, 4 outbox. On export the text parts become the message text and
 * every other part (except the SMIL layout) is written as a file into the attachment directory,
 * named "<message id>_<part id>_<name>". On import those files are inserted back as parts.
 */
public class MmsClientMessageStore extends AbstractClientMessageStore {

    static final Uri CONTENT_URI = Uri.parse("content://mms");
    static final Uri PART_URI = Uri.parse("content://mms/part");
    /**
     * Indexed by msg_box. Slot 0 is null, and toBox and readMessage only use 1..4.
     */
    static final String[] FOLDERS = {null, "inbox", "sent", "draft", "outbox"};
    /** PDU address types: from, to, cc. */
    static final int ADDRESS_FROM = 137;
    static final int ADDRESS_TO = 151;
    static final int ADDRESS_CC = 130;
    /** PDU message types: send request (sent by this phone), retrieve confirmation (received). */
    static final int TYPE_SEND_REQ = 128;
    static final int TYPE_RETRIEVE_CONF = 132;
    /** UTF-8 as MIBenum. */
    static final int CHARSET_UTF8 = 106;

    private final Context context;
    private final FileOutputStreamFactory fileOutputStreamFactory;
    /**
     * The device's own number. It serves as the sender of a non-inbox message without a from
     * address and is kept out of the thread addresses on save.
     */
    private final String line1Number;
    private final File attachmentDir;

    public MmsClientMessageStore(Context context, Log log, ContentResolver contentResolver, FileOutputStreamFactory fileOutputStreamFactory,
            int sdkVersion, int batchSize, int subscriptionId, String line1Number) {
        super(log, contentResolver, sdkVersion, batchSize, subscriptionId);
        this.context = context;
        this.fileOutputStreamFactory = fileOutputStreamFactory;
        this.line1Number = line1Number;
        // Fixed under the cache directory, so stores built with the same context share this
        // directory.
        this.attachmentDir = new File(context.getCacheDir(), "mms_attachments");
    }

    /** Directory the export writes the attachment files into. */
    public final String getAttachmentDirPath() {
        return attachmentDir.getAbsolutePath();
    }

    @Override
    protected Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    protected String getIdPrefix() {
        return "mms:";
    }

    @Override
    protected String getSubscriptionColumn() {
        return "sub_id";
    }

    /** Only complete messages; download notifications (m_type 130) are left out. */
    @Override
    protected String getSelection(boolean outgoing) {
        // Example: with outgoing true the clause is "(m_type = 128 OR m_type = 132) AND msg_box =
        // 2". getWhere may still wrap it and add the sub_id filter.
        String complete = "(m_type = " + TYPE_SEND_REQ + " OR m_type = " + TYPE_RETRIEVE_CONF + ")";
        return outgoing ? complete + " AND msg_box = 2" : complete;
    }

    /**
     * A new iteration starts a new export, so attachment files of an earlier export are removed
     * first and the directory only holds this export's parts.
     */
    @Override
    public ClientMessageStore$MessageIdIterator getMessageIds(boolean outgoing) {
        File[] old = attachmentDir.listFiles();
        if (old != null) {
            for (File file : old) {
                // Deletes each entry listed. mkdirs below then makes sure the directory exists for
                // writeAttachment, even on the first export.
                file.delete();
            }
        }
        attachmentDir.mkdirs();
        return super.getMessageIds(outgoing);
    }

    static int toBox(String folder) {
        for (int i = 1; i < FOLDERS.length; i++) {
            if (FOLDERS[i].equals(folder)) {
                return i;
            }
        }
        // A null or unknown folder name counts as inbox.
        return 1;
    }

    @Override
    protected Message readMessage(Cursor cursor, String rowId) throws MessageException {
        Message message = new Message();
        message.setType("mms");
        int box = getInt(cursor, "msg_box", 1);
        message.setFolder(box > 0 && box < FOLDERS.length ? FOLDERS[box] : "inbox");
        message.setSubject(getString(cursor, "sub"));
        // The provider keeps seconds.
        message.setDate(Long.valueOf(getLong(cursor, "date", 0L) * 1000L));
        // A missing read column defaults to 1, so such a message counts as read.
        message.setRead(Boolean.valueOf(getInt(cursor, "read", 1) != 0));
        // The box is passed on because the own-number fallback for the sender depends on it.
        readAddresses(message, rowId, box);
        readParts(message, rowId);
        return message;
    }

    private void readAddresses(Message message, String rowId, int box) {
        List<String> recipients = new ArrayList<String>();
        Cursor cursor = contentResolver.query(Uri.parse("content://mms/" + rowId + "/addr"), new String[] {"address", "type"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    int type = cursor.getInt(1);
                    // The provider writes this token in place of the own number.
                    if (address == null || "insert-address-token".equals(address)) {
                        continue;
                    }
                    // Only one sender is kept; if several from rows exist, the last one read wins.
                    if (type == ADDRESS_FROM) {
                        message.setSender(address);
                    } else if (type == ADDRESS_TO || type == ADDRESS_CC) {
                        // To and cc addresses both go into the single recipients array, so cc is
                        // not kept apart.
                        recipients.add(address);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // An inbox message keeps a null sender. In any other box the own number fills in, and that
        // number may itself be null.
        if (message.getSender() == null && box != 1) {
            message.setSender(line1Number);
        }
        if (!recipients.isEmpty()) {
            message.setRecipients(recipients.toArray(new String[recipients.size()]));
        }
    }

    private void readParts(Message message, String rowId) throws MessageException {
        StringBuilder text = null;
        Cursor cursor = contentResolver.query(PART_URI, null, "mid = ?", new String[] {rowId}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String partId = getString(cursor, "_id");
                String contentType = getString(cursor, "ct");
                // Parts without a content type, and the SMIL layout, are skipped and never written
                // to disk.
                if (contentType == null || "application/smil".equals(contentType)) {
                    continue;
                }
                // Only plain text stored inline (no _data file) is read as text. Plain text kept
                // in a file takes the attachment path below.
                if ("text/plain".equals(contentType) && getString(cursor, "_data") == null) {
                    String partText = getString(cursor, "text");
                    if (partText != null) {
                        // Example: the parts "Hi" and "there" give the text "Hi\nthere". With no
                        // text part, setText is never called.
                        text = text == null ? new StringBuilder(partText) : text.append('\n').append(partText);
                    }
                    continue;
                }
                // A failing copy throws MessageException out of readMessage, and getMessage
                // rethrows it unchanged.
                message.getAttachments().addElement(writeAttachment(rowId, partId, contentType, getPartName(cursor, partId)));
            }
        } finally {
            cursor.close();
        }
        if (text != null) {
            message.setText(text.toString());
        }
    }

    static String getPartName(Cursor cursor, String partId) {
        String[] columns = {"name", "fn", "cl"};
        for (String column : columns) {
            String name = getString(cursor, column);
            // Tries name, then fn, then cl, skipping empty strings. File.getName keeps only the
            // last path segment, so "images/a.jpg" becomes "a.jpg".
            if (name != null && name.length() > 0) {
                return new File(name).getName();
            }
        }
        return "part" + partId;
    }

    private Attachment writeAttachment(String rowId, String partId, String contentType, String name) throws MessageException {
        // Example: row 12, part 34 and name "a.jpg" give "12_34_a.jpg". The ids keep file names
        // apart even when two parts share a name.
        File file = new File(attachmentDir, rowId + "_" + partId + "_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            attachmentDir.mkdirs();
            in = contentResolver.openInputStream(Uri.parse("content://mms/part/" + partId));
            // Append is false, so a file left over from an earlier read of the same part is
            // overwritten.
            out = fileOutputStreamFactory.createFileOutputStream(file.getAbsolutePath(), false);
            // A null stream from the provider still leaves an empty file and a size of 0.
            long size = in != null ? IOUtils.copyLarge(in, out) : 0L;
            Attachment attachment = new Attachment();
            attachment.setName(name);
            attachment.setContentType(contentType);
            attachment.setSize(Long.valueOf(size));
            attachment.setFilePath(file.getAbsolutePath());
            return attachment;
        } catch (IOException e) {
            throw new MessageException(e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Inserts the message, its addresses and its parts (text, then each attachment file that
     * exists); returns its new id, or null when the provider refused it.
     */
    @Override
    public String saveMessage(Message msg) {
        int box = msg.getFolder() != null ? toBox(msg.getFolder()) : 1;
        Set<String> addresses = new HashSet<String>();
        // The thread is keyed by the other parties: the sender for inbox messages, plus every
        // recipient other than the own number. The set drops duplicates.
        if (box == 1 && msg.getSender() != null) {
            addresses.add(msg.getSender());
        }
        if (msg.getRecipients() != null) {
            for (String recipient : msg.getRecipients()) {
                if (recipient != null && !recipient.equals(line1Number)) {
                    addresses.add(recipient);
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("msg_box", Integer.valueOf(box));
        // Milliseconds are divided by 1000 because the provider stores seconds; for example
        // 1,500,999 ms becomes 1500.
        values.put("date", Long.valueOf((msg.getDate() != null ? msg.getDate().longValue() : System.currentTimeMillis()) / 1000L));
        // Read is 1 unless the message says false; seen is always set to 1.
        values.put("read", Integer.valueOf(msg.getRead() == null || msg.getRead().booleanValue() ? 1 : 0));
        values.put("seen", Integer.valueOf(1));
        values.put("sub", msg.getSubject());
        values.put("sub_cs", Integer.valueOf(CHARSET_UTF8));
        // Inbox messages are saved as type 132 and other boxes as 128, the two types getSelection
        // accepts, so saved messages show up on the next export.
        values.put("m_type", Integer.valueOf(box == 1 ? TYPE_RETRIEVE_CONF : TYPE_SEND_REQ));
        values.put("ct_t", "application/vnd.wap.multipart.related");
        if (subscriptionId >= 0 && sdkVersion >= SUBSCRIPTION_SDK) {
            values.put("sub_id", Integer.valueOf(subscriptionId));
        }
        if (!addresses.isEmpty()) {
            try {
                // Only tried when there is at least one address; otherwise thread_id is left out
                // of the values.
                values.put("thread_id", Long.valueOf(Telephony.Threads.getOrCreateThreadId(context, addresses)));
            } catch (RuntimeException e) {
                // Without the threads provider the MMS provider assigns the thread itself.
            }
        }
        Uri uri = contentResolver.insert(CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        String rowId = uri.getLastPathSegment();

        Uri addrUri = Uri.parse("content://mms/" + rowId + "/addr");
        // The from row uses the sender, else the own number. Every recipient is written as to, so
        // a cc read on export comes back as to.
        String sender = msg.getSender() != null ? msg.getSender() : line1Number;
        if (sender != null) {
            insertAddress(addrUri, sender, ADDRESS_FROM);
        }
        if (msg.getRecipients() != null) {
            for (String recipient : msg.getRecipients()) {
                insertAddress(addrUri, recipient, ADDRESS_TO);
            }
        }

        Uri partUri = Uri.parse("content://mms/" + rowId + "/part");
        int seq = 0;
        // The text part takes seq 0 and attachments follow in order; without text, the first
        // attachment takes 0.
        if (msg.getText() != null) {
            ContentValues part = new ContentValues();
            part.put("seq", Integer.valueOf(seq++));
            part.put("ct", "text/plain");
            part.put("chset", Integer.valueOf(CHARSET_UTF8));
            part.put("cl", "text_0.txt");
            part.put("text", msg.getText());
            contentResolver.insert(partUri, part);
        }
        for (Attachment attachment : msg.getAttachments()) {
            insertAttachment(partUri, attachment, seq++);
        }
        return getIdPrefix() + rowId;
    }

    private void insertAddress(Uri addrUri, String address, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", Integer.valueOf(type));
        values.put("charset", Integer.valueOf(CHARSET_UTF8));
        contentResolver.insert(addrUri, values);
    }

    /**
     * A part whose file is missing is left out; a part that cannot be written is logged.
     */
    private void insertAttachment(Uri partUri, Attachment attachment, int seq) {
        // The file is looked up by its stored path; when it is absent, no part row is created at
        // all.
        if (attachment.getFilePath() == null || !new File(attachment.getFilePath()).isFile()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("seq", Integer.valueOf(seq));
        values.put("ct", attachment.getContentType());
        values.put("name", attachment.getName());
        values.put("fn", attachment.getName());
        values.put("cl", attachment.getName());
        // The part row is created first, and its URI is then opened to write the file's content
        // into it.
        Uri uri = contentResolver.insert(partUri, values);
        if (uri == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(attachment.getFilePath());
            out = contentResolver.openOutputStream(uri);
            if (out != null) {
                IOUtils.copyLarge(in, out);
            }
        } catch (IOException e) {
            // A write failure is only logged, so the message and the part row stay and saveMessage
            // still returns an id.
            log.e("MmsClientMessageStore", "cannot write part ", attachment.getName(), e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Messages of the same folder whose date (kept in seconds) lies within timeWindowMs of the
     * message's date, with the same subject.
     */
    @Override
    public List<String> findMatches(Message msg, long timeWindowMs) {
        long date = msg.getDate() != null ? msg.getDate().longValue() : 0L;
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder("msg_box = ? AND date >= ? AND date <= ?");
        args.add(String.valueOf(msg.getFolder() != null ? toBox(msg.getFolder()) : 1));
        // Example: date 1,000,500 ms and window 2,000 give 998 to 1002 seconds, both inclusive,
        // since integer division drops the leftover milliseconds.
        args.add(String.valueOf((date - timeWindowMs) / 1000L));
        args.add(String.valueOf((date + timeWindowMs) / 1000L));
        // SQL equality never matches NULL, so a null subject is matched with IS NULL instead of a
        // bound argument.
        if (msg.getSubject() != null) {
            where.append(" AND sub = ?");
            args.add(msg.getSubject());
        } else {
            where.append(" AND sub IS NULL");
        }
        return queryIds(CONTENT_URI, where.toString(), args.toArray(new String[args.size()]));
    }
}
