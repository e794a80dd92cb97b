package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;

/**
 * A repository of the user.
 */
public interface IPDRepositoryItem extends IPDItem<IPDRepositoryKey> {
}
