/*
 * The worker thread body for service mode. It tells the peer the transfer started, connects a
 * media scanner, opens the DB and queues pending settings categories for restore. It then
 * transfers the standard categories through restoreAll and the pending items, either one at a time
 * or through a producer and consumer pool. After that it closes the DB, records the elapsed time,
 * runs the RestoreManager, disconnects the scanner and sends the complete and userFinished
 * messages. The finally block clears running and worker and calls finishTransfer directly only for
 * cloud storage.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.media.MediaScannerConnection;

import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status$Statuses;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

class TransferHandler$DownloadWorker implements Runnable {
    final TransferHandler handler;

    TransferHandler$DownloadWorker(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.handler.running = true;
            long startTime;
            if (this.handler.client != null) {
                Status started = new Status(Status$Statuses.started);
                this.handler.client.sendMessage(started, 10000, new TransferHandler$StatusMessageCallback(this.handler));
            }

            // connect is asynchronous, and transferItem scans only when isConnected is true, so
            // files finished before the connection completes are not scanned.
            if (this.handler.mediaScanner == null) {
                this.handler.mediaScanner = new MediaScannerConnection(this.handler.context, new TransferHandler$MediaScannerClient(this.handler));
                this.handler.mediaScanner.connect();
            }
            // elapsedMillis runs from here to just after db.close, so it leaves out the start
            // message, scanner setup and the restore run that follows.
            startTime = System.currentTimeMillis();
            // broadcastProgress, recordFailure and the callbacks all read this field, so it must
            // be set before any transfer.
            this.handler.db = new DB(this.handler.context);
            // Resetting the flag lets a new run proceed after an earlier cancel. The sequential
            // loop reads it after each item.
            this.handler.cancelled = false;
            this.handler.restorePendingCategories();
            if (TransferHandler.sequential) {
                // restoreAll returns true when it broadcast nothing, and in that case the first
                // pending item below makes the first broadcast.
                boolean first = this.handler.restoreAll();

                ItemInfo item;
                do {
                    // The loop asks the DB for the next pending item each time. It ends when none
                    // is left, or when cancel is seen after a transfer.
                    item = this.handler.db.getNextPendingItem();
                    if (item != null) {
                        if (first) {
                            this.handler.broadcastProgress(item);
                            first = false;
                        }

                        this.handler.transferItem(item);
                    }
                } while (!this.handler.cancelled && item != null);
            } else {
                this.handler.restoreAll();
                int maxConsumers = 6;
                // a single consumer when the peer address is unspecified
                if (TransferHandler.sequential || this.handler.client != null && this.handler.client.getAddress().toString().equals("0.0.0.0")) {
                    maxConsumers = 1;
                }

                // doneAdding must be false before the tasks start, or consumers that find the
                // queue empty would leave at once.
                this.handler.doneAdding = false;
                // Each task gets its own thread because consumers keep looping until the producer
                // sets doneAdding, so the producer must never wait for a free thread. For example,
                // 6 consumers give 7 threads.
                ExecutorService fixedThreadPool = Executors.newFixedThreadPool(maxConsumers + 1);
                // The capacity is twice the consumer count, for example 12 slots for 6 consumers
                // or 2 for 1. The producer's put blocks while the queue is full.
                BlockingQueue queue = new ArrayBlockingQueue(maxConsumers * 2);
                ArrayList workers = this.handler.createWorkers(queue, maxConsumers);

                try {
                    // invokeAll returns only after the producer and every consumer have finished.
                    fixedThreadPool.invokeAll(workers);
                } catch (InterruptedException e) {
                    Logging.info("mobileContentTransfer_Transfer", "Error or cancel in processing?");
                } finally {
                    fixedThreadPool.shutdown();
                }
            }

            this.handler.db.close();
            this.handler.elapsedMillis = System.currentTimeMillis() - startTime;
            // The restore runs after all transfers, over the categories queued by
            // restorePendingCategories and restoreAll.
            this.handler.restoreManager.run(new TransferHandler$RestoreProgressListener(this.handler));

            try {
                if (this.handler.mediaScanner != null) {
                    this.handler.mediaScanner.disconnect();
                    this.handler.mediaScanner = null;
                }
            } catch (Exception e) {
            }

            // Sent only with a client and no cancel. pendingCallbacks is set first because
            // TransferHandler$CompletionMessageCallback counts down to zero.
            if (this.handler.client != null && !this.handler.cancelled) {
                this.handler.pendingCallbacks = new AtomicInteger(2);
                this.handler.client.sendMessage(new Status(Status$Statuses.complete), 10000, new TransferHandler$CompletionMessageCallback(this.handler));
                this.handler.client.sendMessage(new Status(Status$Statuses.userFinished), 10000, new TransferHandler$CompletionMessageCallback(this.handler));
            }
        } finally {
            this.handler.running = false;
            // Clearing worker lets a later start create a fresh thread.
            this.handler.worker = null;
            // For cloud storage finishTransfer runs here. Otherwise it runs only from
            // TransferHandler$CompletionMessageCallback, after both status messages are answered.
            if (this.handler.isCloudStorage()) {
                this.handler.finishTransfer();
            }

        }

    }

}
