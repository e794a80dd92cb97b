/*
 * Identifies a folder through PDMediaKey's id and path, with serialization delegated unchanged to
 * the parent. The root is the key whose id and path are both "/".
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PDFolderKey extends PDMediaKey implements IPDFolderKey, Serializable {

    protected static final String ROOT = "/";
    private static final long serialVersionUID = 0L;

    @Override
    protected void writeObject(ObjectOutputStream out) throws IOException {
        super.writeObject(out);
    }

    @Override
    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
    }

    public PDFolderKey(String id, String path) {
        super(id, path);
    }

    /**
     * Gives a null id, so isRoot is false even when the path is "/".
     */
    public PDFolderKey(String path) {
        super(null, path);
    }

    public static PDFolderKey getRoot() {
        // Builds a new key on every call.
        return new PDFolderKey(ROOT, ROOT);
    }

    @Override
    public EPDItemType getType() {
        return EPDItemType.FOLDER;
    }

    @Override
    public boolean isRoot() {
        // Compares the id, not the path, ignoring case; a null id is never root.
        return ROOT.equalsIgnoreCase(getId());
    }
}
