/*
 * Fetches a groupspace by its key's path over the XML API and converts the returned Share into a
 * PDGroupspaceItem built on that key. The conversion happens in executeOperation, so
 * processOperationResult passes the item through unchanged. The configuration argument is accepted
 * but not kept.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

/**
 * <p/>
 * GroupSpace retrieval.
 * <p/>
 */

public class GetGroupspaceCloudOperation
        extends GroupSpaceXmlOperation<Object, PDGroupspaceItem, PDGroupspaceItem> {
    public GetGroupspaceCloudOperation(Log log, DvConfiguration configuration,
            CloudAuthHelper authHelper, CsApi csApi, IAccessInfo accessInfo) {
        super(log, authHelper, csApi, accessInfo);
    }

    @Override
    protected PDGroupspaceItem processOperationResult(PDGroupspaceItem result, Object... params) {
        return result;
    }

    @Override
    protected PDGroupspaceItem executeOperation(final Object... params) {
        // params[0] must be a PDGroupspaceKey; anything else fails the cast.
        PDGroupspaceKey key = (PDGroupspaceKey) params[0];
        final Share groupspace = mRestApi.groupspaceGet(key.getPath());

        // The new item starts from the requested key and is handed, with the reply, to
        // ModelToItemConverter.
        PDGroupspaceItem item = new PDGroupspaceItem(key);
        return ModelToItemConverter.convertGroupspace(mLog, item, groupspace);
    }

}
