package com.minonia.cloudsdk.api;

/**
 * Status of one item reported while a list is being fetched (onProgressItem of the browsable and
 * paginated-list callbacks).
 */
public enum EPDStatus {
    SYNCED,
}
