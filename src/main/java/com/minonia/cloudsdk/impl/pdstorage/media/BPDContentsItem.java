package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.impl.api.PDItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BPDContentsItem<K extends IPDKey> extends PDItem<K> implements
        IPDItem<K> {

    private List<IPDItem<IPDKey>> mContents;

    public BPDContentsItem(String id) {
        super(id);
    }

    public BPDContentsItem(K key) {
        super(key);
    }

    /**
     * Add an item to the contents of this item
     *
     * @param content
     */
    @SuppressWarnings("unchecked")
    public void addContent(IPDItem<? extends IPDKey> content) {
        // The list is created on the first add, so getContents returns null, not an empty list,
        // until something is added.
        if (mContents == null) {
            mContents = new ArrayList<IPDItem<IPDKey>>();
        }
        mContents.add((IPDItem<IPDKey>) content);
    }

    /**
     * Get a list describing the contents of the item, or null if it is empty
     *
     * @return
     */
    public List<IPDItem<IPDKey>> getContents() {
        // Returns the live list, not a copy, so changes made by callers show up here.
        return mContents;
    }

}
