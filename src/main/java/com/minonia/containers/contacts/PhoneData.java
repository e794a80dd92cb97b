package com.minonia.containers.contacts;

/**
 * One phone number of a contact, with its type label (such as "mobile" or "work").
 */
public class PhoneData {

    private final String number;
    private final String type;

    public PhoneData(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
