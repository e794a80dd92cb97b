package com.minonia.cloudsdk.api;

/**
 * A persistent data element (file, folder, album, member ...) identified by its key K.
 *
 * @param <K> the key type of the element
 */
public interface IPDItem<K extends IPDKey> {

    public K getKey();

    public String getName();

    public void setName(String name);

    public boolean isShareItem();

    public void setShareItem(boolean isShared);

    public String getOwner();

    /**
     * Milliseconds since the epoch.
     */
    public long getCreationDate();

    /**
     * Milliseconds since the epoch.
     */
    public long getLastModifiedDate();
}
