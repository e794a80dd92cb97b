package com.minonia.mct.sdk.transfer.dv.operations;

/**
 * The cloud refused the request's credentials (401 or 403); the transfer fetches a new token and
 * tries once more.
 */
public class AuthenticationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
