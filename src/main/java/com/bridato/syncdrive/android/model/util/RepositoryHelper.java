package com.bridato.syncdrive.android.model.util;

/**
 * Gives the name a repository is created under on the server for a configured repository name.
 */
public interface RepositoryHelper {
    String formatRepositoryName(String repositoryName);
}
