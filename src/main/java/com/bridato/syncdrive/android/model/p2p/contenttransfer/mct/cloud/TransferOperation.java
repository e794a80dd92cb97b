/*
 * Runs one file transfer synchronously for the caller: it starts the transfer on a Handler's
 * thread and blocks until a FileAction listener reports back. transfer() resets the shared flags,
 * posts startTransfer, then waits on lock until done is set, either by TransferFileActionListener
 * or by a subclass's cancel(). Subclasses supply three steps: building a DescriptionItem from the
 * file, starting the action, and turning the raw result into a File. Failures reach the callback
 * through onError and then leave transfer() as an exception.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Handler;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

public abstract class TransferOperation implements Constants {
    /**
     * True only from the moment the posted runnable starts until transfer() leaves its wait.
     * UploadTransferOperation.cancel acts only while it is set.
     */
    protected volatile boolean waiting = false;
    /**
     * Monitor for handing done, transferred and result from the listener's thread to the thread
     * blocked in transfer().
     */
    protected Object lock = new Object();
    protected volatile boolean transferred = false;
    /**
     * Set under lock by the listener and by cancel(); the wait in transfer() ends only once it is
     * true.
     */
    protected volatile boolean done = false;
    protected volatile Object result = null;

    protected final Log log;
    protected final SyncListener syncListener;
    protected final RemoteDescriptionFactory descriptionFactory;
    protected final FileActionListener listener = new TransferFileActionListener(this);
    /**
     * Replaced on each transfer() call. The callback is held weakly, so progress reporting does
     * not keep it reachable.
     */
    protected WeakReference<TransferCallback> callbackRef = null;
    protected ProgressInfo progressInfo = new ProgressInfo();
    private final CloudAuthHelper authHelper;
    private final Handler handler;

    public TransferOperation(Log log, SyncListener syncListener,
                             RemoteDescriptionFactory descriptionFactory,
                             CloudAuthHelper authHelper, Handler handler) {
        this.log = log;
        this.syncListener = syncListener;
        this.descriptionFactory = descriptionFactory;
        this.authHelper = authHelper;
        this.handler = handler;
    }

    /**
     * Must not run on the handler's own thread, because it blocks until the action started by the
     * posted runnable reports back. Clearing the flags first stops a previous call's result from
     * ending this wait early.
     */
    public final File transfer(File file, TransferCallback callback) {
        (new Object[1])[0] = file;

        if (callback != null) {
            callbackRef = new WeakReference<>(callback);
        } else {
            callbackRef = null;
        }

        transferred = false;
        result = null;
        done = false;

        this.authHelper.ensureRepoAndFolder();

        final DescriptionItem item = createDescriptionItem(file);
        File cloudFile = null;
        if (item != null) {
            // The transfer is started on the handler's thread while this thread waits for the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    waiting = true;
                    startTransfer(item);
                }
            });
            synchronized (lock) {
                try {
                    // Woken by onFileActionResult, shouldRetry, shouldCancel or cancel(), which all
                    // set done. Only the first two set transferred.
                    while (!done) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // notifyFailure throws, so an interrupt ends transfer() here, after finally
                    // resets waiting.
                    notifyFailure(new RemoteStorageManagerException("Wait has been interrupted"), callback);
                } finally {
                    waiting = false;
                }
            }

            if (!transferred) {
                notifyFailure(new RemoteStorageManagerException("Could not transfer file"), callback);
            } else {
                cloudFile = createFile(result);
            }
        } else {
            notifyFailure(new RemoteStorageManagerException("Could not create description item"), callback);
        }

        // Reached only on success, since every notifyFailure call throws.
        if (callback != null) {
            callback.onComplete();
        }

        return cloudFile;
    }

    private static void notifyFailure(RemoteStorageManagerException e, TransferCallback callback) {
        if (callback != null) {
            callback.onError(e);
        }
        // sneakyThrow infers T as RuntimeException, so the exception leaves transfer() without a
        // throws clause. The return type exists only so the call can be written as a throw
        // statement.
        throw TransferOperation.<RuntimeException>sneakyThrow(e);
    }

    protected abstract DescriptionItem createDescriptionItem(File file);

    protected abstract File createFile(Object object);

    protected abstract void startTransfer(DescriptionItem item);

    public abstract void cancel();

    // Rethrows the exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
