package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Constants shared by the ATP authentication classes.
 */
public final class AuthenticationConstants {

    /** Log tag of the authentication operations. */
    public static final String TAG_CLOUD_SDK = "CloudSDK";

    private AuthenticationConstants() {
    }
}
