/*
 * The producer task of the parallel download path. It reads all pending items from the DB once,
 * puts each into the bounded queue (blocking while the queue is full) and wakes one waiting
 * consumer per item through queueLock. Whether it finishes or is interrupted, it then sets
 * doneAdding and wakes every consumer, so they leave once the queue drains.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

class TransferHandler$Producer implements Callable<Void> {
    final TransferHandler handler;
    final BlockingQueue<ItemInfo> queue;

    TransferHandler$Producer(TransferHandler handler, BlockingQueue queue) {
        this.handler = handler;
        this.queue = queue;
    }

    @Override
    public Void call() {
        return this.produce();
    }

    private Void produce() {

        try {
            List<ItemInfo> list = this.handler.db.getPendingItems();
            Logging.info("mobileContentTransfer_Transfer", "Producer size: " + list.size());
            if (list.size() > 0) {

                for (ItemInfo info : list) {
                    Logging.info("mobileContentTransfer_Transfer", "Producer put item to queue" + info.getItem().getMimetype());
                    this.queue.put(info);
                    synchronized(this.handler.queueLock) {
                        this.handler.queueLock.notify();
                    }
                    Logging.info("mobileContentTransfer_Transfer", "Add to queue" + info.toString());
                }

                Logging.info("mobileContentTransfer_Transfer", "All items were added");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The flag is set before notifyAll, so every consumer that wakes sees it. After an
        // interrupt, the items not yet put are never queued.
        this.handler.doneAdding = true;
        synchronized(this.handler.queueLock) {
            this.handler.queueLock.notifyAll();
        }
        return null;
    }
}
