package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * The server did not end the session.
 */
public class AtpExceptions$AtpLogoutFailedException extends AtpExceptions$AtpLoginException {

    private static final long serialVersionUID = 6218436245004914478L;

    public AtpExceptions$AtpLogoutFailedException() {
        super("ATP logout failed");
    }
}
