package com.minonia.cloudsdk.api;

import java.util.List;

/**
 * Items of type T are keyed by the same K, so every item in one list shares a key type.
 */
public interface IPDItemList<K extends IPDKey, T extends IPDItem<K>> {
    /**
     * Get the total count of the item
     */
    public int getCount();

    /**
     * Get the item at the given position
     */
    public T getItem(int position);

    /**
     * Get the next item
     */
    public T next();

    /**
     * Get the previous item
     */
    public T prev();

    /**
     * Get the all the item
     */
    public List<T> iterator();

    /**
     * Close the list
     */
    public void close();

}
