/*
 * Lists one remote folder by requesting it page by page from the API. Each remote file becomes a
 * CloudFile carrying its path, links, checksum and size. Each subfolder becomes a Folder whose
 * path ends in "/"; its contents are not fetched. Paging stops after the last page, on a null
 * page, or when the configured item limit is hit, in which case the items gathered so far are
 * returned. execute in CloudOperation supplies the token and retries, and processResult passes the
 * listing through unchanged.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import android.text.TextUtils;

import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;
import com.minonia.util.Log;

public class GetFolderCloudOperation extends CloudOperation<Folder, Folder, Folder> {
    public GetFolderCloudOperation(Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(logger, configuration, authHelper, api);
    }

    @Override
    protected final Folder performRequest(Folder... folders) {
        return listFolder(folders);
    }

    /**
     * Lists the files and subfolders of a folder, page by page.
     * Note: resulting Folders will be without subfolders' contents.
     *
     * @param folders the first element is the folder to list.
     * @return folder record representing the given folder.
     */
    private Folder listFolder(Folder... folders) {
        // Pages are 1-based. totalPages stays -1 until the first response gives a count.
        int currentPage = 1;
        int totalPages = -1;

        Folder fullFolder = folders[0];
        final String parentPath = fullFolder.getPath();

        final Folder rootFolder = new Folder(parentPath);

        try {
            int pageSize = configuration.getPageSize();

            do {
                final Folder inputFolder = folders[0];

                com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder folder = api.getFolder(
                        configuration.getUserUid(), configuration.getRepository(), parentPath, currentPage, pageSize);

                if (folder != null) {
                    if (folder.file != null) {
                        for(File child : folder.file){
                            String path = child.parentPath;
                            String separator = "/";
                            // Empty parent "" plus "a" gives "/a"; "/docs" gives "/docs/a";
                            // "/docs/" also gives "/docs/a".
                            if (TextUtils.isEmpty(path)) {
                                separator = "";
                                path = "/";
                            } else if (path.endsWith("/")) {
                                separator = "";
                            }
                            // Arguments are path, "file" link URL, checksum, "content" link URL
                            // and size; either URL is null when its link is absent.
                            final CloudFile brfile = new CloudFile(path + separator + child.name, findLinkUrl(child, "file"), child.checksum, findLinkUrl(child, "content"), child.size);

                            this.addObject(rootFolder, brfile);
                        }
                    }

                    if (folder.folder != null) {
                        for(com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder child : folder.folder){
                            // Folder paths always end with "/": parent null or "" with name x
                            // gives "/x/", and "/docs" gives "/docs/x/".
                            String path = child.parentPath;
                            if (path == null) {
                                path = "/";
                            }

                            if (!path.endsWith("/")) {
                                path += "/";
                            }

                            final String folderPath = path + child.name + "/";

                            this.addObject(rootFolder, new Folder(folderPath));
                        }
                    }

                    // Ceiling of count over page size, so 45 items at 20 per page give 3 pages.
                    // The page size must be nonzero.
                    totalPages = (int)(folder.totalCount / pageSize);
                    if ((folder.totalCount % pageSize) > 0) totalPages++;
                } else {
                    break;
                }
            } while (currentPage < totalPages && currentPage++ > 0);
        } catch (MaxItemsInFolderException ex) {
            // Nothing to do, just return what we have
        }

        return rootFolder;
    }

    /**
     * With a limit of 100, the first 100 objects are added and the 101st throws. When getObjects()
     * is null, the check is skipped and the object is added.
     */
    private void addObject(Folder folder, StorageObject object) throws MaxItemsInFolderException {
        // number of items in folder (files + foldes)
        int objectCount = 0;
        objectCount += folder.getObjects() != null ? folder.getObjects().size() : 0;

        // check if we would exceed max items
        if (folder.getObjects() != null && objectCount >= this.configuration.getMaxItemsInGetFolder()) {
            throw new MaxItemsInFolderException(String.format("The result exceed value for DvConfiguration.getMaxItemsInGetFolder(): %d", this.configuration.getMaxItemsInGetFolder()));
        }

        folder.addObject(object);
    }

    /**
     * Returns the href of the first link with a matching rel, or null.
     */
    private static String findLinkUrl(File newFile, String rel) {
        if (newFile.link != null) {
            for(Link link : newFile.link) {
                if (rel.equals(link.rel)) {
                    return link.href;
                }
            }
        }
        return null;
    }

    @Override
    protected final Folder processResult(Folder result, Folder[] folders) {
        return result;
    }

    /**
     * Used only inside listFolder to stop paging once the item limit is reached.
     */
    private class MaxItemsInFolderException extends Exception {
        public MaxItemsInFolderException(String detailMessage) {
            super(detailMessage);
        }
    }
}
