/*
 * Supplies authentication info to cloud operations and caches it in mAuthInfo. getAuthInfo either
 * reads the info from the SDK's authentication manager or asks for a forced token refresh, whose
 * TokenRefreshCallback writes the field. It fails with OPERATION_FAILED when the field is still
 * null afterwards.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.rest;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.util.Log;

import lombok.SneakyThrows;

/**
 * Authentication helper class extracting the authentication flow into reusable code.
 */
public class CloudAuthHelper {

    private static final String TAG = "CloudAuthHelper";

    final Log mLog;

    /**
     * Package-private so TokenRefreshCallback can set it; getCachedAuthInfo also returns it.
     */
    IAuthenticationInfo mAuthInfo;

    public CloudAuthHelper(Log log) {
        mLog = log;
    }

    /**
     * Get Authentication info of current sync account
     */
    @SneakyThrows
    public IAuthenticationInfo getAuthInfo(String id, boolean forceToRefresh) {
        IAuthenticationManager authManager = CloudSDK.getInstance().getAuthenticationManager();
        try {
            if (forceToRefresh) {
                ((IAuthenticationManagerEx)authManager).refreshAccessTokenEx(id, true, new TokenRefreshCallback(
                        CloudAuthHelper.this, authManager));

            } else {
                mAuthInfo = authManager.getAuthenticationInfo();
            }
        } catch (AuthenticationException e) {
            // The exception is only logged; the null check below decides whether the call fails.
            mLog.e(TAG, "exception in refreshAccessTokenEx e=%s", e);
        }

        // On the refresh path this sees whatever the callback has stored by now, or the value left
        // by an earlier call.
        if (mAuthInfo == null) {
            throw new PDStorageManagerException(ErrorCode.OPERATION_FAILED);
        }

        mLog.d(TAG, "getAuthInfo :: Auth token available = %s",
                ((IAuthenticationManagerEx)authManager).getAccessToken(id) != null);
        return mAuthInfo;
    }

    public IAuthenticationInfo getCachedAuthInfo() {
        return mAuthInfo;
    }

}
