/*
 * Deletes one remote file or folder as a CloudOperation. runOperation URL-encodes the first
 * object's path and builds a delete query for the current account. It sends the query to the
 * folder manager for Folder instances and to the file manager otherwise. It yields TRUE on success
 * and null on a caught failure, which execute treats as a failed run. processResult passes the
 * value through unchanged.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.auth.AuthModelException;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Delete a folder or a file from the cloud
 * 
 */
public class DeleteFileOrFolderCloudOperation extends CloudOperation<StorageObject, Boolean, Boolean> {

    private RemoteFolderManager remoteFolderManager;
    private RemoteFileManager remoteFileManager;

    @Override
    protected final Boolean runOperation(StorageObject... storageObjects) {

        return deleteObjects(storageObjects);
    }

    /**
     * Delete the first storage object (file or folder) from the cloud
     */
    private Boolean deleteObjects(StorageObject... storageObjects) {

        // Stays null unless the delete call returns normally, because null is the failure signal
        // that CloudOperation.execute checks.
        Boolean result = null;
        try {

            // Only the first element is used; an empty array throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            boolean isFolder = storageObjects[0] instanceof Folder;
            // URLEncoder applies form encoding, so slashes and spaces are escaped too: "/Photos/a
            // b.jpg" becomes "%2FPhotos%2Fa+b.jpg".
            String encodedPath =
                    URLEncoder
                            .encode(storageObjects[0].getPath(), "UTF-8");

            Path path = new Path(encodedPath);

            ItemQueryDto itemQueryDto = new ItemQueryDto();
            // The type is set only for folders, and it is read back below to choose between the
            // folder manager and the file manager.
            if (isFolder) {
                itemQueryDto.setTypeOfItem("BROWSE FOLDER");
            }
            itemQueryDto.setPath(path);

            ItemRepositoryQuery contentQuery = new ItemRepositoryQuery();
            contentQuery.setAccountId(authHelper.getAccountId());

            DeleteQueryParameters deleteQueryParameters = new DeleteQueryParameters();

            List<Path> listOfBranches = new ArrayList<>();

            listOfBranches.add(itemQueryDto.getPath());
            deleteQueryParameters.setListOfBranches(listOfBranches);

            String fileType = itemQueryDto.getTypeOfItem();

            if (fileType != null
                    && fileType.equalsIgnoreCase("BROWSE FOLDER")) {
                remoteFolderManager.delete(contentQuery, deleteQueryParameters);
            } else {
                remoteFileManager.delete(contentQuery, deleteQueryParameters);
            }
            result = true;
        } catch (ModelException | AuthModelException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    @Override
    protected final Boolean processResult(Boolean aBoolean, StorageObject... storageObjects) {
        return aBoolean;
    }

    /**
     * Protected, so only this package or subclasses can create the operation; the two managers are
     * kept for deleteObjects.
     */
    protected DeleteFileOrFolderCloudOperation(final Log log, final RemoteFileManager remoteFileManager,
            final RemoteFolderManager remoteFolderManager, final CloudAuthHelper authHelper,
            final RemoteDescriptionFactory remoteDescriptionFactory,
            final ApiConfigManager apiConfigManager, final HttpRequest httpRequest) {
        super(log, authHelper, remoteDescriptionFactory, apiConfigManager, httpRequest);
        this.remoteFileManager = remoteFileManager;
        this.remoteFolderManager = remoteFolderManager;
    }
}
