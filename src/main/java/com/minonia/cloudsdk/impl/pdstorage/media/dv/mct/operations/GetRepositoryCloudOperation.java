/*
 * Fetches a repository given exactly two parameters, a user id and a repository id, read through
 * toString. It returns null without a request when the count differs or either id is empty, and
 * processOperationResult passes the result through unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class GetRepositoryCloudOperation extends DvOperation<Object, Repository, Repository> {
    public GetRepositoryCloudOperation(final Log log,
                                       final DvConfiguration conf,
                                       final CloudAuthHelper authHelper,
                                       final DvApi restApi,
                                       final IAccessInfo ai) {
        super(log, conf, authHelper, restApi, ai);

    }

    @Override
    protected Repository executeOperation(final Object... params) {
        Repository result = null;
        // A null array or any count other than 2 returns null without a request.
        if (params != null && params.length == 2) {
            // toString on a null element throws NullPointerException, so both elements must be
            // non-null.
            String userId = params[0].toString();
            String repoId = params[1].toString();

            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(repoId)) {
                result = this.mRestApi.repositoryGet(userId, repoId);
            } else {
                // The message names the first missing id, so userId is named when both ids are
                // empty.
                StringBuilder sb = new StringBuilder();
                sb.append("GetRepositoryCloudOperation: no ");
                if (TextUtils.isEmpty(userId)) {
                    sb.append("userId");
                } else {
                    sb.append("repoId");
                }

                sb.append(" provided.");
            }
        }

        return result;
    }

    @Override
    protected Repository processOperationResult(final Repository operationResult, final Object... params) {
        return operationResult;
    }

}
