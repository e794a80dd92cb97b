package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;
import com.minonia.util.Log;

/**
 * Holds the result of a folder listing. Only onItemCollection stores anything, so an error, a
 * timeout or no callback yet all leave getCollection returning null.
 */
class GetFolderCallback implements IItemCollectionCallback {
    private final Log log;
    private final Folder folder;
    private ItemCollection collection = null;

    public GetFolderCallback(Log log, Folder folder) {
        this.log = log;
        this.folder = folder;
    }

    @Override
    public final void onItemCollection(ItemCollection itemCollection) {
        this.collection = itemCollection;
    }

    @Override
    public final void onProgress(int progress, Progress progressStruct) {
    }

    @Override
    public final void onError(P2PException exception) {
    }

    @Override
    public final void onTimeout() {
    }

    public final ItemCollection getCollection() {
        return this.collection;
    }
}
