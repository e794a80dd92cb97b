/*
 * Base for the DV REST operations. It fixes the generic CloudOperation's API type to DvApi and
 * adds the DV configuration. Subclasses reach mRestApi, mAccessInfo, mLog and mDvConfiguration
 * from here.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

public abstract class DvOperation<Params, OperationResult, Result> extends
        CloudOperation<Params, OperationResult, Result, DvApi> {
    protected final DvConfiguration mDvConfiguration;

    public DvOperation(final Log log,
                       final DvConfiguration conf,
                       final CloudAuthHelper authHelper,
                       final DvApi restApi,
                       final IAccessInfo ai) {
        super(log, authHelper, restApi, ai);
        mDvConfiguration = conf;
        // Subclasses read the owner and the repository name from mAccessInfo, which is set here
        // from ai.
        this.mAccessInfo = ai;
    }
}
