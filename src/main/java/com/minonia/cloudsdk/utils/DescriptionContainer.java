package com.minonia.cloudsdk.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cached list of items (for example a folder's content), identified by a uid. Reading the list
 * stamps the access time, which RamDescriptionContainerHandler uses to evict the least recently
 * used container. A uid of -1 marks a container that is not to be cached.
 */
public class DescriptionContainer<T extends AbstractDescriptionItem> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mUid;
    private final List<T> mResultList;
    private long mLastAccessTimeStamp;

    public DescriptionContainer(int uid, List<T> resultList) {
        mUid = uid;
        mResultList = (resultList != null) ? resultList : new ArrayList<T>();
        mLastAccessTimeStamp = System.currentTimeMillis();
    }

    public int getUid() {
        return mUid;
    }

    /**
     * @return the items held, counting each real item once
     */
    public int getRealItemsCount() {
        return mResultList.size();
    }

    public long getLastAccessTimeStamp() {
        return mLastAccessTimeStamp;
    }

    /**
     * Returns the live list and records the access.
     */
    public List<T> getResultList() {
        mLastAccessTimeStamp = System.currentTimeMillis();
        return mResultList;
    }
}
