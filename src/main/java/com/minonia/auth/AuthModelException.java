package com.minonia.auth;

/**
 * Unchecked failure of authentication, carrying an error code and the exception that caused it.
 */
public class AuthModelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Exception exception;

    public AuthModelException(String code, String message, Exception exception) {
        super(message, exception);
        this.code = code;
        this.exception = exception;
    }

    public String getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
