package com.minonia.containers.contacts;

/**
 * Which of a contact's addresses something is sent to.
 */
public enum SendDataType {
    PHONE,
    EMAIL
}
