/*
 * Declares the folder calls of a vault client, each aimed at the repository named by an
 * ItemRepositoryQuery; that query's getRepository gives the formatted name when one is set, else
 * the plain name.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

/**
 * Folders of the user's vault: create, list and delete.
 */
public interface RemoteFolderManager {

    FolderNode createFolder(ItemRepositoryQuery context, FolderItem folder) throws ModelException;

    FolderNode listFolder(ItemRepositoryQuery context, FolderDetailQueryParameters query) throws ModelException;

    /**
     * Declares no checked exception, so unlike createFolder and listFolder a caller has no
     * ModelException to catch here.
     */
    void deleteFolder(ItemRepositoryQuery context, DeleteQueryParameters parameters);
}
