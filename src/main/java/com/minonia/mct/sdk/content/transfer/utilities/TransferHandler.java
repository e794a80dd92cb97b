/*
 * Holds the shared state for one transfer and the steps its worker threads call. start launches a
 * single worker thread, and cancel sets the restore cancel flag, starts a remote-storage cancel
 * thread and joins the worker. Each item goes through transferItem or uploadFile, whose callbacks
 * update the DB and call broadcastProgress. broadcastProgress sends a progress Intent and starts a
 * thread that reports the tallies to the peer. db must be set by the worker before these steps
 * run, and finishTransfer tells Mct the transfer ended only when start was given notifyMct true.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.ZipUtils;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.restore.RestoreCategoryInfo;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.transfer.PeerToPeerFile;
import com.minonia.mct.sdk.transfer.cache.TransferCache;
import com.minonia.p2p.Client;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * Runs one transfer against a RemoteStorageManager. Outside service mode, TransferHandler$UploadWorker passes
 * each pending item to upload. For cloud storage it then also uploads the metadata files. In
 * service mode, TransferHandler$DownloadWorker downloads the pending items and queues the standard categories
 * on the RestoreManager.
 */
public class TransferHandler implements TransferConstants {

    final Client client;
    final Context context;
    final Log log;
    /**
     * Non-null while a worker thread exists. start checks it so that no second thread is made, and
     * both the worker's finally and cancel clear it.
     */
    Thread worker;
    /**
     * It is volatile so that isRunning, called from another thread, sees the worker's writes.
     */
    volatile boolean running = false;
    final RemoteStorageManager remoteStorage;
    final DefaultMessagingAppUtils messagingUtils;
    final RestoreManager restoreManager;
    DataCollection dataCollection = null;
    /**
     * Holds the last value given to start, and finishTransfer reads it.
     */
    private boolean notifyMct = false;
    private final String progressAction;
    MediaScannerConnection mediaScanner;
    /**
     * The download worker sets it at the start of each run and closes it after the transfers.
     * Callbacks, broadcastProgress and recordFailure dereference it.
     */
    DB db;

    long elapsedMillis;
    private final TransferCache transferCache;
    /**
     * Stays null until TransferHandler$DownloadWorker sets it to 2 just before sending the complete and
     * userFinished messages.
     */
    AtomicInteger pendingCallbacks = null;
    private final TransferHandler$RestoreCancelHandler cancelHandler;
    private final int threadCount;
    /**
     * A monitor used only for wait and notify between the producer and the consumers. Queue access
     * is not guarded by it.
     */
    final Object queueLock = new Object();
    /**
     * It is volatile so that consumers see the producer's final write without taking a lock.
     */
    volatile boolean doneAdding;
    /**
     * Because it is static, it counts consumers across every handler. createWorkers raises it once
     * per consumer, and each consumer lowers it on exit.
     */
    static AtomicInteger activeConsumers = new AtomicInteger(0);
    private final MctMessagesUtil messagesUtil;
    private final boolean serviceMode;
    /**
     * cancel sets it. The sequential download loop reads it, and so does the check before the
     * completion messages are sent.
     */
    boolean cancelled;
    /**
     * Shared by all callbacks and serialized into every progress broadcast.
     */
    WireStatistic wireStats = new WireStatistic();
    /**
     * Static and set through setSequential. When true, the download worker handles items one at a
     * time on its own thread.
     */
    static boolean sequential = false;
    /** Category of the last progress broadcast, repeated by refreshProgress. */
    volatile String lastCategory;

    /**
     * No thread starts here. The restore manager receives this handler's cancel flag, so a later
     * cancel is visible to it.
     */
    public TransferHandler(Context context, Log log, Client client, RemoteStorageManager remoteStorage, MctMessagesUtil messagesUtil, String progressAction, String mctFilesDir, int threadCount, boolean serviceMode) {
        this.context = context;
        this.log = log;
        this.client = client;
        this.progressAction = progressAction;
        this.threadCount = threadCount;
        this.remoteStorage = remoteStorage;
        this.messagesUtil = messagesUtil;
        this.transferCache = TransferCache.getInstance();
        this.serviceMode = serviceMode;
        this.cancelHandler = new TransferHandler$RestoreCancelHandler(this, (byte)0);
        this.restoreManager = new RestoreManager(context, log, this.messagesUtil, mctFilesDir, this.cancelHandler);
        this.messagingUtils = new DefaultMessagingAppUtils(context, log, context.getPackageManager());
    }

