package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;

import java.util.ArrayList;

/**
 * Repositories of the signed-in user.
 */
public interface RepositoryManager {

    ArrayList<RepositoryItem> getRepositoryItems();

    /**
     * Makes sure the configured repository exists, creating it when it does not.
     */
    void ensureRepository(RepositoryHelper repositoryHelper) throws ModelException;

    void handleRepositoryName(String repositoryName);
}
