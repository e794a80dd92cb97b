/*
 * Sends a groupspace's maximum size to the DV groupspaceUpdate call and hands back the same item
 * it was given. executeOperation does the call, and processOperationResult passes its result
 * through unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class ChangeGroupspaceSizeCloudOperation extends DvOperation<Object, PDGroupspaceItem, PDGroupspaceItem> {

    public ChangeGroupspaceSizeCloudOperation(Log log, DvConfiguration dvConf, CloudAuthHelper auth, DvApi restApi, IAccessInfo accessInfo) {
        super(log, dvConf, auth, restApi, accessInfo);
    }

    @Override
    protected PDGroupspaceItem executeOperation(Object... args) {
        // The first argument must be a PDGroupspaceItem, and its key's repository id is passed
        // twice to the update call.
        PDGroupspaceItem groupspace = (PDGroupspaceItem) args[0];
        String repositoryId = groupspace.getKey().getRepositoryId();

        mRestApi.groupspaceUpdate(mAccessInfo.getOwner(), repositoryId, groupspace.getMaxSize(), repositoryId);
        // The value returned by groupspaceUpdate is discarded; the caller receives its own input
        // item.
        return groupspace;
    }

    @Override
    protected PDGroupspaceItem processOperationResult(PDGroupspaceItem response, Object... args) {
        return response;
    }
}
