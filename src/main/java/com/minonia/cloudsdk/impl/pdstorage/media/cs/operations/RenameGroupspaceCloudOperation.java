/*
 * Renames a groupspace: it sends the owner, the item's id and a Share holding only the new name to
 * the update endpoint. It then hands the caller's item and the reply to ModelToItemConverter.
 * Because all the work happens in executeOperation, processOperationResult returns its input
 * unchanged, and the configuration argument is accepted but not kept.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

/**
 * <p/>
 * GroupSpace renaming.
 * <p/>
 */

public class RenameGroupspaceCloudOperation
        extends GroupSpaceXmlOperation<Object, PDGroupspaceItem, PDGroupspaceItem> {
    public RenameGroupspaceCloudOperation(Log log, DvConfiguration configuration,
            CloudAuthHelper authHelper, CsApi restApi, IAccessInfo accessInfo) {
        super(log, authHelper, restApi, accessInfo);
    }

    @Override
    protected PDGroupspaceItem processOperationResult(final PDGroupspaceItem result, Object... params) {
        return result;
    }

    @Override
    protected PDGroupspaceItem executeOperation(final Object... params) {

        // params[0] must be the PDGroupspaceItem that carries both the new name and the id to
        // rename.
        PDGroupspaceItem pdGroupspaceItemArg = (PDGroupspaceItem) params[0];
        // uid and the other fields stay unset, so only the name is filled in the request body.
        Share updateReqModel = new Share();
        String name = pdGroupspaceItemArg.getName();
        updateReqModel.setName(name);

        Share groupspaceModel = mRestApi.groupspaceUpdate(mAccessInfo.getOwner(), pdGroupspaceItemArg.getId(),
                updateReqModel);

        return ModelToItemConverter.convertGroupspace(mLog, pdGroupspaceItemArg, groupspaceModel);
    }
}
