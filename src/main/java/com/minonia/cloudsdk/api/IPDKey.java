package com.minonia.cloudsdk.api;

/**
 * a combination composed of the returned item type and the content token
 *
 */

public interface IPDKey {
    /**
     * Read together with getType; the two form the item's key.
     */
    public String getContentToken();

    public EPDItemType getType();

}
