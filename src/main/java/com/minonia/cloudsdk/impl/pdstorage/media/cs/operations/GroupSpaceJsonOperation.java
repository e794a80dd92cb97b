/*
 * Base for operations on the JSON share API. No access info is passed on, so subclasses get none,
 * and the owner's token reaches the server only through the client's request interceptor.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

public abstract class GroupSpaceJsonOperation<Params, OperationResult, Result>
        extends CloudOperation<Params, OperationResult, Result, CsApiJson> {
    public GroupSpaceJsonOperation(Log log, CloudAuthHelper authHelper, CsApiJson restApi) {
        super(log, authHelper, restApi, null);
    }
}
