package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.AuthenticationCallback;
import com.minonia.mct.sdk.transfer.dv.AuthenticationInfo;

/**
 * Helper class which keeps track of and retrieves the auth token
 */
public class CloudAuthHelper {
    private AuthenticationCallback callback;
    private TransferStatus status;
    private AuthenticationInfo authInfo;

    /**
     * Fetches the token from the authentication callback.
     *
     * @param refresh true if a refreshed token is wanted; the callback is asked in either case
     */
    final AuthenticationInfo fetchToken(boolean refresh) throws RemoteStorageManager.RemoteStorageManagerException {
        // The status is marked unauthenticated before the callback is asked, so it stays that way
        // when the callback returns null and this method throws.
        status.setAuthenticated(false);

        authInfo = callback.getToken();
        if (authInfo != null) {
            return authInfo;
        }
        throw new RemoteStorageManager.RemoteStorageManagerException("AuthenticationCallback.getToken(false) returned an empty token");
    }

    public final void refreshToken() {
        status.setAuthenticated(true);
    }
}
