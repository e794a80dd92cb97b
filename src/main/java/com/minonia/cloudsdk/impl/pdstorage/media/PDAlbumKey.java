package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PDAlbumKey extends PDMediaKey implements IPDAlbumKey, Serializable
{
    /**
     * Changing this value makes streams written with the old value unreadable.
     */
    private static final long serialVersionUID = 0L;

    @Override
    protected void writeObject(ObjectOutputStream stream) throws IOException
    {
        super.writeObject(stream);
    }

    @Override
    protected void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        super.readObject(stream);
    }

    /** The root folder path */
    private static final String ROOT = "/";

    /**
     * Create a key for an album item, not specifying a path
     *
     * @param id
     */
    public PDAlbumKey(String id)
    {
        // The parent path is passed as null.
        super(null, id);
    }

    /**
     * Create a key for an album item, specifying a path
     *
     * @param parentPath
     * @param id
     */
    public PDAlbumKey(String parentPath, String id)
    {
        super(parentPath, id);
    }

    /**
     * Get root handle.
     *
     * @return
     */
    public static PDAlbumKey getRoot()
    {
        // The root uses "/" as both parent path and id.
        return new PDAlbumKey(ROOT, ROOT);
    }

    @Override
    public EPDItemType getType()
    {
        return EPDItemType.ALBUM;
    }

    @Override
    public boolean isRoot()
    {
        // Any key whose id is "/" counts as root, whatever its parent path. A null id gives false.
        return ROOT.equalsIgnoreCase(getId());
    }
}
