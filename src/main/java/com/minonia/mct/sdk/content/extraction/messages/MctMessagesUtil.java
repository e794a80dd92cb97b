/*
 * Moves call log, SMS and MMS entries between three per-type stores and JSON files located through
 * a Result. Export counts a store's messages for outgoing=false and writes them as one
 * {"messages":[...]} object, one message per line. Sync reads such a file back, converts each
 * entry with fromJson, and saves only the entries that findMatches does not match. It then calls
 * finish and reports completion or cancellation. For MMS, export records the store's attachment
 * directory in the Result, and sync moves attachment paths into the directory the Result holds.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MctMessagesUtil  implements TransferConstants {
    private final String logTag = "MctMessagesUtil";
    private final Log logger;
    private final CallClientMessageStore callStore;
    private final SmsClientMessageStore smsStore;
    private final MmsClientMessageStore mmsStore;
    /**
     * Set by sync to the number of entries in the last SMS or MMS file read, whether or not those
     * entries were saved.
     */
    private int syncedSmsCount = 0;
    private int syncedMmsCount = 0;

    public MctMessagesUtil(Context context, Log log, FileOutputStreamFactory fileOutputFactory) {
        this.logger = log;
        this.callStore = new CallClientMessageStore(log, context.getContentResolver(), Build.VERSION.SDK_INT, 1048576);
        this.smsStore = new SmsClientMessageStore(log, context.getContentResolver(), Build.VERSION.SDK_INT, 1048576, -1);
        this.mmsStore = new MmsClientMessageStore(context, log, context.getContentResolver(), fileOutputFactory, Build.VERSION.SDK_INT, 1048576, -1, ((TelephonyManager)context.getSystemService("phone")).getLine1Number());
    }

    public final int exportCallLogs(Result result, String filePath, MctMessagesUtil$ProgressListener progressListener) {
        return this.exportToFile(result, filePath, this.callStore, progressListener);
    }

    public final int exportSms(Result result, String filePath, MctMessagesUtil$ProgressListener progressListener) {
        return this.exportToFile(result, filePath, this.smsStore, progressListener);
    }

    public final int exportMms(Result result, String filePath, MctMessagesUtil$ProgressListener progressListener) {
        // importMessages later reads this directory back through getAttachmentDir to place
        // attachment paths under it.
        result.setAttachmentDir(new File(this.mmsStore.getAttachmentDirPath()));
        return this.exportToFile(result, filePath, this.mmsStore, progressListener);
    }

    /**
     * The id argument receives the total from exportToFile, so the listener gets (written so far,
     * total). For two messages a and b, the output lines are {, "messages":[, a followed by a
     * comma, b, ], and }. An empty store gives an empty array.
     */
    private void writeMessages(BufferedWriter bufferedWriter, ClientMessageStore messageStore, int id, MctMessagesUtil$ProgressListener progressListener) throws MessageException, IOException {
        bufferedWriter.write("{");
        bufferedWriter.newLine();
        bufferedWriter.write("\"messages\":[");
        boolean first = true;
        int written = 0;

        ClientMessageStore$MessageIdIterator iterator = messageStore.getMessageIds(false);
        while(iterator.hasNext()) {
            if(first) {
                first = false;
            } else {
                // The comma goes before every element except the first, so no trailing comma comes
                // before the closing ].
                bufferedWriter.write(",");
            }

            bufferedWriter.newLine();
            // A MessageException from getMessage stops the export here and leaves the file holding
            // only the messages written so far.
            String message = messageStore.toJson(messageStore.getMessage(iterator.next())).toString();
            bufferedWriter.write(message);
            ++written;
            progressListener.onProgress(written, id);
        }

        bufferedWriter.newLine();
        bufferedWriter.write("]");
        bufferedWriter.newLine();
        bufferedWriter.write("}");
        bufferedWriter.flush();
    }

    private int exportToFile(Result result, String filepath, ClientMessageStore messageStore, MctMessagesUtil$ProgressListener progressListener) {
        int count;
        try {
            // countMessages is not declared to throw MessageException
            if (false) {
                throw (MessageException) null;
            }
            count = messageStore.countMessages(false);
        } catch(MessageException e) {
            progressListener.onError(e);
            return 0;
        }
        // Announces the total before any file work, with 0 as the first argument.
        progressListener.onProgress(0, count);
        File file = result.getFile(filepath);
        BufferedWriter writer = null;
        try {
            // FileWriter replaces any existing file at this path.
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            writer = new BufferedWriter(fileWriter);
            this.writeMessages(writer, messageStore, count, progressListener);
            writer.flush();
        } catch(IOException e) {
            progressListener.onError(e);
        } catch(MessageException e) {
            progressListener.onError(e);
        } finally {
            // closeQuietly ignores a null writer and any close error, so a failed open still
            // reaches onComplete.
            IOUtils.closeQuietly(writer);
        }

        // Also reached after onError, so a failed export still ends with onComplete and the
        // counted total. That total is also the return value.
        progressListener.onComplete(count);
        return count;
    }

    public final void syncCallLogs(Result result, MctMessagesUtil$ProgressListener progressListener, MctMessagesUtil$CancelHandler cancelHandler) {
        this.importMessages(result, "calllogs.sync", this.callStore, progressListener, cancelHandler, 0);
    }

    public final void syncSms(Result result, MctMessagesUtil$ProgressListener progressListener, MctMessagesUtil$CancelHandler cancelHandler) {
        this.importMessages(result, "sms.sync", this.smsStore, progressListener, cancelHandler, 0);
    }

    public final void syncMms(Result result, MctMessagesUtil$ProgressListener progressListener, MctMessagesUtil$CancelHandler cancelHandler) {
        this.importMessages(result, "mms.sync", this.mmsStore, progressListener, cancelHandler, 0);
    }

    private void importMessages(Result result, String filepath, ClientMessageStore messageStore, MctMessagesUtil$ProgressListener progressListener, MctMessagesUtil$CancelHandler cancelHandler, int offset) {
        // A cancel seen before any work is reported as onCancel(-1), and nothing is read.
        if(cancelHandler.isCancelled()) {
            progressListener.onCancel(-1);
        } else {
            String attachmentDirPath = null;
            // Attachment paths are rebased only for the MMS file.
            if("mms.sync".equals(filepath)) {
                File attachmentDir = result.getAttachmentDir();
                if(attachmentDir != null) {
                    attachmentDirPath = attachmentDir.getAbsolutePath();
                }
            }

            File file = result.getFile(filepath);
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
                String line = null;

                JSONArray messagesArray;
                Message message;
                // Joins the lines without separators. The export puts line breaks only between
                // JSON tokens, so the joined text still parses as one object.
                for(; (line = reader.readLine()) != null; builder.append(line)) {
                    ;
                }

                JSONObject messages = new JSONObject(builder.toString());
                // A missing messages key or malformed text ends in the JSONException catch below,
                // before anything is saved.
                messagesArray = messages.getJSONArray("messages");
                if("sms.sync".equals(filepath)) {
                    syncedSmsCount = messagesArray.length();
                } else if("mms.sync".equals(filepath)) {
                    syncedMmsCount = messagesArray.length();
                }

                int idx = 0;
                int successes = 0;
                boolean cancelled = false;
                for(; idx < messagesArray.length(); ++idx) {
                    message = messageStore.fromJson(messagesArray.getJSONObject(idx));
                    if("mms.sync".equals(filepath)) {
                        // Keeps only the file name and places it under the attachment directory:
                        // /a/b/photo.jpg with directory /d becomes /d/photo.jpg.
                        for(Attachment attachment : message.getAttachments()) {
                            String attachmentFilepath = attachment.getFilePath();
                            if(attachmentFilepath != null) {
                                attachment.setFilePath(attachmentDirPath + "/" + (new File(attachmentFilepath)).getName());
                            }
                        }
                    }

                    try {
                        // Cancellation is checked before each entry. With 10 entries of which 3
                        // were saved, onCancel receives 7.
                        if(cancelHandler.isCancelled()) {
                            progressListener.onCancel(0 + messagesArray.length() - successes);
                            cancelled = true;
                            break;
                        }

                        progressListener.onProgress(idx + 1, messagesArray.length());
                        // An entry is saved only when findMatches, given a 0 ms window, returns an
                        // empty list. Matched entries are skipped and not counted in successes.
                        int matches = messageStore.findMatches(message, 0L).size();
                        if(matches == 0) {
                            messageStore.saveMessage(message);
                            ++successes;
                        }
                    } catch(Exception e) {
                        progressListener.onError(e);
                    }
                }

                try {
                    // finish is not declared to throw MessageException
                    if (false) {
                        throw (MessageException) null;
                    }
                    // finish runs after the loop even when the loop stopped for a cancel.
                    messageStore.finish();
                } catch(MessageException e) {
                    ;
                }

                if(cancelled) {
                    // The cancel was already reported inside the loop.
                } else if(cancelHandler.isCancelled()) {
                    progressListener.onCancel(0 + messagesArray.length() - successes);
                } else {
                    // Counts only saved entries: 5 entries of which 2 matched existing ones give
                    // onComplete(3).
                    progressListener.onComplete(successes);
                }
            } catch(FileNotFoundException e) {
                progressListener.onError(e);
            } catch(IOException e) {
                progressListener.onError(e);
            } catch(JSONException e) {
                progressListener.onError(e);
            } finally {
                IOUtils.closeQuietly(reader);
            }

        }
    }

}
