/*
 * Key for file media items: it reports its type as FILE and leaves the name, path and serialized
 * state to PDMediaKey.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PDFileKey extends PDMediaKey implements IPDFileKey, Serializable
{
    private static final long serialVersionUID = 0L;

    /**
     * Both serialization hooks only delegate to PDMediaKey, so this class writes and reads no
     * fields of its own.
     */
    @Override
    protected void writeObject(ObjectOutputStream s) throws IOException
    {
        super.writeObject(s);
    }

    @Override
    protected void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        super.readObject(s);
    }

    public PDFileKey(String name, String path)
    {
        super(name, path);
    }

    @Override
    public EPDItemType getType()
    {
        return EPDItemType.FILE;
    }
}
