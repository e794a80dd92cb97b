/*
 * Runs one upload pass for a TransferHandler on its own thread. It opens a fresh DB on the
 * handler, passes every pending item to the handler's uploadFile, and then, for cloud storage
 * only, uploads metadata files built from the handler's state. The worker and the handler share
 * state through fields the worker writes directly: running, db, cancelled, elapsedMillis and
 * worker. Only IOException, RemoteStorageManagerException and JSONException are caught and logged.
 * The outer finally runs for any throwable, so finishTransfer is reached on every exit.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.helpers.JSONHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Worker for non-service mode: uploads pending items, then uploads metadata for cloud storage.
 */
class TransferHandler$UploadWorker implements Runnable {
    final TransferHandler handler;

    TransferHandler$UploadWorker(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Set on the worker thread, so isRunning can still read false just after start.
            this.handler.running = true;
            long startTime = System.currentTimeMillis();
            // A new DB is opened on every run and stored on the handler, so handler.db names this
            // instance for the whole pass until the inner finally closes it.
            this.handler.db = new DB(this.handler.context);

            try {
                // Cleared at the start of each run, so only a cancel that sets the flag after this
                // point can end the drain loop below.
                this.handler.cancelled = false;
                Map<String, Item> itemsPending = this.handler.db.getStandardItems("pending");
                // Shared by both loops, so a run broadcasts early only once, even when the map is
                // empty and the first item comes from getNextPendingItem instead.
                boolean first = true;
                Iterator iterator;
                Map.Entry entry;
                String key;
                ItemInfo info;
                // The first loop covers the standard items and does not check cancelled. The loop
                // below drains the remaining items until none are left or the run is cancelled.
                if (!itemsPending.isEmpty()) {
                    iterator = itemsPending.entrySet().iterator();

                    while (iterator.hasNext()) {
                        entry = (Map.Entry) iterator.next();
                        key = (String) entry.getKey();
                        info = new ItemInfo((Item) entry.getValue(), key);
                        // Broadcast once before the first upload so progress shows right away.
                        if (first) {
                            this.handler.broadcastProgress(info);
                            first = false;
                        }

                        this.handler.uploadFile(info);
                    }
                }

                // Because this is a do-while, getNextPendingItem is queried at least once even if
                // cancelled is already set. A cancel only takes effect after the current
                // uploadFile call returns.
                do {
                    info = this.handler.db.getNextPendingItem();
                    if (info != null) {
                        if (first) {
                            this.handler.broadcastProgress(info);
                            first = false;
                        }

                        this.handler.uploadFile(info);
                    }
                } while (!this.handler.cancelled && info != null);

                // Covers only the item uploads, not the metadata uploads below.
                this.handler.elapsedMillis = System.currentTimeMillis() - startTime;
                // Cloud storage only. Each metadata file is written to the cache dir, uploaded,
                // then deleted in finally, whether or not the upload threw.
                if (this.handler.isCloudStorage()) {
                    File tmpFile;
                    FileOutputStream outputStream;
                    // Only the data collection file depends on dataCollection being set. The
                    // transferred-items and settings files are written on every cloud run.
                    if (this.handler.dataCollection != null) {
                        tmpFile = null;
                        outputStream = null;

                        try {
                            // The name is a fixed RemoteStorageManager constant in the shared
                            // cache directory, so any leftover file of that name is overwritten.
                            tmpFile = new File(this.handler.context.getCacheDir(), RemoteStorageManager.DATA_COLLECTION_FILE);
                            String collectionJson = this.handler.dataCollection.toJson().toString();
                            outputStream = new FileOutputStream(tmpFile);
                            // getBytes with no argument encodes with the platform default charset.
                            // The same holds for the other two files.
                            outputStream.write(collectionJson.getBytes());
                            com.minonia.mct.sdk.transfer.File collectionFile = new com.minonia.mct.sdk.transfer.File(tmpFile.getAbsolutePath());
                            // tmpFile is deleted as soon as upload returns, so this relies on
                            // upload having read the file by then. The callback can only report an
                            // outcome afterwards.
                            this.handler.remoteStorage.upload(collectionFile, new TransferHandler$DataCollectionUploadCallback(this.handler));
                        } finally {
                            if (outputStream != null) {
                                try {
                                    // Close failures are swallowed so the delete below still runs.
                                    outputStream.close();
                                } catch (Exception e) {
                                }
                            }

                            if (tmpFile != null) {
                                // The boolean result of delete is ignored, so a file that fails to
                                // delete is left in the cache directory.
                                tmpFile.delete();
                            }

                        }
                    }

                    {
                        tmpFile = null;
                        outputStream = null;

                        try {
                            tmpFile = new File(this.handler.context.getCacheDir(), RemoteStorageManager.TRANSFERRED_ITEMS_FILE);
                            // Reads the "transferred" items from the same DB instance that the
                            // loops above used.
                            ItemCollection collection = this.handler.db.getCollection((String) null, "transferred");
                            String jsonStr = new JSONHelper().toJson(collection).toString();
                            outputStream = new FileOutputStream(tmpFile);
                            outputStream.write(jsonStr.getBytes());
                            com.minonia.mct.sdk.transfer.File remoteFile = new com.minonia.mct.sdk.transfer.File(tmpFile.getAbsolutePath());
                            this.handler.remoteStorage.upload(remoteFile, new TransferHandler$TransferredItemsUploadCallback(this.handler));
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                }
                            }

                            if (tmpFile != null) {
                                tmpFile.delete();
                            }

                        }
                    }

                    {
                        tmpFile = null;
                        outputStream = null;

                        try {
                            tmpFile = new File(this.handler.context.getCacheDir(), RemoteStorageManager.SETTINGS_FILE);
                            // The settings JSON comes straight from the DB as a string, with no
                            // JSONHelper step.
                            String settingsJson = this.handler.db.getSettings().toString();
                            outputStream = new FileOutputStream(tmpFile);
                            outputStream.write(settingsJson.getBytes());
                            com.minonia.mct.sdk.transfer.File settingsFile = new com.minonia.mct.sdk.transfer.File(tmpFile.getAbsolutePath());
                            this.handler.remoteStorage.upload(settingsFile, new TransferHandler$SettingsUploadCallback(this.handler));
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                }
                            }

                            if (tmpFile != null) {
                                tmpFile.delete();
                            }

                        }
                    }
                }
            } finally {
                // The DB is closed even when an upload throws.
                this.handler.db.close();
            }
        } catch (IOException e) {
            // The three catches log the same message. An exception in an earlier metadata upload
            // skips the later ones, and the DB has already been closed by the inner finally.
            Logging.logWithThrowable("mobileContentTransfer_Transfer", "Transfer failed", e);
        } catch (RemoteStorageManager.RemoteStorageManagerException e) {
            Logging.logWithThrowable("mobileContentTransfer_Transfer", "Transfer failed", e);
        } catch (JSONException e) {
            Logging.logWithThrowable("mobileContentTransfer_Transfer", "Transfer failed", e);
        } finally {
            // Clearing running and worker lets start start a new worker. finishTransfer runs
            // whatever the outcome.
            this.handler.running = false;
            // Both fields are reset before finishTransfer, so when it runs, running already reads
            // false and worker is null.
            this.handler.worker = null;
            this.handler.finishTransfer();
        }

    }
}
