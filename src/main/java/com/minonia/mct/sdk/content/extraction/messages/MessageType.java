package com.minonia.mct.sdk.content.extraction.messages;

/**
 * The kinds of messages the message stores handle.
 */
public enum MessageType {
    CALL,
    SMS,
    MMS
}
