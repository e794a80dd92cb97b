package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;

/**
 * Browsable manager that lists the groupspaces kept on the device.
 */
public interface IPDGroupspaceBrowsableManager extends IPDBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem> {
}
