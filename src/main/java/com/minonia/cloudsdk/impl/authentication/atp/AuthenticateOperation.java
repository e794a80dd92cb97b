/*
 * Signs a user in against ATP on a background thread and reports the outcome to an optional
 * callback. The LCID key takes its own path: it needs a configured ATP address and a non-empty
 * password, clears the manager's current authentication info first, and signs in without the opco.
 * Other keys go through the manager's checkParameters, sign in with the opco, record the login and
 * notify the manager through onAuthenticationSuccess or onAuthenticationError. On both paths
 * success is judged by a non-empty short-lived token in the manager's storage, after which a new
 * AuthenticationInfoImpl is built and the manager's addRepositories is called.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

class AuthenticateOperation extends ATPAuthenticationManagerOperation {

    /**
     * Manager whose helper, storage, configuration and session fields the background run reads and
     * writes.
     */
    final ATPAuthenticationManager authenticationManager;
    /**
     * Selects between the LCID path and the general path in doInBackground.
     */
    final EAuthenticationKey authenticationKey;

    /**
     * On the LCID path an empty value is rejected with INVALID_PARAMETER before any network call.
     */
    final String password;
    final String keyValue;

    /**
     * May be null; every report is guarded, so a null callback leaves the run silent apart from
     * logging.
     */
    final IAuthenticationCallback authenticationCallback;

    AuthenticateOperation(ATPAuthenticationManager manager, EAuthenticationKey authenticationKey,
                          String password, String keyValue,
                          IAuthenticationCallback authenticationCallback) {

        this.authenticationManager = manager;
        this.authenticationKey = authenticationKey;
        this.password = password;
        this.keyValue = keyValue;
        this.authenticationCallback = authenticationCallback;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Outside the catch blocks, the LCID path never calls checkParameters,
            // onAuthenticationSuccess or onAuthenticationError, unlike the general path below.
            if (authenticationKey == EAuthenticationKey.LCID) {
                if (!TextUtils.isEmpty(authenticationManager.mCloudSDKConfigurationManager
                        .getApiConfigManager().getAtpAddr(true))) {

                    // This is cleared before the password check, so an LCID attempt that fails on
                    // an empty password or a missing token leaves the manager with no
                    // authentication info.
                    authenticationManager.mAuthenticationInfo = null;
                    if (!TextUtils.isEmpty(password)) {
                        authenticationManager.mAtpHelper.doAuth(keyValue, password);
                        // doAuth's outcome is read back from storage: a non-empty short-lived
                        // token means the sign-in succeeded.
                        if (!TextUtils.isEmpty(authenticationManager.mAuthenticationStorage.getShortLivedToken())) {
                            authenticationManager.mLog.d(AuthenticationConstants.TAG_CLOUD_SDK,
                                    "login, EAuthenticationKey.LCID " +
                                            " setDvUserUid " + authenticationManager.mAuthenticationStorage.getDvUserUid()
                                            + " keyValue " + keyValue);
                            // mLogin is not updated on this path, so the new info carries whatever
                            // login the manager already held.
                            authenticationManager.mAuthenticationInfo = new
                                    AuthenticationInfoImpl(authenticationManager.mAuthenticationStorage.getDvUserUid(),
                                    authenticationManager.mAuthenticationStorage.getContextToken(),
                                    authenticationManager.mLogin);
                            authenticationManager.addRepositories();
                            if (authenticationCallback != null) {
                                authenticationManager.mLog.d(AuthenticationConstants.TAG_CLOUD_SDK,
                                        "mAuthenticationInfo == " + authenticationManager.mAuthenticationInfo);
                                authenticationCallback.onSuccess(authenticationManager.mAuthenticationInfo);
                            }
                        } else {
                            if (authenticationCallback != null) {
                                authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                            }
                        }
                    } else {
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                        }
                    }
                } else {
                    if (authenticationCallback != null) {
                        authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                    }
                    authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, "Invalid atp address.");
                }
            } else if (authenticationManager.checkParameters(keyValue,
                    authenticationCallback)) {

                // This is reached only when checkParameters accepts keyValue and the callback;
                // when it rejects them, nothing more is done here. Unlike the LCID path,
                // mAuthenticationInfo is left as it was until a sign-in succeeds.
                if (!TextUtils.isEmpty(authenticationManager.mCloudSDKConfigurationManager
                        .getApiConfigManager().getAtpAddr(true))) {

                    authenticationManager.mAtpHelper.doAuth(keyValue, password,
                            authenticationManager.mCloudSDKConfigurationManager.getApiConfigManager().getOpco());

                    if (!TextUtils.isEmpty(authenticationManager.mAuthenticationStorage.getShortLivedToken())) {
                        // mLogin is set before the info is built, so the new
                        // AuthenticationInfoImpl carries this keyValue as its login.
                        authenticationManager.mLogin = keyValue;
                        authenticationManager.mAuthenticationInfo = new
                                AuthenticationInfoImpl(authenticationManager.mAuthenticationStorage.getDvUserUid(),
                                authenticationManager.mAuthenticationStorage.getContextToken(),
                                authenticationManager.mLogin);
                        authenticationManager.addRepositories();
                        // onAuthenticationSuccess runs before the callback's onSuccess, so
                        // whatever it does happens before the caller is notified.
                        authenticationManager.onAuthenticationSuccess();
                        if (authenticationCallback != null) {
                            authenticationCallback.onSuccess(authenticationManager.mAuthenticationInfo);
                        }
                    } else {
                        // A missing token after doAuth is reported as INVALID_PARAMETER, the same
                        // code used for bad input.
                        authenticationManager.onAuthenticationError();
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                        }
                    }
                } else {
                    authenticationManager.onAuthenticationError();
                    if (authenticationCallback != null) {
                        authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                    }
                    authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, "Invalid atp address.");
                }
            }
        } catch (AtpExceptions$AtpLoginFailedException e) {
            // Each catch logs the error, calls onAuthenticationError (also for the LCID path) and
            // maps it: a login failure or any other CloudSDKException becomes OPERATION_FAILED,
            // and an unauthorized login becomes OPERATION_UNAUTHORIZED.
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            authenticationManager.onAuthenticationError();
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        } catch (AtpExceptions$AtpLoginUnauthorizedException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            authenticationManager.onAuthenticationError();
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_UNAUTHORIZED));
            }
        } catch (AuthenticationException e) {
            // An AuthenticationException is handed to the callback as it is, keeping its own error
            // code instead of being remapped.
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            authenticationManager.onAuthenticationError();
            if (authenticationCallback != null) {
                authenticationCallback.onError(e);
            }
        } catch (CloudSDKException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            authenticationManager.onAuthenticationError();
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        }
        // The method always returns null; results reach the caller only through the callback.
        return null;
    }
}
