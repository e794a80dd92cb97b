/*
 * Changes the signed-in user's password on a background thread and reports the result to an
 * optional callback. It rejects an empty keyValue or new password, stops on a failed environment
 * check, and requires an existing session in the manager. On success the manager's authentication
 * info is rebuilt from storage, with the stored email as its third value, and addRepositories is
 * called. Unlike AuthenticateOperation, it never calls onAuthenticationSuccess or
 * onAuthenticationError.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

class ChangePasswordOperation extends ATPAuthenticationManagerOperation {

    final ATPAuthenticationManager authenticationManager;
    /**
     * Passed to doChangePassword after the new password; an empty value is rejected before any
     * network call.
     */
    final String keyValue;
    final IAuthenticationCallback authenticationCallback;
    final String newPassword;
    /**
     * Passed first to doChangePassword and not validated here.
     */
    final String login;

    ChangePasswordOperation(ATPAuthenticationManager manager, String keyValue, IAuthenticationCallback
            authenticationCallback,
                            String newPassword, String login) {
        this.authenticationManager = manager;
        this.keyValue = keyValue;
        this.authenticationCallback = authenticationCallback;
        this.newPassword = newPassword;
        this.login = login;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // keyValue is checked first, then newPassword; each empty value is reported with
            // INVALID_PARAMETER, or thrown when there is no callback to receive it.
            if (TextUtils.isEmpty(keyValue)) {
                if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                } else {
                    throw new AuthenticationException(INVALID_PARAMETER);
                }
            } else if (TextUtils.isEmpty(newPassword)) {
                if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                } else {
                    throw new AuthenticationException(INVALID_PARAMETER);
                }
            } else {
                // With no share object, the environment check is skipped and the run goes on.
                if (authenticationManager.miCloudSDKShareObject != null) {
                    CloudSDKException cloudSDKException = authenticationManager.miCloudSDKShareObject
                            .checkEnvironment();
                    if (cloudSDKException != null) {
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(new AuthenticationException(cloudSDKException));
                        } else {
                            throw new AuthenticationException(cloudSDKException);
                        }
                        // Ends the run, so no password change is attempted in a failing
                        // environment.
                        return null;
                    }
                }
                // Without authentication info the change is refused with OPERATION_UNAUTHORIZED;
                // with a null callback this case is silent.
                if (authenticationManager.mAuthenticationInfo != null) {
                    boolean isPasswordChanged = authenticationManager.mAtpHelper
                            .doChangePassword(login,
                                    newPassword, keyValue, authenticationManager.mCloudSDKConfigurationManager
                                            .getApiConfigManager().getOpco());
                    // A false result keeps the old authentication info and is reported as
                    // INVALID_PARAMETER.
                    if (isPasswordChanged) {
                        // The third value comes from storage's getEmail, whereas the sign-in
                        // operations pass a login or a username.
                        authenticationManager.mAuthenticationInfo = new
                                AuthenticationInfoImpl(authenticationManager.mAuthenticationStorage.getDvUserUid(),
                                authenticationManager.mAuthenticationStorage.getContextToken(),
                                authenticationManager.mAuthenticationStorage.getEmail());
                        authenticationManager.addRepositories();
                        if (authenticationCallback != null) {
                            authenticationCallback.onSuccess(authenticationManager.mAuthenticationInfo);
                        }
                    } else {
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                        }
                    }
                } else if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(OPERATION_UNAUTHORIZED));
                }
            }
        } catch (AtpExceptions$AtpLoginFailedException e) {
            // After logging, the catches map an ATP login failure and any other CloudSDKException
            // to OPERATION_FAILED, and an unauthorized login to OPERATION_UNAUTHORIZED.
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        } catch (AtpExceptions$AtpLoginUnauthorizedException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_UNAUTHORIZED));
            }
        } catch (CloudSDKException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        }
        return null;
    }
}
