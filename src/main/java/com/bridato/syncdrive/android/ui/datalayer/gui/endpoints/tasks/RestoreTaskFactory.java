/*
 * Builds an AsyncTask that restores cloud messages first and the chosen files after. onPreExecute
 * may show a start toast. doInBackground uses the store counts to skip work when nothing is there.
 * restoreMessages reads SMS, MMS and call entries from ServerMessageStore, inserts each through
 * the content resolver and updates the notification after every entry. onPostExecute starts the
 * file download through a download FileAction from the SyncListener, ignoring how many messages
 * were written, so files are downloaded even when messages were skipped or partly failed.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.Toast;

import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandler;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandlerFactory;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the restore task of the restore screen: the chosen messages (SMS and MMS) and other
 * messages (call logs) are read from the cloud message store and written back to the device,
 * with their progress in the restore notification; the chosen files are then downloaded as one
 * restore batch.
 */
public class RestoreTaskFactory {

    private static final String TAG = "RestoreTask";
    /**
     * writeMessage inserts every SMS and MMS entry at this URI, so MMS entries are stored as text
     * message rows too.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");

    private final Context context;
    private final Log log;
    /**
     * A Provider, so a SyncListener is fetched only when files are actually downloaded.
     */
    private final Provider<SyncListener> syncListenerProvider;
    private final ServerMessageStore serverMessageStore;
    private final MmNotificationHandlerFactory mmNotificationHandlerFactory;
    private final ToastFactory toastFactory;

    @Inject
    public RestoreTaskFactory(Context context, Log log, Provider<SyncListener> syncListenerProvider,
            ServerMessageStore serverMessageStore, MmNotificationHandlerFactory mmNotificationHandlerFactory,
            ToastFactory toastFactory) {
        this.context = context;
        this.log = log;
        this.syncListenerProvider = syncListenerProvider;
        this.serverMessageStore = serverMessageStore;
        this.mmNotificationHandlerFactory = mmNotificationHandlerFactory;
        this.toastFactory = toastFactory;
    }

