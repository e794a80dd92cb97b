/*
 * Gives its holder access to a ThumbnailCacheManager through one getter.
 */
package com.minonia.cloudsdk.utils;

public interface ThumbnailCacheManagerProvider {
    public ThumbnailCacheManager getThumbnailCacheManager();
}
