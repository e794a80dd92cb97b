package com.minonia.auth;

import com.minonia.auth.sng.SnsAuthToken;

/**
 * Hands out the authentication token of the signed-in user, refreshing it when needed and falling
 * back to the login UI when no token can be had.
 */
public interface AuthenticationManager {

    /** Fetches a token without forcing a refresh; the login UI may be shown. Null when none was had. */
    SnsAuthToken getAuthToken();

    /**
     * Fetches a token.
     *
     * @param force refresh even when a usable token is stored
     * @param silent whether the fetch runs without the user asking for it
     * @param allowCancel whether a login UI shown by this fetch may be cancelled
     * @return the token, or null when none was had
     */
    SnsAuthToken getAuthToken(boolean force, boolean silent, boolean allowCancel);

    /** Fetches a token when the stored token, user id or session key is missing; true if a fetch was made. */
    boolean renewTokenIfNeeded();

    /** The current access token, empty when there is none. */
    String getAccessToken();

    /** The id of the signed-in user's device/account as stored. */
    String getDeviceId();

    /** Cancels a fetch that is running. */
    void cancel();

    /** Discards the current token, fetches a new one and returns the token then stored. */
    String renewAuthenticationToken();
}
