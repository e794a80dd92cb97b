package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

/**
 * Base class for all long running transfer operations.
 */
public abstract class TransferOperation {
    protected final Log log;
    protected final CloudAuthHelper authHelper;
    protected final DvConfiguration configuration;
    protected final DvApi api;

    /**
     * Volatile so a thread calling cancel() sees the value written by the transferring thread.
     */
    protected volatile boolean running = false;
    protected ProgressInfo progress = new ProgressInfo();
    /**
     * A weak reference, so a running operation does not keep the caller's callback reachable.
     */
    protected WeakReference<TransferCallback> callbackRef = null;

    public TransferOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        this.log = log;
        this.configuration = configuration;
        this.authHelper = authHelper;
        this.api = api;
    }

    protected abstract Object doTransfer(File file, TransferCallback callback);

    protected abstract File extractFile(Object remoteFile);

    /**
     * Cancel currently executing transfer operation.
     */
    public abstract void cancel();

    /**
     * Gets a token, then runs doTransfer once. An AuthenticationException forces a token refresh
     * and one retry; any exception from the retry counts as failure. Exceptions other than
     * AuthenticationException from the first attempt leave this method without onError
     * being called.
     */
    public final File transfer(File file, final TransferCallback callback) throws RemoteStorageManagerException {
        if (callback != null) {
            callbackRef = new WeakReference<>(callback);
        } else {
            callbackRef = null;
        }
        authHelper.fetchToken(false);
        boolean success = false;
        Object result = null;
        running = true;
        try {
            result = doTransfer(file, callback);
            // A null result from doTransfer is treated as failure, the same as a thrown exception.
            success = result != null;
        } catch (AuthenticationException e) {
            // retry once after refreshing the authentication
            authHelper.fetchToken(true);
            try {
                result = doTransfer(file, callback);
                success = result != null;
            } catch (Exception e1) {
                // swallow
            }
        } finally {
            // Cleared in finally so running is false even when doTransfer throws.
            running = false;
        }
        if (!success) {
            RemoteStorageManagerException e =
                    new RemoteStorageManagerException("Could not transfer file");
            // Failure is reported to the callback before the exception is thrown, so both paths
            // see it.
            if (callback != null) {
                callback.onError(e);
            }
            throw e;
        }
        // extractFile only runs on a non-null result, and before onComplete.
        File transferredFile = extractFile(result);
        if (callback != null) {
            callback.onComplete();
        }
        return transferredFile;
    }
}
