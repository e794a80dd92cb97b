package com.minonia.cloudsdk.utils;

/**
 * Transfer state of a DescriptionItem; an item starts UNDEFINED.
 */
public enum DescriptionItemState {
    UNDEFINED,
    PENDING,
    FAILED,
    DOWNLOADED,
    UPLOADED
}
