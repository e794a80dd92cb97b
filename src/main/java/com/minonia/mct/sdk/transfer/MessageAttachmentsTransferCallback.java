/*
 * Bridges a peer-to-peer message-attachments fetch to a TransferCallback. The attachments stream
 * goes to writeToFile at path, and the file returned is kept in slot 0 of the shared files array.
 * The callback then gets onComplete, or onError on a write failure, a peer failure or an auth
 * failure.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;

import java.io.IOException;
import java.io.InputStream;

class MessageAttachmentsTransferCallback implements IGetMessageAttachmentsCallback {
    final PeerToPeerCommandInterpreter interpreter;
    /**
     * Shared single-slot array, so the written file is visible to whoever passed this array in.
     */
    final File[] files;
    final String path;
    final RemoteStorageManager.TransferCallback callback;

    MessageAttachmentsTransferCallback(final PeerToPeerCommandInterpreter interpreter, final File[] files, final String path, final RemoteStorageManager.TransferCallback callback) {
        this.interpreter = interpreter;
        this.files = files;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(InputStream is) {
        try {
            // On IOException, onError is reported and the method returns before the null check
            // below.
            files[0] = interpreter.writeToFile(is, path);
        } catch (IOException e) {
            callback.onError(new RemoteStorageManager.RemoteStorageManagerException(e));
            return;
        }

        // A null return from writeToFile leaves files[0] null when it started
        // null. The callback then gets onError with a null cause.
        if (this.files[0] != null) {
            this.callback.onComplete();
        } else {
            this.callback.onError(null);
        }
    }

    @Override
    public final void onFailure(P2PException exception) {
        // The peer's P2PException is wrapped to keep one error type for callers.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(exception));
    }

    @Override
    public final void onAuthFailure() {
        // Auth failures arrive without an exception, so a P2PAuthException is created as the
        // cause.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(new P2PAuthException()));
    }
}
