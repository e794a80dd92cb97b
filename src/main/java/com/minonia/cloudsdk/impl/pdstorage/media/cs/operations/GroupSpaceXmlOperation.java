/*
 * Base for operations on the XML share API. It forwards the access info to CloudOperation, where
 * subclasses read it as mAccessInfo, for example for the owner in delete and rename.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

public abstract class GroupSpaceXmlOperation<Params, OperationResult, Result>
        extends CloudOperation<Params, OperationResult, Result, CsApi> {
    public GroupSpaceXmlOperation(Log log, CloudAuthHelper authHelper, CsApi restApi, IAccessInfo accessInfo) {
        super(log, authHelper, restApi, accessInfo);
    }
}
