package com.minonia.cloudsdk.impl.authentication;

/**
 * Authentication Listener Registration
 *
 * This interface manages event registration
 */
public interface IAuthenticationListenerRegistration
{

    /**
     * Registers an authentication listener
     *
     * @param listener
     *            the listener to add
     */
    void addListener(BAuthenticationManagerImpl$IAuthenticationManagerListener listener);

    /**
     * Removes the given authentication listener
     *
     * @param listener
     *            the listener to remove
     */
    void removeListener(BAuthenticationManagerImpl$IAuthenticationManagerListener listener);
}
