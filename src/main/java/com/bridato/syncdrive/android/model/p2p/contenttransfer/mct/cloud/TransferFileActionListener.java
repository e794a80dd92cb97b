/*
 * Hands the outcome of a FileAction back to the TransferOperation blocked in transfer(), and
 * forwards progress to that operation's callback. Each result method updates the operation's flags
 * under its lock and calls notifyAll, so the waiting thread re-checks done.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;

import java.lang.ref.WeakReference;

class TransferFileActionListener implements FileActionListener {
    final TransferOperation operation;

    TransferFileActionListener(TransferOperation operation) {
        this.operation = operation;
    }

    @Override
    public final boolean onFileActionResult(FileAction from, final Object result) {
        synchronized (operation.lock) {
            operation.transferred = true;
            operation.result = result;
            operation.done = true;
            operation.lock.notifyAll();
        }
        return false;
    }

    @Override
    public final boolean shouldCancel(FileAction fileAction) {
        synchronized (operation.lock) {
            // transferred is set to false, so transfer() reports the cancellation as a failure.
            operation.transferred = false;
            operation.done = true;
            operation.lock.notifyAll();
        }
        return false;
    }

    @Override
    public final boolean shouldRetry(FileAction fileAction) {
        // Treated as a success with a null result. UploadTransferOperation.createFile then returns
        // null.
        return onFileActionResult(fileAction, null);
    }

    @Override
    public final void onFileActionProgress(FileAction fileAction, long current, long max) {
        (new Object[2])[0] = current;
        (new Object[2])[1] = max;

        // The callback is held weakly and may already be gone; the progress event is then dropped.
        // The same ProgressInfo object is updated and passed on for every event.
        WeakReference<TransferCallback> callbackRef = operation.callbackRef;
        final TransferCallback callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            operation.progressInfo.setTotal(max);
            operation.progressInfo.setProgress(current);
            callback.onProgress(operation.progressInfo);
        }
    }
}
