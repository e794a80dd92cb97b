package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a repository: its name.
 */
public interface IPDRepositoryKey extends IPDKey {

    public String getName();
}
