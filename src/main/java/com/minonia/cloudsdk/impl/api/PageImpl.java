package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;

import java.util.List;

/**
 * PageImpl implements the API {@link IPage}.
 * 
 * @see com.minonia.cloudsdk.api.IPage
 */
public class PageImpl<K extends IPDKey, T extends IPDItem<K>> implements IPage
{
    private int mIndex;
    /**
     * Null until one of the setItems overloads runs; the IPDItemList overload stores any
     * implementation as given.
     */
    private IPDItemList mItems;
    /**
     * Stays null until setNextCursor is called.
     */
    private String mNextCursor = null;

    /**
     * {@inheritDoc}
     */
    public int getIndex()
    {
        return mIndex;
    }

    /**
     * {@inheritDoc}
     */
    public IPDItemList getItems()
    {
        return mItems;
    }

    /**
     * Set the items
     * 
     * @param items
     *            the item list
     */
    public void setItems(IPDItemList items)
    {
        mItems = items;
    }

    /**
     * Sets the items
     * 
     * @param items
     *            List containing PDItem.
     */
    public void setItems(List<T> items)
    {
        // Each call replaces the previous list with a new PDItemList. The cast below always holds
        // because mItems was just assigned that type.
        mItems = new PDItemList<K, T>();
        ((PDItemList<K, T>) mItems).setItems(items);
    }

    /**
     * Set the index
     * 
     * @param index
     *            index of current page
     */
    public void setIndex(int index)
    {
        this.mIndex = index;
    }

    /**
     * Set the next cursor
     * 
     * @param nextCursor
     *            next cursor
     */
    public void setNextCursor(String nextCursor)
    {
        mNextCursor = nextCursor;
    }

    /**
     * get next cursor
     */
    public String getNextCursor()
    {
        return mNextCursor;
    }
}
