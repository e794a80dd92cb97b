package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

/**
 * Browsable manager that lists the repositories kept on the device.
 */
public interface IPDRepositoryBrowsableManager extends IPDBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> {
}
