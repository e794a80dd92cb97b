package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a groupspace (a repository shared with other members).
 */
public interface IPDGroupspaceKey extends IPDKey {

    public String getPath();

    /**
     * Id of the repository that holds the groupspace content.
     */
    public String getRepositoryId();

    /**
     * Whether this is the key of the root of all groupspaces.
     */
    public boolean isRoot();
}
