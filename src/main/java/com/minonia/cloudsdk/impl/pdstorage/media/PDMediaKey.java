/*
 * Abstract base for media keys that adds a path and a repository name to the PDKey id and writes
 * both through its own serialization hooks. Subclasses supply the item type and the root check.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base class for the media keys
 */
public abstract class PDMediaKey extends PDKey implements IPDMediaKey, Serializable {

    private static final long serialVersionUID = 0;
    private String mPath;
    public String mRepository;


    @Override
    protected void writeObject(final ObjectOutputStream pOS) throws IOException {
        // Path is written before repository, and readObject reads them back in that same order.
        // Changing one order without the other swaps the two values.
        pOS.writeObject(mPath);
        pOS.writeObject(mRepository);
    }

    @Override
    protected void readObject(final ObjectInputStream pIS) throws IOException, ClassNotFoundException {
        // A null stream is ignored and leaves both fields as they were.
        if (pIS != null) {
            mPath = (String) pIS.readObject();
            mRepository = (String) pIS.readObject();
        }
    }

    @Override
    public String toString() {
        return String.format("%s, %s",mPath, super.toString());
    }

    protected PDMediaKey(String pId, String pPath) {
        super(pId);
        mPath = pPath;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    public void setPath(String pPath){
        mPath = pPath;
    }

    public String getRepository(){
        return mRepository;
    }

    public void setRepository(String pRepository){
        mRepository = pRepository;
    }
}
