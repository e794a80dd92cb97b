/*
 * Builds AuthenticationInfo from the CloudSDK singleton's access info for repository "1". It
 * returns null when the SDK, its authentication manager, that access info or a token is missing.
 * With refresh set, it asks the SDK for a new token and blocks the calling thread up to
 * REFRESH_TIMEOUT seconds until the refresh callback fires. The current token is kept if the
 * refresh fails, times out or is interrupted.
 */
package com.minonia.mct.sdk.transfer.dv;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes the cloud credentials from the signed-in CloudSDK account: its own repository ("1"), the
 * repository owner as user id, and the repository's access token, refreshed on demand.
 */
class CloudSdkAuthenticationCallback implements AuthenticationCallback {

    /** The user's own default repository. */
    private static final String DEFAULT_REPOSITORY_ID = "1";

    /** Longest wait for a token refresh, in seconds. */
    private static final long REFRESH_TIMEOUT = 60L;

    @Override
    public AuthenticationInfo getToken(boolean refresh) {
        CloudSDK sdk = CloudSDK.getInstance();
        if (sdk == null) {
            return null;
        }
        IAuthenticationManager authManager = sdk.getAuthenticationManager();
        IAuthenticationInfo authInfo = authManager == null ? null : authManager.getAuthenticationInfo();
        IAccessInfo accessInfo = authInfo == null ? null : authInfo.getAccessInfo(DEFAULT_REPOSITORY_ID);
        if (accessInfo == null) {
            return null;
        }

        String token = accessInfo.getAccessToken();
        if (refresh) {
            // The one-slot array lets the anonymous callback hand back the new token, and the
            // latch lets this thread wait for it.
            final String[] refreshed = {null};
            final CountDownLatch done = new CountDownLatch(1);
            accessInfo.refreshAccessToken(new IAuthenticationManager.IRefreshTokenCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    refreshed[0] = accessToken;
                    done.countDown();
                }

                @Override
                public void onError(AuthenticationException authenticationException) {
                    done.countDown();
                }
            });
            try {
                // The await result is ignored. If no answer comes within 60 seconds, refreshed[0]
                // is still null and the current token is used. A later success may still write
                // refreshed[0], but it has no effect here.
                done.await(REFRESH_TIMEOUT, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can see it; the method then goes on with
                // the token it already has.
                Thread.currentThread().interrupt();
            }
            if (refreshed[0] != null) {
                token = refreshed[0];
            }
        }
        if (token == null) {
            return null;
        }

        // AccessInfoImpl exposes the repository name on its own; other implementations fall back
        // to the access info's name.
        String repository = accessInfo instanceof AccessInfoImpl
                ? ((AccessInfoImpl) accessInfo).getRepositoryName() : accessInfo.getName();
        return new AuthenticationInfo(accessInfo.getOwner(), repository, token);
    }
}
