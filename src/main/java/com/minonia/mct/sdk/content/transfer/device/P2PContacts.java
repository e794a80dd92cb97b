/*
 * Holds the contacts received from the peer as an array that is never null; a null argument
 * becomes an empty array.
 */
package com.minonia.mct.sdk.content.transfer.device;

import com.minonia.p2p.containers.Contact;

/**
 * The contacts received from the peer phone.
 */
public class P2PContacts {

    private final Contact[] contacts;

    public P2PContacts(Contact[] contacts) {
        this.contacts = contacts != null ? contacts : new Contact[0];
    }

    public final Contact[] getContacts() {
        return contacts;
    }
}
