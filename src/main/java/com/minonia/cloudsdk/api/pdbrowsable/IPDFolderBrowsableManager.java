package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

/**
 * Browsable manager that lists the folders kept on the device.
 */
public interface IPDFolderBrowsableManager extends IPDBrowsableManager<IPDFolderKey, IPDFolderItem> {
}
