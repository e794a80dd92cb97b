/*
 * Holds a folder item whose path is copied from its key at construction, plus a total count set by
 * callers. isShared always returns false.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

public class PDFolderItem extends PDMediaItem<IPDFolderKey> implements IPDFolderItem {

    private int mTotalCount;
    private String mPath;

    /**
     * A name-only construction leaves mPath null.
     */
    public PDFolderItem(String name) {
        super(name);
    }

    @Override
    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    public PDFolderItem(IPDFolderKey key) {
        super(key);
        mPath = key.getPath();
    }

    @Override
    public String toString() {
        // Tags the text with "<FOLDER>" and uses the mSize inherited from PDMediaItem.
        return String.format("<FOLDER> %s size=%d", super.toString(), mSize);
    }

    @Override
    public boolean isShared() {
        return false;
    }
}
