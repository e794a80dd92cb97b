/*
 * Ends the current ATP session on a background thread. When authentication info is present, it
 * runs the environment check and asks the helper to log out with the user id, the refresh token
 * and an access token. On success it clears the stored login status, the manager's session fields
 * and the configuration, then calls onLogout and the callback. Without authentication info, it
 * treats the account as already logged out.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;

/**
 * A logout asynctask
 */
class LogoutOperation extends ATPAuthenticationManagerOperation {

    final ATPAuthenticationManager authenticationManager;
    final IAuthenticationCallback authenticationCallback;

    LogoutOperation(ATPAuthenticationManager manager, IAuthenticationCallback authenticationCallback) {
        this.authenticationManager = manager;
        this.authenticationCallback = authenticationCallback;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The manager's authentication info decides the path; a null value means there is no
        // session to end remotely.
        if (authenticationManager.mAuthenticationInfo != null) {
            try {
                if (authenticationManager.miCloudSDKShareObject != null) {
                    CloudSDKException cloudSDKException = authenticationManager.miCloudSDKShareObject.checkEnvironment
                            ();
                    if (cloudSDKException != null) {
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(new AuthenticationException(cloudSDKException));
                            return null;
                        } else {
                            throw new AuthenticationException(cloudSDKException);
                        }
                    }
                }
                // The access token comes from getAccessInfo("1"), whose result is dereferenced
                // directly, so it must be non-null for this session.
                if (authenticationManager.mAtpHelper.doLogout(authenticationManager.mAuthenticationInfo.getUserid(),
                        authenticationManager.mAuthenticationInfo.getRefreshToken(),
                        authenticationManager.mAuthenticationInfo.getAccessInfo
                                ("1").getAccessToken())) {
                    // State is cleared before onLogout and the callback, so both run against a
                    // logged-out manager.
                    authenticationManager.mAuthenticationStorage.saveLoginStatus(false);
                    authenticationManager.mAuthenticationInfo = null;
                    authenticationManager.mLogin = null;
                    authenticationManager.mCloudSDKConfigurationManager.clearConfig();
                    authenticationManager.onLogout();
                    if (authenticationCallback != null) {
                        // mAuthenticationInfo was just set to null, so the callback's onSuccess
                        // always receives null here.
                        authenticationCallback.onSuccess(authenticationManager.mAuthenticationInfo);
                    }
                } else {
                    // When doLogout returns false, the session fields and configuration are kept
                    // and OPERATION_FAILED is reported.
                    if (authenticationCallback != null) {
                        authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
                    }
                }
            } catch (AtpExceptions$AtpLogoutFailedException e) {
                authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
                }
            } catch (CloudSDKException e) {
                authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
                }
            }
        } else {
            // Logging out twice is not an error: onLogout still runs and the callback gets
            // onSuccess with null, but the stored login status and the configuration are not
            // touched.
            authenticationManager.mLog.w(AuthenticationConstants.TAG_CLOUD_SDK, "Account is already logged out");
            authenticationManager.onLogout();
            if (authenticationCallback != null) {
                authenticationCallback.onSuccess(authenticationManager.mAuthenticationInfo);
            }
        }
        return null;
    }
}
