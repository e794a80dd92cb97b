package com.minonia.cloudsdk.api.authentication;

/**
 * What the old code given to updatePassword is.
 */
public enum EAuthenticationCodeKey {
    PASSWORD,
}
