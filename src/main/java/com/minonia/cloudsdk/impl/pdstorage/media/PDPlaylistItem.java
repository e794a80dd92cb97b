/*
 * Playlist media item that copies its path from the key when constructed and never reports itself
 * as shared.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

/**
 * Implements playlist property
 */
public class PDPlaylistItem extends PDMediaItem<IPDPlaylistKey> implements IPDPlaylistItem {

    private String mPath;

    @Override
    public String getPath() {
        return mPath;
    }

    public PDPlaylistItem(IPDPlaylistKey key) {
        super(key);
        // The path is captured once, so a later setPath on the key does not change this item's
        // path. A null key leaves it null.
        mPath = key != null ? key.getPath() : null;
    }

    @Override
    public String toString() {
        return String.format("<PLAYLIST> %s size=%d", super.toString(), mSize);
    }

    @Override
    public boolean isShared(){
        return false;
    }
}
