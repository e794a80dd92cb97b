/*
 * Key for a member item that adds nothing to PDKey beyond reporting the MEMBER item type; its
 * serialization hooks simply defer to PDKey.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Member item key implementation
 */
public class PDMemberKey extends PDKey implements IPDMemberKey, Serializable {

    private static final long serialVersionUID = 0;


    @Override
    protected void writeObject(final ObjectOutputStream pOS) throws IOException {
        super.writeObject(pOS);
    }

    @Override
    protected void readObject(final ObjectInputStream pIS) throws IOException, ClassNotFoundException {
        super.readObject(pIS);
    }

    /**
     * Protected, so only subclasses or classes in this package can create member keys.
     */
    protected PDMemberKey(String pId) {
        super(pId);
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.MEMBER;
    }
}