    /**
     * @param items                the files to restore
     * @param counts               the counts of the message store, to tell whether there are messages
     * @param restoreMessages      restore the SMS and MMS
     * @param restoreOtherMessages restore the call logs
     * @param showStarted          tell the user that the restore started
     */
    public AsyncTask<Void, Void, Integer> createRestoreTask(final ArrayList<DescriptionItem> items,
            final MessagesCounts counts, final boolean restoreMessages, final boolean restoreOtherMessages,
            final boolean showStarted) {
        return new AsyncTask<Void, Void, Integer>(log) {
            @Override
            protected void onPreExecute() {
                if (showStarted) {
                    toastFactory.makeToast(context.getString(R.string.restore_started), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Null counts mean unknown, so the restore is tried; otherwise it runs only if the
                // store reports at least one. With sms 0 and mms null, 0 + 0 = 0 and messages are
                // skipped.
                boolean messages = restoreMessages && (counts == null
                        || count(counts.getSmsCount()) + count(counts.getMmsCount()) > 0);
                boolean callLogs = restoreOtherMessages && (counts == null || count(counts.getCallsCount()) > 0);
                if (!messages && !callLogs) {
                    // Returning here also skips the notification entirely; onPostExecute still
                    // runs and downloads files.
                    return Integer.valueOf(0);
                }
                return Integer.valueOf(restoreMessages(messages, callLogs));
            }

            @Override
            protected void onPostExecute(Integer restoredMessages) {
                // Null or empty items means no download at all.
                if (items != null && !items.isEmpty()) {
                    downloadFiles(items);
                }
            }
        };
    }

    /**
     * Null counts as zero, so a missing figure cannot cause an unboxing NullPointerException.
     */
    static int count(Integer value) {
        return value != null ? value.intValue() : 0;
    }

    /**
     * Writes the messages and call logs back; returns how many were written.
     */
    int restoreMessages(boolean messages, boolean callLogs) {
        MmNotificationHandler notification = mmNotificationHandlerFactory.create();
        notification.initNotification();
        String title = context.getString(R.string.restore_messages_title);
        // One timestamp bounds all three listings, so they cover the same span from 0 to now.
        long now = System.currentTimeMillis();
        List<Message> list = new ArrayList<Message>();
        if (messages) {
            list.addAll(serverMessageStore.listMessages(MessageType.SMS, 0L, now));
            list.addAll(serverMessageStore.listMessages(MessageType.MMS, 0L, now));
        }
        if (callLogs) {
            list.addAll(serverMessageStore.listMessages(MessageType.CALL, 0L, now));
        }
        int written = 0;
        int failed = 0;
        for (Message message : list) {
            try {
                // The type is compared case-insensitively with the enum name, so "call" and "CALL"
                // both go to the call log; any other type, null included, is written as a text
                // message.
                if (MessageType.CALL.name().equalsIgnoreCase(message.getType())) {
                    writeCall(message);
                } else {
                    writeMessage(message);
                }
                written++;
            } catch (RuntimeException e) {
                failed++;
                log.w(TAG, "message ", message.getId(), " not restored: ", e);
            }
            int done = written + failed;
            // The percentage counts this entry as done, so it reaches 100 on the last one; 3 of 8
            // gives 300 / 8 = 37. The list has at least one entry inside the loop, so the division
            // is safe.
            notification.updateMmRestoreStatus((100 * done) / list.size(), title,
                    context.getString(R.string.restore_messages_progress, done, list.size()));
        }
        // Any failure makes the final notice the failure count instead of the 100% status; an
        // empty list skips the loop and shows 100% with 0 of 0.
        if (failed > 0) {
            notification.showMmRestoreErrorMessage(context.getString(R.string.restore_messages_failed, failed));
        } else {
            notification.updateMmRestoreStatus(100, title, context.getString(R.string.restore_messages_progress,
                    written, list.size()));
        }
        return written;
    }

    private void writeMessage(Message message) {
        ContentValues values = new ContentValues();
        // Only folder "inbox" counts as received (type 1); anything else is stored as sent (type
        // 2) and addressed to the first recipient, or to the sender when there are none.
        boolean inbound = "inbox".equalsIgnoreCase(message.getFolder());
        String address = inbound ? message.getSender()
                : (message.getRecipients() != null && message.getRecipients().length > 0 ? message.getRecipients()[0]
                        : message.getSender());
        values.put("address", address);
        // A null text falls back to the subject as the body.
        values.put("body", message.getText() != null ? message.getText() : message.getSubject());
        values.put("date", message.getDate());
        // A null read flag is stored as unread, like false.
        values.put("read", Boolean.TRUE.equals(message.getRead()) ? 1 : 0);
        values.put("type", inbound ? 1 : 2);
        context.getContentResolver().insert(SMS_URI, values);
    }

    private void writeCall(Message message) {
        ContentValues values = new ContentValues();
        // "incoming" and "inbox" both mean incoming; missed takes precedence in TYPE, and incoming
        // or missed calls take the sender's number, outgoing ones the first recipient.
        boolean incoming = "incoming".equalsIgnoreCase(message.getFolder()) || "inbox".equalsIgnoreCase(message.getFolder());
        boolean missed = "missed".equalsIgnoreCase(message.getFolder());
        String number = incoming || missed ? message.getSender()
                : (message.getRecipients() != null && message.getRecipients().length > 0 ? message.getRecipients()[0]
                        : message.getSender());
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, message.getDate());
        // A missing duration is stored as 0.
        values.put(CallLog.Calls.DURATION, message.getDuration() != null ? message.getDuration() : Integer.valueOf(0));
        values.put(CallLog.Calls.TYPE, missed ? CallLog.Calls.MISSED_TYPE
                : incoming ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Downloads the files as one restore batch.
     */
    void downloadFiles(List<DescriptionItem> items) {
        long size = 0;
        for (DescriptionItem item : items) {
            // Negative sizes add nothing, so 100, -1 and 50 give 150.
            size += Math.max(0L, item.getSize());
        }
        // items must be non-empty; path and name describe only the first file, while the whole
        // batch goes in description_container with batch_item_count.
        DescriptionItem first = items.get(0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("restore", true);
        bundle.putString("path", first.getIdPathFile());
        bundle.putString("name", first.getFileName());
        bundle.putLong("overall_size", size);
        bundle.putInt("batch_item_count", items.size());
        // The copy gives the container its own list, so later changes to items do not alter it.
        bundle.putSerializable("description_container", new DescriptionContainer<DescriptionItem>(-1, new ArrayList<DescriptionItem>(items)));
        // The action gets the summed size; a false return from execute is only logged, with no
        // retry.
        FileAction action = syncListenerProvider.get().createDownloadFileAction(size);
        if (!action.execute(bundle, null)) {
            log.w(TAG, "restore of ", items.size(), " files not started");
        }
    }
}
