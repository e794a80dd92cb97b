package com.minonia.storage.exceptions;

/**
 * Thrown when data can't be written to the storage in use (no room, or a write error), so the
 * caller may detect the storage again and retry on the other one.
 */
public class FallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    public FallbackException(String message) {
        super(message);
    }

    public FallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
