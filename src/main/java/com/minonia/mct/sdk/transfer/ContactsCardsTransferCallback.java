/*
 * Turns a peer-to-peer contacts-cards fetch into TransferCallback events. The cards stream is
 * written to path through the interpreter, and the written file is placed in slot 0 of the shared
 * files array. Every path ends in onComplete or onError on the callback, including a timeout.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.common.P2PException;

import java.io.IOException;
import java.io.InputStream;

class ContactsCardsTransferCallback implements IGetContactsCardsCallback {
    final PeerToPeerCommandInterpreter interpreter;
    /**
     * Shared one-element array whose slot 0 receives the written file, so the object that created
     * this callback sees the result through the same array.
     */
    final File[] files;
    final String path;
    final RemoteStorageManager.TransferCallback callback;

    ContactsCardsTransferCallback(final PeerToPeerCommandInterpreter interpreter, final File[] files, final String path, final RemoteStorageManager.TransferCallback callback) {
        this.interpreter = interpreter;
        this.files = files;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void onContactsCards(int count, InputStream is) {
        try {
            // The stream is handed to writeToFile whole, and an IOException from it becomes
            // onError with an early return.
            this.files[0] = interpreter.writeToFile(is, path);
        } catch (IOException e) {
            this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(e));
            return;
        }

        // A null return from writeToFile leaves files[0] null when it started
        // null. The callback then gets onError with a null cause instead of onComplete.
        if (this.files[0] != null) {
            this.callback.onComplete();
        } else {
            this.callback.onError(null);
        }
    }

    @Override
    public final void onError(P2PException exception) {
        // Peer errors are wrapped so that callers receive only RemoteStorageManagerException.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(exception));
    }

    @Override
    public final void onTimeout() {
        // A timeout carries no exception, so a P2PException with the message "timed out" is made
        // up to serve as the cause.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(new P2PException("timed out")));
    }
}
