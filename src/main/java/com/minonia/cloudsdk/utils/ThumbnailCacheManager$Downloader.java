package com.minonia.cloudsdk.utils;

import java.io.InputStream;

/**
 * Abstracts where the content for a key comes from, so the cache can use a different download
 * mechanism.
 */
public interface ThumbnailCacheManager$Downloader {
        /**
         * Load the given key
         * @param key The key of the item to download
         */
        InputStream download(String key);
    }
