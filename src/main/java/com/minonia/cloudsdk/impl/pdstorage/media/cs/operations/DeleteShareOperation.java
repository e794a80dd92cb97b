/*
 * Deletes a share by id for the access info's owner, and reports success as a Boolean that
 * processOperationResult passes through unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import retrofit.client.Response;

import java.net.HttpURLConnection;

public class DeleteShareOperation extends GroupSpaceXmlOperation<String, Boolean, Boolean> {
    public DeleteShareOperation(Log log, CloudAuthHelper authHelper, CsApi restApi, IAccessInfo accessInfo) {
        super(log, authHelper, restApi, accessInfo);
    }

    @Override
    protected Boolean processOperationResult(Boolean returnedModel, String... params) {
        return returnedModel;
    }

    @Override
    protected Boolean executeOperation(String...linkString) {
        // The first argument is the share id.
        Response response = mRestApi.shareDelete(mAccessInfo.getOwner(), linkString[0]);
        // Only status 200 counts as success: a 204 reply or a null response gives false.
        if( response != null && response.getStatus() == HttpURLConnection.HTTP_OK )
            return true;
        else
            return false;
    }
}
