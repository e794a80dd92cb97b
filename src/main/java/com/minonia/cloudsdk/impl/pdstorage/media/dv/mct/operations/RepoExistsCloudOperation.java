/*
 * Checks whether a repository with a given name exists for the access owner. executeOperation
 * fetches the owner's repository list and processOperationResult looks in it for the name in
 * params[0].
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

import java.net.HttpURLConnection;

public class RepoExistsCloudOperation extends DvOperation<String, Repositories, Boolean> {

    public RepoExistsCloudOperation(Log log, DvConfiguration dvConfiguration, CloudAuthHelper dvCloudAuth,
                                    DvApi restApi, IAccessInfo accessInfo) {
        super(log, dvConfiguration, dvCloudAuth, restApi, accessInfo);
    }

    @Override
    protected Repositories executeOperation(String... params) {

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
        // After a swallowed error, an empty Repositories whose list is null is returned, and
        // processOperationResult treats that as no match.
        if (result == null) {
            result = new Repositories();
        }
        return result;
    }

    @Override
    protected Boolean processOperationResult(Repositories repositories, String... params) {

        boolean response = false;
        // Only the first parameter is read. A null name or a null list gives false, and the first
        // exact, case-sensitive name match gives true.
        String repoName = params[0];
        if (repoName != null && repositories.repository != null) {
            for (Repository r : repositories.repository) {
                if (repoName.equals(r.name)) {
                    response = true;
                    break;
                }
            }
        }
        return response;
    }
}
