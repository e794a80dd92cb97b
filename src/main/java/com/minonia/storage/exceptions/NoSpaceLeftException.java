package com.minonia.storage.exceptions;

/**
 * Thrown when a folder or file can't be created because the storage is full or not writable.
 */
public class NoSpaceLeftException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSpaceLeftException(String message) {
        super(message);
    }
}
