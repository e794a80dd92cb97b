/*
 * Deletes one cloud item and reports whether the server accepted it. It picks the folder or the
 * file delete endpoint from the runtime type of the key. The owner and repository come from the
 * access info, and processOperationResult hands the Boolean back unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.PDKey;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import retrofit.client.Response;

import java.net.HttpURLConnection;

public class DeleteFileOrFolderCloudOperation extends DvOperation<PDKey, Boolean, Boolean>
{
    public DeleteFileOrFolderCloudOperation(final Log log,
                                            final DvConfiguration conf,
                                            final CloudAuthHelper authHelper,
                                            final DvApi restApi,
                                            final IAccessInfo ai)
    {
        super(log, conf, authHelper, restApi, ai);
    }

    @Override
    protected Boolean executeOperation(final PDKey... params)
    {
        Response response;
        // Only params[0] is read, and any further keys are ignored. A PDFolderKey goes to
        // folderDelete, and every other PDKey goes to fileDelete.
        if (params[0] instanceof PDFolderKey)
        {
            // The cast requires the access info to be an AccessInfoImpl; any other implementation
            // throws ClassCastException before a request is sent.
            response = mRestApi.folderDelete( mAccessInfo.getOwner(),
                                       ((AccessInfoImpl)mAccessInfo).getRepositoryName(),
                                       params[0].getId(),
                                        false);
        }
        else
            {
            response = mRestApi.fileDelete( mAccessInfo.getOwner(),
                                     ((AccessInfoImpl)mAccessInfo).getRepositoryName(),
                                     params[0].getId(),
                                     false);
        }

        // Only HTTP 200 counts as success. A null response or any other status, such as 204 or
        // 404, gives FALSE.
        return  response != null && response.getStatus() == HttpURLConnection.HTTP_OK ? Boolean.TRUE: Boolean.FALSE;
    }

    @Override
    protected Boolean processOperationResult(final Boolean operationResult, final PDKey... params)
    {
        return operationResult;
    }
}
