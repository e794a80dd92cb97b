/*
 * Signals a failed forgotten-password request; catching the ATP login exception base type also
 * catches it.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * The forgotten password request did not succeed.
 */
public class AtpExceptions$AtpForgetPasswordFailedException extends AtpExceptions$AtpLoginException {

    private static final long serialVersionUID = -2049114930851436127L;

    public AtpExceptions$AtpForgetPasswordFailedException() {
        // The message is fixed, and no cause is attached.
        super("ATP forgot password request failed");
    }
}
