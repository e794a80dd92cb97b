package com.minonia.containers.contacts;

/**
 * One email address of a contact, with its type label (such as "home" or "work").
 */
public class EmailData {

    private final String address;
    private final String type;

    public EmailData(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
