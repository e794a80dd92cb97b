package com.minonia.auth;

/**
 * Told the outcome of each token fetch of an {@link AuthenticationManager}.
 */
public interface AuthenticationListener {

    /** A token was obtained. */
    void onAuthenticated();

    /**
     * No token could be obtained.
     *
     * @param wrongPassword true when the failure means the credentials were refused
     */
    void onAuthenticationFailed(boolean wrongPassword);
}
