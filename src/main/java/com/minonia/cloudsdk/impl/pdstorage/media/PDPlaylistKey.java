/*
 * Key for playlists, built either from an id and a path or from a path alone with a null id. It
 * reports the PLAYLIST item type and leaves serialization to the PDMediaKey hooks.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Playlist item key implementation
 */
public class PDPlaylistKey extends PDMediaKey implements IPDPlaylistKey, Serializable {

    private static final long serialVersionUID = 0;
    private static final String ROOT = "/";


    @Override
    protected void writeObject(final ObjectOutputStream pOS) throws IOException {
        super.writeObject(pOS);
    }

    @Override
    protected void readObject(final ObjectInputStream pIS) throws IOException, ClassNotFoundException {
        super.readObject(pIS);
    }

    /**
     * Creates new instance of the PDPlaylistKey
     *
     * @param pId         Playlist id
     * @param pPath       Playlist path
     */
    public PDPlaylistKey(String pId, String pPath) {
        super(pId, pPath);
    }

    public PDPlaylistKey(String pPath) {
        // The id passed to PDKey is null; only the path is set here.
        super(null, pPath);
    }

    /**
     * Get root key
     *
     * @return PDPlaylistKey
     */
    public static PDPlaylistKey getRoot() {
        // Each call returns a new key object.
        return new PDPlaylistKey(ROOT, ROOT);
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.PLAYLIST;
    }

    @Override
    public boolean isRoot() {
        // Root is judged by the id, not the path, compared with "/" ignoring case; getRoot sets
        // both to "/".
        return ROOT.equalsIgnoreCase(getId());
    }
}
