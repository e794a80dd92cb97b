/*
 * Key for a repository item that pairs a name with the id kept by PDKey; its type is REPOSITORY
 * whatever the id or name. The serialization hooks only call the PDKey versions.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PDRepositoryKey extends PDKey implements IPDRepositoryKey, Serializable {

    private static final long serialVersionUID = 0L;

    private String mName;

    @Override
    protected void writeObject(ObjectOutputStream out) throws IOException {
        super.writeObject(out);
    }

    @Override
    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
    }

    @Override
    public String toString() {
        // Name first, then PDKey's own text, separated by a comma and a space.
        return String.format("%s, %s", mName, super.toString());
    }

    protected PDRepositoryKey(String id, String name) {
        super(id);
        mName = name;
    }

    /**
     * Creates a key with a null id that holds only the name.
     */
    public PDRepositoryKey(String name) {
        super(null);
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.REPOSITORY;
    }
}