    /**
     * Determines the type of transfer
     *
     * @return - the type of the RemoteStorageManager being used, such as "cloud"
     */
    public final String getStorageType() {
        return this.remoteStorage.getType();
    }

    /**
     * Determines if a transfer is running
     *
     * @return - true if transfer is currently running, false if idle.
     */
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Cancels the current transfer
     */
    public final void cancel() {
        // running drops first so that isRunning reports idle at once. The remote cancel runs on a
        // new thread, so this call moves on to the join without waiting for it.
        this.running = false;
        this.cancelHandler.cancel();
        new Thread(new TransferHandler$CancelRemoteStorage(this)).start();
        // It must be set before the join, because the worker reads it in its sequential loop and
        // before sending completion messages.
        this.cancelled = true;
        if (this.worker != null) {
            try {
                // Blocks the caller until the worker ends, then resets cancelled so a later start
                // runs normally. If the join is interrupted, cancelled stays true.
                this.worker.join();
                this.cancelled = false;
                this.worker = null;
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * A worker starts only when none exists. While one is still running, a second call just
     * updates notifyMct. serviceMode picks TransferHandler$DownloadWorker over TransferHandler$UploadWorker.
     */
    public final void start(boolean notifyMct) {
        this.notifyMct = notifyMct;
        if (this.serviceMode) {
            if (this.worker == null) {
                this.worker = new Thread(new TransferHandler$DownloadWorker(this));
                this.worker.start();
            }
        } else if (this.worker == null) {
            this.worker = new Thread(new TransferHandler$UploadWorker(this));
            this.worker.start();
        }

    }

    /**
     * Progress, completion and errors reported during the call go through TransferHandler$UploadCallback. A
     * thrown RemoteStorageManagerException marks the item failed and returns null.
     */
    final com.minonia.mct.sdk.transfer.File uploadFile(ItemInfo item) {
        com.minonia.mct.sdk.transfer.File retFile = null;

        try {
            String destFile = item.getItem().getPath();
            com.minonia.mct.sdk.transfer.File fileToUpload = new com.minonia.mct.sdk.transfer.File(destFile);
            retFile = this.remoteStorage.upload(fileToUpload, new TransferHandler$UploadCallback(this, item));
        } catch (RemoteStorageManager.RemoteStorageManagerException e) {
            this.recordFailure(item);
        }

        return retFile;
    }

    /**
     * Reached from the worker's finally for cloud storage and from the completion counter reaching
     * zero. With cloud storage and a client, both paths can run in one transfer.
     */
    public final void finishTransfer() {
        if (this.notifyMct) {
            Mct.getInstance().onTransferFinished();
        }

    }

    /**
     * Because the field is static, the change applies to every handler whose worker has not yet
     * reached its sequential check.
     */
    public static void setSequential(boolean isSequential) {
        sequential = isSequential;
    }

    /**
     * The producer comes first, followed by consumers numbered from 1. activeConsumers rises by
     * maxConsumers here, before any task runs. For example, maxConsumers 6 gives 7 callables.
     */
    final ArrayList<Callable<Void>> createWorkers(BlockingQueue<ItemInfo> queue, int maxConsumers) {
        ArrayList<Callable<Void>> workers = new ArrayList<>();
        workers.add(new TransferHandler$Producer(this, queue));

        for (int i = 0; i < maxConsumers; ++i) {
            workers.add(new TransferHandler$Consumer(this, i + 1, queue));
            activeConsumers.incrementAndGet();
        }

        return workers;
    }

    /**
     * Synchronized on this handler, so only one consumer transfers at a time.
     */
    final synchronized void processItem(ItemInfo item) {
        this.transferItem(item);
    }

    /**
     * The emptiness check and the take share the same monitor as processItem, so no other consumer
     * can empty the queue in between and take never blocks. An empty queue gives null. While one
     * consumer is inside processItem, the others wait here for the monitor.
     */
    public final synchronized ItemInfo takeItem(BlockingQueue<ItemInfo> queue) throws InterruptedException {
        ItemInfo item = null;
        if (!queue.isEmpty()) {
            item = queue.take();
        }

        return item;
    }

    /**
     * Picks the target by storage type and label. Cloud uses the transfer cache's file. Standard
     * categories other than ringtones use the item path, except contacts.sync, which goes to a
     * fixed name in the cache dir. Everything else gets a PeerToPeerFile. An exception from the
     * download or from JSON handling marks the item failed and returns null.
     */
    com.minonia.mct.sdk.transfer.File transferItem(ItemInfo item) {
        com.minonia.mct.sdk.transfer.File result = null;

        try {
            Item fileItem = item.getItem();
            String destFile = fileItem.getPath();
            com.minonia.mct.sdk.transfer.File fileToStore;
            if (this.isCloudStorage()) {
                fileToStore = this.transferCache.getTransferFile(this.remoteStorage, destFile);
            } else if (DB.isStandardType(item.getLabel()) && !"ringtones".equals(item.getLabel())) {
                String absPath = "contacts.sync".equals(item.getLabel()) ? this.context.getCacheDir().getAbsolutePath() + File.separator + RemoteStorageManager.CONTACTS_FILE_NAME : destFile;
                fileToStore = new com.minonia.mct.sdk.transfer.File(absPath);
            } else {
                fileToStore = new PeerToPeerFile(fileItem, destFile);
            }

            TransferHandler$DownloadCallback tCallback = new TransferHandler$DownloadCallback(this, item);
            result = this.remoteStorage.download(fileToStore, tCallback);
            // Only PeerToPeerFile results are scanned, and only once the scanner has connected. A
            // null MIME type lets the scanner infer the type from the file extension.
            if (result != null && result instanceof PeerToPeerFile) {
                PeerToPeerFile ptpFile = (PeerToPeerFile)result;
                if (this.mediaScanner != null && this.mediaScanner.isConnected()) {
                    this.mediaScanner.scanFile(ptpFile.getPath(), (String)null);
                }
            }
        } catch (RemoteStorageManager.RemoteStorageManagerException | JSONException e) {
            this.recordFailure(item);
        }

        return result;
    }

    /**
     * Transfers all pending standard categories and queues the transferred ones for restore.
     *
     * @return - true if no progress has been broadcast yet, false otherwise
     */
    final boolean restoreAll() {
        boolean firstItem = true;
        // The map holds at most one item per category label.
        Map<String, Item> itemsPending = this.db.getStandardItems("pending");
        if (!itemsPending.isEmpty()) {
            Iterator<Map.Entry<String, Item>> iterator = itemsPending.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Item> entry = iterator.next();
                String category = entry.getKey();
                // attachments are transferred together with "mms.sync"
                if ("mms.sync.attachments".equals(category)) {
                    continue;
                }
                ItemInfo item = new ItemInfo(entry.getValue(), category);
                if (firstItem) {
                    this.broadcastProgress(item);
                    firstItem = false;
                }
                com.minonia.mct.sdk.transfer.File transferredFile = this.transferItem(item);
                String attachmentsPath = null;
                if (transferredFile != null && "mms.sync".equals(item.getLabel())) {
                    // fetch the sibling attachments item
                    ItemInfo attachmentsItem =
                            new ItemInfo(this.db.getStandardItem("mms.sync.attachments"), "mms.sync.attachments");

                    // With no attachments item, restore receives a null attachments path.
                    if (attachmentsItem.getItem() != null) {
                        com.minonia.mct.sdk.transfer.File attachTransferredFile = this.transferItem(attachmentsItem);
                        if (attachTransferredFile != null) {
                            try {
                                File attachmentsZip = new File(attachTransferredFile.getPath());
                                // For example, a zip downloaded to dir/a.zip is unpacked into
                                // dir/mms.sync.attachments, and that path goes to restore with the
                                // mms category.
                                File attachmentsDir = new File(attachmentsZip.getParent(), "mms.sync.attachments");
                                ZipUtils.unzip(attachmentsZip, attachmentsDir);
                                attachmentsPath = attachmentsDir.getAbsolutePath();
                            } catch (IOException io) {
                                // restore goes on without attachments
                            }
                        }
                    }
                }

                // A null result from a failed transfer queues nothing for restore in that
                // category.
                if (transferredFile != null && DB.isStandardType(item.getLabel())) {
                    RestoreCategoryInfo restoreCategoryInfo = new RestoreCategoryInfo(category, transferredFile.getPath(), attachmentsPath);
                    this.restoreManager.addCategory(restoreCategoryInfo);
                }
            }
        }

        return firstItem;
    }

    /**
     * Queues every pending settings category for restore with null file and attachment paths,
     * since nothing is downloaded for them here. The worker calls this before restoreAll, so these
     * are added before the transferred standard categories.
     */
    final void restorePendingCategories() {
        Map<String, Item> items = this.db.getStandardItems("pending");
        Iterator<Map.Entry<String, Item>> iterator = items.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Item> entry = iterator.next();
            String category = entry.getKey();
            if (DB.isSettingsCategory(category)) {
                RestoreCategoryInfo restoreCategoryInfo = new RestoreCategoryInfo(category, null, null);
                this.restoreManager.addCategory(restoreCategoryInfo);
            }
        }

    }

    /**
     * Reads fresh tallies from the DB and records the category for refreshProgress. It sends the
     * serialized statistics and tallies as an Intent with action progressAction, then starts one
     * new thread per call to report the same tallies to the peer.
     */
    final void broadcastProgress(ItemInfo item) {
        AllTransferableCategories tallies = this.db.getTransferableCategories();
        String status = item.getLabel();
        this.lastCategory = status;
        Bundle b = new Bundle();
        b.putSerializable("wireStatistic", this.wireStats);
        b.putSerializable("tallies", tallies);
        b.putString("item_category_name", status);
        Intent intent = new Intent(this.progressAction);
        intent.putExtra("progress", b);
        this.context.sendBroadcast(intent);
        (new Thread(new TransferHandler$SendProgressStatus(this, status, tallies))).start();
    }

    /**
     * Sends the progress broadcast again with the tallies as they are now, for a screen that was
     * not listening. The peer is not told again. Nothing is sent before the first item.
     */
    final void refreshProgress() {
        if (this.lastCategory == null) {
            return;
        }
        // Uses a DB instance of its own, closed in finally, so it does not depend on the worker's
        // db being open.
        DB refreshDb = new DB(this.context);
        try {
            Bundle b = new Bundle();
            b.putSerializable("wireStatistic", this.wireStats);
            b.putSerializable("tallies", refreshDb.getTransferableCategories());
            b.putString("item_category_name", this.lastCategory);
            Intent intent = new Intent(this.progressAction);
            intent.putExtra("progress", b);
            this.context.sendBroadcast(intent);
        } finally {
            refreshDb.close();
        }
    }

    /**
     * The item is marked failed before the broadcast, so the tallies read by broadcastProgress
     * come after the mark.
     */
    final void recordFailure(ItemInfo item) {
        this.db.markFailed(item.getLabel(), item.getItem());
        this.broadcastProgress(item);
    }

    final boolean isCloudStorage() {
        // Only the exact type string "cloud" counts as cloud storage.
        return "cloud".equals(this.remoteStorage.getType());
    }

    public final boolean isServiceMode() {
        return this.serviceMode;
    }

    public final void setContactsSync(boolean isVcard) {
        this.restoreManager.setVcardMode(isVcard);
    }

    public final void setContactsCount(int count) {
        this.restoreManager.setTotalCount(count);
    }
}
