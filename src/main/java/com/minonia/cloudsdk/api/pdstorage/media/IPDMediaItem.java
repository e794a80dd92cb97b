package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;

import java.util.Date;
import java.util.Map;

/**
 * A media element of a repository with the metadata the server keeps for it.
 *
 * @param <K> the key type of the element
 */
public interface IPDMediaItem<K extends IPDMediaKey> extends IPDItem<K> {

    public String getParentPath();

    public String getVersionCreated();

    public Map<String, String> getSystemAttributes();

    public Map<String, String> getClientAttributes();

    public void setClientAttributes(Map<String, String> clientAttributes);

    public long getSize();

    public boolean getDeleted();

    /**
     * Name of the repository that holds the element.
     */
    public String getRepository();

    public String getUri();

    public String getVersion();

    public Date getDeletionDate();
}
