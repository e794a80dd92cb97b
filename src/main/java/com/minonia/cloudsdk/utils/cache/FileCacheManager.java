package com.minonia.cloudsdk.utils.cache;

/**
 * Cache of file metadata, keyed by the file name of each entry, not by its path in the cache.
 */
public interface FileCacheManager {
    /**
     * Retrieves an entry from the cache.
     *
     * @param file The name of the cached file.
     *
     * @return The meta data information about the cached file or NULL if the file is not found.
     */
    public FileCacheInfo get(String file);

    /**
     * Adds an entry to the file cache.
     */
    public void  insert(FileCacheInfo info);

    /**
     * Removes an entry from the cache and removes the cached file stored on the device's file system.
     *
     * @param info The meta data information about the cached file.
     * @return The entry of the removed file information or NULL if no entry was removed.
     */
    public FileCacheInfo remove(FileCacheInfo info);

    /**
     * Clears the caches.
     */
    public void clear();
}
