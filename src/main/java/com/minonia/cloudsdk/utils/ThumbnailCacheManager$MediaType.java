/*
 * Four kinds of media that a thumbnail request tag can carry.
 */
package com.minonia.cloudsdk.utils;

public enum ThumbnailCacheManager$MediaType {
        // CHECKSTYLE:OFF
        PICTURE, VIDEO, SONG, DOC
        // CHECKSTYLE:ON
    }
