/*
 * Holds a list of groupspace items together with a total count and next and previous link strings.
 * It is a plain holder with no checks: the list is stored by reference, and any field left unset
 * reads as null or zero.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

import java.util.List;

/**
 * Groupspace List implementation
 */
public class PDGroupspaceItemList {

    private List<IPDGroupspaceItem> mPDGroupspaceItemList;
    /**
     * Set independently of the list, so it need not equal the list's size.
     */
    private int mTotalCount;
    private String mNextLink;
    private String mPrevLink;

    public List<IPDGroupspaceItem> getGroupspaceItemList() {
        return mPDGroupspaceItemList;
    }

    public void setGroupspaceItemList(List<IPDGroupspaceItem> mPDGroupspaceItemList) {
        this.mPDGroupspaceItemList = mPDGroupspaceItemList;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int pTotalCount) {
        this.mTotalCount = pTotalCount;
    }

    public String getNextLink() {
        return mNextLink;
    }

    public void setNextLink(String pNextLink) {
        this.mNextLink = pNextLink;
    }

    public String getPrevLink() {
        return mPrevLink;
    }

    public void setPrevLink(String pPrevLink) {
        this.mPrevLink = pPrevLink;
    }
}
