/*
 * Holds the total, available and item-count figures of the user's storage as plain longs; the
 * setters accept any value without checks.
 */
package com.minonia.cloudsdk.api.pdstorage;

/**
 * Information about the user storage
 *
 */
public class StorageInfo {

    private long mTotal;
    private long mAvailable;
    private long mNbItems;

    public long getTotal() {
        return mTotal;
    }

    public void setTotal(long total) {
        this.mTotal = total;
    }

    public long getAvailable() {
        return mAvailable;
    }

    public void setAvailable(long available) {
        this.mAvailable = available;
    }
    
    public long getNbItems() {
        return mNbItems;
    }

    public void setNbItems(long nbItems) {
        this.mNbItems = nbItems;
    }


    @Override
    public String toString() {
        // super.toString() puts Object's class name and identity hash in front of the three
        // values.
        return String.format("%s: Total=%d, Available=%d, NbItems=%d", super.toString(), mTotal, mAvailable, mNbItems);
    }
}
