package com.minonia.storage.configuration;

/**
 * Kind of local content checked by {@link ExcludePathsHelper}.
 */
public enum ExcludePathsHelper$ContentType {
    PICTURES,
    VIDEOS,
    MUSIC,
    DOCUMENTS
}
