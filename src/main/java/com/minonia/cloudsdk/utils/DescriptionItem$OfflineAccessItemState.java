package com.minonia.cloudsdk.utils;

/**
 * Where the download of an item kept for offline access stands.
 */
public enum DescriptionItem$OfflineAccessItemState {
    PENDING,
    DOWNLOADED,
    FAILED
}
