package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.ModelException;

/**
 * Makes sure the user's default repository and the upload folder exist in the vault.
 */
public interface DefaultRepositoryManager {

    void createDefaultRepositoryAndFolders() throws ModelException;
}
