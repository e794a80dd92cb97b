/*
 * Receives the result of a forced token refresh and stores the resulting auth info in the
 * CloudAuthHelper that started it, which getAuthInfo then checks.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.rest;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IRefreshTokenCallback;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;

class TokenRefreshCallback implements IRefreshTokenCallback {
    final CloudAuthHelper helper;
    final IAuthenticationManager authenticationManager;

    TokenRefreshCallback(CloudAuthHelper _helper, IAuthenticationManager _authenticationManager) {
        helper = _helper;
        authenticationManager = _authenticationManager;
    }

    @Override
    public void onError(AuthenticationException e) {
        // An unauthorized refresh is reported to the ATP manager and clears the cached info, so
        // getAuthInfo fails with OPERATION_FAILED; other errors keep whatever info the manager
        // still has.
        if (e.getCode() == ErrorCode.OPERATION_UNAUTHORIZED) {
            ((ATPAuthenticationManager)authenticationManager).onAuthError(new AuthenticationException(
                    ErrorCode.OPERATION_UNAUTHORIZED), true, true, false);
            helper.mAuthInfo = null;
        } else {
            helper.mAuthInfo = authenticationManager.getAuthenticationInfo();
        }
    }

    @Override
    public void onSuccess(String token) {
        // The token itself is ignored; the full info is read back from the manager.
        helper.mAuthInfo = authenticationManager.getAuthenticationInfo();
    }
}
