/*
 * Adapts refresh-token results to the manager. An error is passed to onAuthError with the stored
 * last-attempt and interrupt flags and true as the third argument. A new token is saved in storage
 * together with the current user id, after which the API configuration is refetched.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IRefreshTokenCallback;

class RefreshTokenCallbackAdapter implements IRefreshTokenCallback {
    final ATPAuthenticationManager authenticationManager;
    final boolean isInterrupt;
    final boolean isLastAttempt;

    RefreshTokenCallbackAdapter(ATPAuthenticationManager manager, boolean isLastAttempt, boolean isInterrupt) {
        this.authenticationManager = manager;
        this.isLastAttempt = isLastAttempt;
        this.isInterrupt = isInterrupt;
    }

    @Override
    public void onError(AuthenticationException authenticationException) {
        this.authenticationManager.onAuthError(authenticationException, this.isLastAttempt, true, this.isInterrupt);
    }

    @Override
    public void onSuccess(String token) {
        // getAuthenticationInfo must be non-null when a token arrives, since its user id is read
        // directly.
        this.authenticationManager.mAuthenticationStorage.setDvUserUid(this.authenticationManager.getAuthenticationInfo().getUserid());
        this.authenticationManager.mAuthenticationStorage.setShortLivedToken(token);
        this.authenticationManager.mCloudSDKConfigurationManager.getApiConfigManager().refetchConfigWithRefresh();
    }
}
