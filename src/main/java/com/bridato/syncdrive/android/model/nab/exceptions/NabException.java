package com.bridato.syncdrive.android.model.nab.exceptions;

/**
 * A failed call to the contacts backup (NAB) service, with its result code (see
 * com.minonia.syncdrive.android.nab.api.OperationResult).
 */
public class NabException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public NabException(int errorCode) {
        super("NAB error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
