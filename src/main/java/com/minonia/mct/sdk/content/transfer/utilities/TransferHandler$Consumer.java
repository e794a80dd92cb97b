/*
 * A consumer task that runs beside a producer under invokeAll. It takes ItemInfo entries from the
 * shared bounded queue and transfers each one through the handler until the producer has set
 * doneAdding and the queue is empty. When there is nothing to take, it waits on the handler's
 * queueLock for up to 3 seconds, and the producer's notify or notifyAll can end that wait early.
 * On any exit it decrements the static activeConsumers count.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

class TransferHandler$Consumer implements Callable<Void> {
    final TransferHandler handler;
    final BlockingQueue<ItemInfo> queue;
    final int index;

    TransferHandler$Consumer(TransferHandler handler, int index, BlockingQueue queue) {
        this.handler = handler;
        this.queue = queue;
        this.index = index;
    }

    @Override
    public Void call() {
        return this.consume();
    }

    private Void consume() {
        Logging.info("mobileContentTransfer_Transfer", "Consumer " + this.index + " call doneAdding: " + this.handler.doneAdding + " queue.isEmpty(): " + this.queue.isEmpty());

        try {
            while (!this.handler.doneAdding || !this.queue.isEmpty()) {

                Logging.info("mobileContentTransfer_Transfer", "Consumer: " + this.index + " try to get item from queue");
                if (!this.queue.isEmpty()) {
                    // takeItem checks for emptiness again under the handler's monitor, so null
                    // here means another consumer took the last item between the check above and
                    // this call.
                    ItemInfo item = this.handler.takeItem(this.queue);
                    if (item != null) {
                        Logging.info("mobileContentTransfer_Transfer", "Consumer: " + this.index + " item processing");
                        // processItem is synchronized on the handler, so transfers from several
                        // consumers never overlap.
                        this.handler.processItem(item);
                    } else {
                        Logging.info("mobileContentTransfer_Transfer", "Consumer" + this.index + " wait Q not empty, but no item");
                        synchronized (this.handler.queueLock) {
                            this.handler.queueLock.wait(3000L);
                        }
                    }
                } else {
                    Logging.info("mobileContentTransfer_Transfer", "Consumer" + this.index + " wait Q empty");
                    synchronized (this.handler.queueLock) {
                        this.handler.queueLock.wait(3000L);
                    }
                }
            }
        } catch (InterruptedException e) {
            // wait clears the interrupt flag, so it is set again here, and the method then falls
            // through so the consumer count is still decremented.
            Thread.currentThread().interrupt();
        }

        int adc = TransferHandler.activeConsumers.decrementAndGet();

        Logging.info("mobileContentTransfer_Transfer", "Consumer" + this.index + " finish, " + adc);
        return null;
    }
}
