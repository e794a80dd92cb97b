package com.minonia.storage.configuration;

/**
 * Sizes and limits that depend on the handset: its screen size class and free storage.
 */
public interface DeviceProperties {

    /**
     * @return edge in pixels of the square thumbnails to ask the server for
     */
    int getThumbnailSize();

    /**
     * @return the largest width or height, in pixels, of an image to display
     */
    int getMaxImageSize();

    /**
     * @return bytes the disk cache of lists may take
     */
    long getListCacheSize();

    /**
     * @return bytes the cached preview images may take
     */
    long getMaxPreviewDataSize();

    /**
     * @return how many lists the memory cache may hold
     */
    int getMaxDescriptionContainerCount();

    /**
     * @return how many list items, over all lists, the memory cache may hold
     */
    int getMaxDescriptionItemsCount();
}
