package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Base of the failures an ATP request can end with (sign-in, provisioning, password and logout
 * requests).
 */
public class AtpExceptions$AtpLoginException extends Exception {

    private static final long serialVersionUID = 3279458871263340155L;

    public AtpExceptions$AtpLoginException() {
        super();
    }

    public AtpExceptions$AtpLoginException(String message) {
        super(message);
    }
}
