/*
 * Leaves a groupspace by sending its path to the XML API. The server's Groupspace reply is not
 * used: the result is always a new item whose key has null fields, so callers learn nothing about
 * the groupspace from it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

/**
 * <p/>
 * Leaves a GroupSpace.
 * <p/>
 */

public class LeaveGroupSpaceOperation extends GroupSpaceXmlOperation<String, Groupspace, IPDGroupspaceItem>{
    public LeaveGroupSpaceOperation(Log log, CloudAuthHelper authHelper, CsApi csApi, IAccessInfo accessInfo) {
        super(log, authHelper, csApi, accessInfo);
    }

    @Override
    protected IPDGroupspaceItem processOperationResult(final Groupspace groupspace, String...params) {
        // Both key fields are null, whatever groupspace was left.
        PDGroupspaceKey groupSpaceKey = new PDGroupspaceKey(null, null);
        IPDGroupspaceItem groupSpace = new PDGroupspaceItem(groupSpaceKey);
        return groupSpace;
    }

    @Override
    protected Groupspace executeOperation(String...params) {
        Groupspace groupspace = null;
        // With null or no arguments, no request is sent and the model is null.
        if (params != null && params.length != 0) groupspace = mRestApi.leave(params[0]);
        return groupspace;
    }
}
