/*
 * Fetches the metadata of one file from the access info's owner and repository.
 * ModelToItemConverter turns the returned model into a PDFileItem, and processOperationResult
 * passes that through unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class GetFileInfoCloudOperation extends DvOperation<PDFileKey, PDFileItem, PDFileItem>
{
    public static final String TAG = "GetFileInfoCloudOperation";

    public GetFileInfoCloudOperation(final Log log,
                                     final DvConfiguration conf,
                                     final CloudAuthHelper authHelper,
                                     final DvApi restApi,
                                     final IAccessInfo ai)
    {
        super(log, conf, authHelper, restApi, ai);
    }

    @Override
    protected PDFileItem executeOperation(final PDFileKey... params)
    {
        // Only params[0] is used. The repository name requires the access info to be an
        // AccessInfoImpl, or the cast throws ClassCastException.
        File file = mRestApi.fileGet(mAccessInfo.getOwner(),
                ((AccessInfoImpl)mAccessInfo).getRepositoryName(),
                params[0].getId(),
                false,
                null);

        // The caller's key is passed with the model so that the converter can tie the result to
        // the requested file.
        return ModelToItemConverter.convertFile(mLog, params[0], file);
    }

    @Override
    protected PDFileItem processOperationResult(final PDFileItem operationResult, final PDFileKey... params)
    {
        return operationResult;
    }
}
