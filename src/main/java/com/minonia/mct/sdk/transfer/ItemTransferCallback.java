/*
 * Receives the stream for a single PeerToPeerFile item and saves it to a local path through the
 * manager's saveStream, passing the item's size so that progress can be reported. When the save
 * succeeds, slot 0 of the shared files array gets a new PeerToPeerFile for the same item at the
 * local path, and onComplete follows. Peer failures, auth failures and save errors all become
 * onError.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;

import java.io.IOException;
import java.io.InputStream;

class ItemTransferCallback implements IGetItemCallback {
    final PeerToPeerRemoteStorageManager manager;
    final RemoteStorageManager.TransferCallback callback;
    final String path;
    final PeerToPeerFile peerFile;
    /**
     * One-element array shared with PeerToPeerRemoteStorageManager.download, which returns slot 0
     * after getItem.
     */
    final File[] files;

    ItemTransferCallback(final PeerToPeerRemoteStorageManager manager, final RemoteStorageManager.TransferCallback callback, final String path, final PeerToPeerFile peerFile, final File[] files) {
        this.manager = manager;
        this.callback = callback;
        this.path = path;
        this.peerFile = peerFile;
        this.files = files;
    }

    @Override
    public final void onSuccess(InputStream is) {
        try {
            // The size decides inside saveStream whether progress comes once per buffer length or
            // once at the end. A cancel during the looped copy surfaces here as an IOException and
            // so as onError.
            this.manager.saveStream(is, this.path, this.peerFile.item.getSize(), this.callback);
            // files[0] is set and onComplete is raised only after the whole stream is saved. An
            // IOException reports onError instead.
            this.files[0] = new PeerToPeerFile(this.peerFile.item, this.path);

            this.callback.onComplete();
        } catch (IOException e) {
            this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(e));
        }
    }

    @Override
    public final void onFailure(P2PException exception) {
        // Transport failures are wrapped so that the callback sees one exception type.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(exception));
    }

    @Override
    public final void onAuthFailure() {
        // An auth failure has no cause attached, so a new P2PAuthException is wrapped to mark it.
        this.callback.onError(new RemoteStorageManager.RemoteStorageManagerException(new P2PAuthException()));
    }
}
