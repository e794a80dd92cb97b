/*
 * Refreshes the access token on a background thread by handing the callback to the manager's
 * myRefreshAccessToken, after an optional environment check. An AuthenticationException from
 * either step is logged and passed to the callback unchanged.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IRefreshTokenCallback;

class RefreshTokenOperation extends ATPAuthenticationManagerOperation {
    final ATPAuthenticationManager authenticationManager;
    final IRefreshTokenCallback refreshTokenCallback;

    RefreshTokenOperation(ATPAuthenticationManager manager, IRefreshTokenCallback refreshTokenCallback) {
        this.authenticationManager = manager;
        this.refreshTokenCallback = refreshTokenCallback;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            if (this.authenticationManager.miCloudSDKShareObject != null) {
                CloudSDKException cloudSDKException = this.authenticationManager.miCloudSDKShareObject.checkEnvironment();
                if (cloudSDKException != null) {
                    if (refreshTokenCallback != null) {
                        refreshTokenCallback.onError(new AuthenticationException(cloudSDKException));
                        return null;
                    } else {
                        // This throw is caught just below, so with no callback an environment
                        // failure ends up only in the log.
                        throw new AuthenticationException(cloudSDKException);
                    }
                }
            }
            // The first argument is null; the outcome reaches the caller through the callback
            // passed here, not through this task.
            this.authenticationManager.myRefreshAccessToken(null, refreshTokenCallback);
        } catch (AuthenticationException e) {
            this.authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (refreshTokenCallback != null) {
                refreshTokenCallback.onError(e);
            }
        }
        return null;
    }
}
