package com.minonia.cloudsdk.utils.cache;

/**
 * List-model cache whose only exposed operation is clearing everything.
 */
public interface ListCacheManager {
    /**
     * Clears the list caches.
     */
    public void clear();
}
