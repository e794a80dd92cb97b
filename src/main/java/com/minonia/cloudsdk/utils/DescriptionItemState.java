package com.minonia.cloudsdk.utils;

/**
 * Transfer state of a DescriptionItem; an item starts UNDEFINED. SKIPPED: the transfer left the
 * item out (for example a file already present).
 */
public enum DescriptionItemState {
    UNDEFINED,
    PENDING,
    FAILED,
    DOWNLOADED,
    UPLOADED,
    SKIPPED
}
