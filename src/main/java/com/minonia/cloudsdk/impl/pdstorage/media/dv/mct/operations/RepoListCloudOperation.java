/*
 * Fetches the repositories of the access owner and returns them as a list. Network errors and 401
 * or 403 responses propagate, while any other failing status yields an empty list instead of an
 * error.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RepoListCloudOperation extends DvOperation<Void, Repositories, List<Repository>> {

    public RepoListCloudOperation(Log log, DvConfiguration dvConfiguration, CloudAuthHelper dvCloudAuth,
                                  DvApi restApi, IAccessInfo accessInfo) {
        super(log, dvConfiguration, dvCloudAuth, restApi, accessInfo);
    }

    @Override
    protected Repositories executeOperation(Void... params) {
        Repositories result = null;
        try {
            result = mRestApi.repositoryList(mAccessInfo.getOwner());
        } catch (RetrofitError e) {
            Integer code;
            Response response = e.getResponse();
            if (response == null) {
                code = -1;
            } else {
                code = response.getStatus();
            }
            if (code == -1 || HttpURLConnection.HTTP_FORBIDDEN == code || HttpURLConnection.HTTP_UNAUTHORIZED == code) {
                throw e;
            }
        }
        // Here the empty result also gets an empty list, so processOperationResult returns an
        // empty list rather than null after a swallowed error.
        if (result == null) {
            result = new Repositories();
            result.repository = new ArrayList<Repository>();
        }
        return result;
    }

    @Override
    protected List<Repository> processOperationResult(Repositories repositories, Void... params) {
        // Returns the model's list as is, so a successful response whose list field is null yields
        // null.
        return repositories.repository;
    }
}
