package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.AuthenticationCallback;
import com.minonia.mct.sdk.transfer.dv.AuthenticationInfo;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

/**
 * Helper class which keeps track of and retrieves the auth token
 */
public class CloudAuthHelper {
    private AuthenticationCallback callback;
    private TransferStatus status;
    private AuthenticationInfo authInfo;
    private final DvConfiguration configuration;

    /**
     * The credentials come from the configuration's authentication callback and are stored back
     * into it, where the requests read them.
     */
    public CloudAuthHelper(Log log, DvConfiguration configuration) {
        this.configuration = configuration;
        this.callback = configuration.getAuthenticationCallback();
        this.status = new TransferStatus(log);
    }

    /**
     * Fetches the token from the authentication callback.
     *
     * @param refresh true if a refreshed token is wanted
     */
    final AuthenticationInfo fetchToken(boolean refresh) throws RemoteStorageManager.RemoteStorageManagerException {
        // The status is marked unauthenticated before the callback is asked, so it stays that way
        // when the callback returns null and this method throws.
        status.setAuthenticated(false);

        authInfo = callback.getToken(refresh);
        if (authInfo != null) {
            configuration.setAuthenticationInfo(authInfo);
            return authInfo;
        }
        throw new RemoteStorageManager.RemoteStorageManagerException("AuthenticationCallback.getToken(" + refresh + ") returned an empty token");
    }

    public final void refreshToken() {
        status.setAuthenticated(true);
    }
}
