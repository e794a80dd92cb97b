/*
 * Starts a password reset for keyValue on a background thread and reports to an optional password
 * callback. After a null check and an optional environment check, it asks the ATP helper, with the
 * configured opco, to make the reset request. A true result leads to onSuccess with two null
 * values; a false one leads to INVALID_PARAMETER. Errors thrown by the helper are logged and
 * mapped to error codes.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IForgotPasswordCallback;

/**
 * Requests a password reset for keyValue; the server then sends the user a way to set a new
 * password.
 */
class ForgotPasswordOperation extends ATPAuthenticationManagerOperation {

    /**
     * Used only for its helper, configuration, log and share object; no session state is changed.
     */
    final ATPAuthenticationManager authenticationManager;
    final String keyValue;
    final IForgotPasswordCallback passwordCallback;

    ForgotPasswordOperation(ATPAuthenticationManager manager, String keyValue,
                            IForgotPasswordCallback passwordCallback) {
        this.authenticationManager = manager;
        this.keyValue = keyValue;
        this.passwordCallback = passwordCallback;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Only null is rejected here; an empty string is passed on to the helper, unlike the
            // empty checks in the other operations.
            if (keyValue == null) {
                if (passwordCallback != null) {
                    passwordCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                } else {
                    throw new AuthenticationException(INVALID_PARAMETER);
                }
            } else {

                // A non-null result from checkEnvironment stops the run: it goes to the callback,
                // or is thrown when there is none.
                if (authenticationManager.miCloudSDKShareObject != null) {
                    CloudSDKException cloudSDKException = authenticationManager.miCloudSDKShareObject
                            .checkEnvironment();
                    if (cloudSDKException != null) {
                        if (passwordCallback != null) {
                            passwordCallback.onError(new AuthenticationException(cloudSDKException));
                            return null;
                        } else {
                            throw new AuthenticationException(cloudSDKException);
                        }
                    }
                }

                // The reset request needs no session: it is made from the login screen.
                if (authenticationManager.mAtpHelper.doForgotPassword(keyValue,
                        authenticationManager.mCloudSDKConfigurationManager.getApiConfigManager().getOpco())) {
                    if (passwordCallback != null) {
                        // The reset yields no data for the caller, so both onSuccess arguments are
                        // null.
                        passwordCallback.onSuccess(null, null);
                    }
                } else {
                    if (passwordCallback != null) {
                        passwordCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                    }
                }
            }
        } catch (AtpExceptions$AtpForgetPasswordFailedException e) {
            // A failed reset request and any other CloudSDKException both become OPERATION_FAILED;
            // an unauthorized response becomes OPERATION_UNAUTHORIZED.
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (passwordCallback != null) {
                passwordCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        } catch (AtpExceptions$AtpLoginUnauthorizedException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (passwordCallback != null) {
                passwordCallback.onError(new AuthenticationException(OPERATION_UNAUTHORIZED));
            }
        } catch (CloudSDKException e) {
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (passwordCallback != null) {
                passwordCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        }
        return null;
    }
}
