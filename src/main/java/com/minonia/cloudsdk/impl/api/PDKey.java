/*
 * Abstract key that carries an id and an optional content token, and leaves the item type to
 * subclasses.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class PDKey implements IPDKey, Serializable {

    private static final long serialVersionUID = 0L;
    private String mId;
    private String mContentToken;

    /**
     * Only the id goes into this stream form, written with writeUTF, and the content token is not
     * part of it.
     */
    protected void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(mId);
    }

    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mId = in.readUTF();
    }

    @Override
    public String toString() {
        // Prints the bare id, or the text null when no id is set.
        return String.format("%s", mId); //$NON-NLS-1$
    }

    protected PDKey(final String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public abstract EPDItemType getType();

    @Override
    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(String token) {
        mContentToken = token;
    }
}
