/*
 * Copies a list of file keys into a destination folder through the DV operationCopy call.
 * executeOperation turns each key into a "repository:id" string and sends the list with the
 * destination's repository and path. processOperationResult maps the returned Folder to a
 * PDFolderItem whose key joins parent path and name, or returns null when there is no response.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation copy files from one path to other.
 */
public class CopyFilesOperation extends DvOperation<List<IPDMediaKey>, Folder, PDFolderItem>{


    /**
     * Destination folder whose repository and path choose where the copies go.
     */
    private final PDFolderKey mDestinationPath;

    public CopyFilesOperation(Log log, DvConfiguration conf, CloudAuthHelper auth, DvApi restApi,
                              PDFolderKey newForderPath, IAccessInfo accessInfo) {
        super(log, conf, auth, restApi, accessInfo);
        mDestinationPath = newForderPath;
    }

    @Override
    protected Folder executeOperation(List<IPDMediaKey>... args) {
        List<String> pathList = new ArrayList<String>(args[0].size());

        // Every key in the list must be a PDFileKey, or the cast throws ClassCastException.
        for (final IPDMediaKey key : args[0]) {
            // we only work here with FileKeys
            final PDFileKey fkey = (PDFileKey) key;
            // each entry has the form "repository:id"
            pathList.add(fkey.getRepository() + ":" + fkey.getId());
        }
        mDestinationPath.getId();

        Folder folder = mRestApi.operationCopy(mAccessInfo.getOwner(), mDestinationPath.getRepository(), mDestinationPath.getPath(), pathList);
        return  folder;
    }

    @Override
    protected PDFolderItem processOperationResult(final Folder object, List<IPDMediaKey>... path) {
        final PDFolderItem folder;
        if (null != object) {
            // Id and path are both parentPath + "/" + name, so parent "/photos" and name "trip"
            // give "/photos/trip"; the folder's content token is carried over to the key.
            final PDFolderKey key = new PDFolderKey(object.parentPath + "/" + object.name, object.parentPath + "/" + object.name);
            key.setContentToken(object.contentToken);
            folder = new PDFolderItem(key);
            folder.setName(object.name);
            folder.setParentPath(object.parentPath);
        } else {
            folder = null;
        }
        return folder;
    }
}
