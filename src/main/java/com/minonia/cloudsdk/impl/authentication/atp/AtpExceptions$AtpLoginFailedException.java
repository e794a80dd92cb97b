package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * A sign-in, provisioning or password change request did not succeed, for a reason other than the
 * server refusing the credentials.
 */
public class AtpExceptions$AtpLoginFailedException extends AtpExceptions$AtpLoginException {

    private static final long serialVersionUID = -4712860360911962614L;

    public AtpExceptions$AtpLoginFailedException() {
        super("ATP login failed");
    }
}
