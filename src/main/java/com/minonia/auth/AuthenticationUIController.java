package com.minonia.auth;

/**
 * Lets an {@link AuthenticationManager} bring up the login screen.
 */
public interface AuthenticationUIController {

    /**
     * Shows the login screen.
     *
     * @param cancellable whether the user may cancel it
     */
    void showLogin(boolean cancellable);

    /** Tells the user that renewing the token failed. */
    void onTokenRenewalFailed();
}
