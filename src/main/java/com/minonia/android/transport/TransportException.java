package com.minonia.android.transport;

/**
 * Failure of an HTTP exchange made through transport.http.HttpRequest: a string code in the
 * model's form (for example "err_conn" or "err_url"), a message and the error it wraps.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Exception exception;

    public TransportException(String code, String message, Exception exception) {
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
