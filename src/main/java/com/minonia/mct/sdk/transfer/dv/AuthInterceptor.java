/*
 * Adds a fixed client-platform header and an Authorization header, read from the linked manager's
 * configuration, to every outgoing Retrofit request.
 */
package com.minonia.mct.sdk.transfer.dv;

import com.minonia.mct.sdk.transfer.dv.operations.CloudAuthHelper;

import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;

/**
 * Interceptor responsible for the addition of the auth token to the request.
 *
 */
class AuthInterceptor implements RequestInterceptor {
    /**
     * Must be assigned before the first request, since intercept dereferences it.
     */
    DvRemoteStorageManager manager;

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("X-Client-Platform", "HANDSET");
        DvConfiguration config = manager.configuration;
        CloudAuthHelper authHelper = manager.authHelper;
        request.addHeader(
                "Authorization",
                config.getAuthorization()
        );
    }

}
