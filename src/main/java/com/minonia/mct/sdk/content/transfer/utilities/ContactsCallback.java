/*
 * Stores contacts delivered by a get-contacts request on the ServiceWrapper given to the
 * constructor, which is kept in the package-visible field wrapper.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.device.P2PContacts;
import com.minonia.p2p.callbacks.IGetContactsCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Contact;

/** Get contacts callback **/
class ContactsCallback implements IGetContactsCallback {
    ServiceWrapper wrapper;

    public ContactsCallback(final ServiceWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onContacts(Contact[] aContacts) {
        // Replaces any earlier contacts; onError and onTimeout leave the field as it was.
        this.wrapper.contacts = new P2PContacts(aContacts);
    }

    @Override
    public void onError(P2PException p2PException) {

    }

    @Override
    public void onTimeout() {

    }
}
