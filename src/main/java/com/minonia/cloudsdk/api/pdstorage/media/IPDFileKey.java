package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Key of a file.
 */
public interface IPDFileKey extends IPDMediaKey {
}
