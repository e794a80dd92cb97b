package com.minonia.cloudsdk.api.authentication;

/**
 * What the login name given to authenticate or forgotPassword is: a login typed by the user, or
 * an LCID with its refresh token taken from a previous session.
 */
public enum EAuthenticationKey {
    LOGIN,
    LCID,
}
