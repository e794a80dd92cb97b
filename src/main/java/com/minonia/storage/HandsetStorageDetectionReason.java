package com.minonia.storage;

/**
 * What a caller means to do with the storage it asks about: read and write, or only read. A
 * volume mounted read-only counts as mounted for READ_ONLY_ACCESS.
 */
public enum HandsetStorageDetectionReason {
    READ_WRITE_ACCESS,
    READ_ONLY_ACCESS
}
