/*
 * Deletes a repository of the access info's owner. TRUE means the server answered HTTP 200, and
 * processOperationResult passes the result through unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import retrofit.client.Response;

import java.net.HttpURLConnection;

public class DeleteRepositoryCloudOperation extends DvOperation<String, Boolean, Boolean> {
  public DeleteRepositoryCloudOperation(
      final Log log,
      final DvConfiguration conf,
      final CloudAuthHelper authHelper,
      final DvApi restApi,
      final IAccessInfo ai) {
    super(log, conf, authHelper, restApi, ai);
  }

  @Override
  protected Boolean executeOperation(final String... params) {
    // params[0] is the repository identifier, and an empty params array throws
    // ArrayIndexOutOfBoundsException.
    Response response = mRestApi.repositoryDelete(mAccessInfo.getOwner(), params[0]);
    // A null response or any status other than 200, for example 204, yields FALSE.
    return response != null && response.getStatus() == HttpURLConnection.HTTP_OK ? Boolean.TRUE: Boolean.FALSE;
  }

  @Override
  protected Boolean processOperationResult(
      final Boolean operationResult, final String... params) {
    return operationResult;
  }
}
