package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a media element of a repository (file, folder, album, playlist): its path.
 */
public interface IPDMediaKey extends IPDKey {

    public String getPath();
}
