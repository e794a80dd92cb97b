/*
 * Identifies a groupspace by an id and a path and reports the GROUPSPACE item type. It also
 * carries a repository id that stays null until setRepositoryId is called. The root key uses "/"
 * for both id and path.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Groupspace key implementation
 */
public class PDGroupspaceKey extends PDKey implements IPDGroupspaceKey, Serializable {

    private static final long serialVersionUID = 0;
    private String mPath;
    private String mRepositoryId;
    protected static final String ROOT = "/";


    @Override
    protected void writeObject(final ObjectOutputStream pOS) throws IOException {
        super.writeObject(pOS);
    }

    @Override
    protected void readObject(final ObjectInputStream pIS) throws IOException, ClassNotFoundException {
        super.readObject(pIS);
    }

    @Override
    public String toString() {
        return String.format("%s, %s",mPath, super.toString());
    }

    public PDGroupspaceKey(String pId, String pPath) {
        super(pId);
        mPath = pPath;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getRepositoryId() {
        return mRepositoryId;
    }

    public void setRepositoryId(final String pRepositoryId) {
        mRepositoryId = pRepositoryId;
    }

    public void setPath(final String pPath) {
        mPath = pPath;
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.GROUPSPACE;
    }

    public static PDGroupspaceKey getRoot() {
        // Returns a fresh key on each call rather than a shared instance, so callers may change
        // its path or repository id without affecting other root keys.
        return new PDGroupspaceKey(ROOT, ROOT);
    }

    @Override
    public boolean isRoot() {
        // Root is decided by the id alone, compared to "/" ignoring case; the path plays no part.
        return ROOT.equalsIgnoreCase(getId());
    }
}
