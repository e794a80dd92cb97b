package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

/**
 * Browsable manager that lists the playlists kept on the device.
 */
public interface IPDPlaylistBrowsableManager extends IPDBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> {
}
