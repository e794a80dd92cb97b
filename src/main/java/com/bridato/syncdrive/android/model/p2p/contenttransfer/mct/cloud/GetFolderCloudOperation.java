/*
 * Lists a folder's contents as a CloudOperation. runOperation queries all items under the first
 * folder's path, newest version first. processResult rebuilds a Folder whose children are
 * sub-Folders built from their paths or storage objects from the remote description factory. It
 * yields null, the failure signal for execute, on a ModelException or when the controller is not a
 * FileControllerImpl.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.FileControllerImpl;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.util.Log;

import java.util.List;

/**
 * Cloud operation of getting folder info
 * 
 */
public class GetFolderCloudOperation extends CloudOperation<Folder, List<DescriptionItem>, Folder> {

    private final FileController fileController;

    public GetFolderCloudOperation(final Log log, final FileController fileController,
                                   final CloudAuthHelper authHelper, final RemoteDescriptionFactory remoteDescriptionFactory,
                                   final ApiConfigManager apiConfigManager, final HttpRequest httpRequest){
        super(log, authHelper, remoteDescriptionFactory, apiConfigManager, httpRequest);
        this.fileController = fileController;
    }

    @Override
    protected final List<DescriptionItem> runOperation(Folder... folders) {
        return queryFolderItems(folders);
    }

    /**
     * Query the items of the first folder from the cloud
     */
    private List<DescriptionItem> queryFolderItems(Folder... folders) {

        String folderPath;
        try {
            // Only the first folder is queried; an empty array throws outside the ModelException
            // catch.
            folderPath = folders[0].getPath();
            PathListQueryDto pathListDto =
                    new PathListQueryDto(folderPath);

            pathListDto.setTypeOfItem("ALL");
            SortInfoDto sortInfoDto = new SortInfoDto();
            // Sorted newest first on the versionCreated field.
            sortInfoDto.setField("versionCreated");
            sortInfoDto.setSortType("desc");
            pathListDto.setSorting(sortInfoDto);
            pathListDto.setMode(1);
            // Items are fetched only through FileControllerImpl; any other controller
            // implementation makes this method return null.
            if (fileController instanceof FileControllerImpl) {
                return ((FileControllerImpl) fileController).getDescriptionItems(pathListDto);
            }
        } catch (ModelException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Folder processResult(List<DescriptionItem> descriptionItems, Folder... folders) {

        // The result keeps the requested path rather than a path taken from the items.
        Folder folder = new Folder(folders[0].getPath());

        for (DescriptionItem descriptionItem : descriptionItems) {
            final StorageObject storageObject;
            if (descriptionItem instanceof FolderDescriptionItem) {
                final String path = descriptionItem.getParentPath();
                // Child folders get exactly one separator before the title plus a trailing slash.
                // Parent "/Photos" with title "Trip" gives "/Photos/Trip/", and a null parent
                // gives "/Trip/".
                String folderPath = (path == null) ? "/" : path;
                if (!folderPath.endsWith("/")) {
                    folderPath = folderPath + "/";
                }
                storageObject = new Folder(folderPath + descriptionItem.getTitle() + "/");
            } else {
                // Non-folder items are converted by the remote description factory.
                storageObject = remoteDescriptionFactory.createStorageObject(descriptionItem);
            }
            folder.addChild(storageObject);
        }
        return folder;
    }
}
