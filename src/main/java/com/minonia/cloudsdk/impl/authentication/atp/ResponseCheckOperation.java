/*
 * Checks a response string on a background thread: an empty one is reported as INVALID_PARAMETER,
 * and a non-empty one leads only to the optional environment check. When both checks pass, no
 * callback method is invoked and the response is not used further.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;

class ResponseCheckOperation extends ATPAuthenticationManagerOperation {

    final ATPAuthenticationManager authenticationManager;
    final String response;
    final IAuthenticationCallback authenticationCallback;

    ResponseCheckOperation(ATPAuthenticationManager mgr,
                           String response, IAuthenticationCallback callback) {
        this.authenticationManager = mgr;
        this.response = response;
        this.authenticationCallback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Null and empty strings are both rejected, since TextUtils.isEmpty treats them alike.
            if (TextUtils.isEmpty(response)) {
                if (authenticationCallback != null) {
                    authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                } else {
                    throw new AuthenticationException(INVALID_PARAMETER);
                }
            } else if (authenticationManager.miCloudSDKShareObject != null) {
                CloudSDKException cloudSDKException = authenticationManager.miCloudSDKShareObject.checkEnvironment();
                // Unlike the other operations, no return is needed after reporting, because
                // nothing follows this check.
                if (cloudSDKException != null) {
                    if (authenticationCallback != null) {
                        authenticationCallback.onError(new AuthenticationException(cloudSDKException));
                    } else {
                        throw new AuthenticationException(cloudSDKException);
                    }
                }
            }
        } catch (CloudSDKException e) {
            // Any CloudSDKException caught here is logged and reported as OPERATION_FAILED,
            // discarding its original code.
            authenticationManager.mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
            if (authenticationCallback != null) {
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        }
        return null;
    }
}
