/*
 * Creates an ATP account, then signs in with the same username and password on a background
 * thread; both helper calls use the configured opco. When sign-in leaves a short-lived token in
 * storage, the manager keeps the provisioning info, builds new authentication info with the
 * username as login, and calls addRepositories. Errors thrown along the way are logged and mapped
 * to codes for the optional callback. The manager's onAuthenticationSuccess and
 * onAuthenticationError are not called here.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IAuthenticationCallback;
import com.minonia.cloudsdk.api.authentication.ProvisioningInfo;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;

class ProvisionAndLoginOperation extends ATPAuthenticationManagerOperation {

    final ATPAuthenticationManager authenticationManager;
    final ProvisioningInfo account;
    final IAuthenticationCallback authenticationCallback;

    ProvisionAndLoginOperation(ATPAuthenticationManager manager, ProvisioningInfo account,
                               IAuthenticationCallback authenticationCallback) {
        this.authenticationManager = manager;
        this.account = account;
        this.authenticationCallback = authenticationCallback;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {

            // Runs only when checkParameters accepts the input and an ATP address is configured.
            // Accepted input without an ATP address is reported to the callback as a failure.
            boolean validParameters = authenticationManager.checkParameters(account, authenticationCallback);
            if (validParameters
                    && !TextUtils.isEmpty(authenticationManager.mCloudSDKConfigurationManager
                    .getApiConfigManager().getAtpAddr(true))) {

                // Nothing from doProvision is inspected; only an exception from it stops the run
                // before sign-in.
                authenticationManager.mAtpHelper.doProvision(account.getUsername(), account.getAccountPassword(),
                        authenticationManager.mCloudSDKConfigurationManager.getApiConfigManager().getOpco());
                // Thread.interrupted also clears the interrupt flag. An interrupt that arrives
                // during provisioning, for example from cancel(true) on this task, skips sign-in,
                // and the run then reports INVALID_PARAMETER.
                boolean signInRun = !Thread.interrupted();
                if (signInRun) {
                    authenticationManager.mAtpHelper.doAuth(account.getUsername(), account.getAccountPassword(),
                            authenticationManager.mCloudSDKConfigurationManager.getApiConfigManager().getOpco());
                }
                // Success requires that sign-in ran and is judged by a non-empty short-lived token
                // in storage, not by a return value from doAuth.
                if (signInRun && !TextUtils.isEmpty(authenticationManager.mAuthenticationStorage.getShortLivedToken())) {
                    // Stored only on success, so a failed attempt leaves the previous provisioning
                    // info in place.
                    authenticationManager.mProvisioningInfo = account;
                    authenticationManager.mAuthenticationInfo = new
                            AuthenticationInfoImpl(authenticationManager.mAuthenticationStorage.getDvUserUid(),
                            authenticationManager.mAuthenticationStorage.getContextToken(), account.getUsername());
                    authenticationManager.addRepositories();
                    if (authenticationCallback != null) {
                        authenticationCallback.onSuccess(this.authenticationManager.mAuthenticationInfo);
                    }
                } else {
                    if (authenticationCallback != null) {
                        // Covers both a skipped sign-in and a sign-in that left no token.
                        authenticationCallback.onError(new AuthenticationException(INVALID_PARAMETER));
                    }
                }
            } else if (validParameters && authenticationCallback != null) {
                // Input rejected by checkParameters fails both conditions, so this method sends no
                // callback of its own for it.
                authenticationCallback.onError(new AuthenticationException(OPERATION_FAILED));
            }
        } catch (AtpExceptions$AtpLoginFailedException e) {
            // Login failures and any other CloudSDKException map to OPERATION_FAILED; an
            // unauthorized login maps to OPERATION_UNAUTHORIZED.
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
