package com.minonia.cloudsdk.api.pdstorage.media;

import java.io.InputStream;
import java.util.List;

/**
 * A file: where it is on the device and in the repository, and its content.
 */
public interface IPDFileItem extends IPDMediaItem<IPDFileKey> {

    public String getLocalPath();

    public String getRemotePath();

    public String getContentToken();

    public InputStream getInputStream();

    public String getChecksum();

    /**
     * Other renditions of the content (thumbnails, transcoded versions); null when there are none.
     */
    public List<IPDAlternateContent> getAlternateContents();
}
