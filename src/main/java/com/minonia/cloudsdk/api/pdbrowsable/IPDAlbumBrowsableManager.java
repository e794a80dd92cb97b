package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

/**
 * Browsable manager that lists the albums kept on the device.
 */
public interface IPDAlbumBrowsableManager extends IPDBrowsableManager<IPDAlbumKey, IPDAlbumItem> {
}
