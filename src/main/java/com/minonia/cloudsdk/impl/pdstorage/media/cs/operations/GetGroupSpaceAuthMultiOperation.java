package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuths;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Fetches share tokens for several groupspaces.
 * <p/>
 */

public class GetGroupSpaceAuthMultiOperation
        extends GroupSpaceJsonOperation<List<IPDGroupspaceItem>, ShareAuths, List<ShareAuth>> {
    public GetGroupSpaceAuthMultiOperation(Log log, CloudAuthHelper authHelper, CsApiJson csApi) {
        super(log, authHelper, csApi);
    }

    /**
     * The key of every item must be a PDGroupspaceKey. All ids go out in one request, in list
     * order.
     */
    @Override
    protected ShareAuths executeOperation(List<IPDGroupspaceItem>... params) {
        List<String> ids = new ArrayList<>(params.length);
        for (IPDGroupspaceItem item : params[0]) {
            ids.add(((PDGroupspaceKey) item.getKey()).getId());
        }
        return mRestApi.shareAuthMulti(ids);
    }

    /**
     * Each token goes to the item whose id is the auth's shareUid, whatever the order of the
     * reply; an item without an auth keeps its token. With null auths, no item changes and null is
     * returned.
     */
    @Override
    protected List<ShareAuth> processOperationResult(ShareAuths returnedModel, List<IPDGroupspaceItem>... params) {
        if (returnedModel.shareAuths != null) {
            for (ShareAuth gsAuth : (returnedModel.shareAuths)) {
                for (IPDGroupspaceItem item : params[0]) {
                    if (((PDGroupspaceKey) item.getKey()).getId().equals(gsAuth.shareUid)) {
                        ((PDGroupspaceItem) item).setShareToken(gsAuth.shareToken);
                    }
                }
            }
        }
        return returnedModel.shareAuths;
    }
}
