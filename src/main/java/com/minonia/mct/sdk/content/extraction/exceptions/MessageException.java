package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * Failure while reading or writing messages (SMS, MMS, call logs) in a message store or in the
 * message state store.
 */
public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
