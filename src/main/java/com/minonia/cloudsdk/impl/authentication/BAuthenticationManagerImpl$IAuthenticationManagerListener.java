package com.minonia.cloudsdk.impl.authentication;

/**
 * IAuthenticationManagerListener manages the event when the authentication state change
 */
public interface BAuthenticationManagerImpl$IAuthenticationManagerListener
{

    /**
     * Notifies when an authentication fails
     */
    void onAuthenticationError();

    /**
     * Notifies when an authentication success
     */
    void onAuthenticationSuccess();

    /**
     * Notifies when the user logouts
     */
    void onLogout();
}
