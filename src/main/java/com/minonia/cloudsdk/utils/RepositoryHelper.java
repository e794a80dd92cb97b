package com.minonia.cloudsdk.utils;

/**
 * Implementations give a display name for a repository name.
 */
public interface RepositoryHelper {

    /**
     * This method returns the friendly name for the repositoryName name.
     * 
     * @param repositoryName
     * @return friendly repository name.
     */
    public String getFriendlyRepoName(String repositoryName);
}
