/*
 * Cursor-style wrapper over a list supplied by setItems. next and prev step one position from a
 * shared cursor, and getItem also moves that cursor.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.List;

public class PDItemList<K extends IPDKey, T extends IPDItem<K>> implements IPDItemList<K, T> {
    /**
     * After getItem(3), a call to next() returns the item at index 4, because getItem sets this
     * cursor.
     */
    private int mPosition;
    private List<T> mItems;

    public PDItemList() {
        mPosition = -1;
    }

    public void setItems(final List<T> items) {
        mItems = items;
    }

    /**
     * Returns the backing list itself rather than an Iterator, so changes made through it show up
     * in getCount and getItem.
     */
    @Override
    public List<T> iterator() {
        return mItems;
    }

    @Override
    public void close() {
    }

    @Override
    public int getCount() {
        // Returns 0 before setItems is called or after it is given null.
        return (mItems != null ) ? mItems.size() : 0;
    }

    @Override
    public T getItem(int position) {
        T item = null;
        if (mItems != null) {
            mPosition = position;
            item = mItems.get(mPosition);
        }
        return item;
    }

    @Override
    public T next() {
        T item = null;

        if (mItems != null) {
            // The cursor starts before the first item, so the first next() returns index 0.
            mPosition++;
            item = getItem(mPosition);
        }
        return item;
    }

    @Override
    public T prev() {
        T item = null;

        if (mItems != null) {
            mPosition--;
            item = getItem(mPosition);
        }
        return item;
    }
}
