package com.minonia.storage.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads serialized objects (as {@link java.io.ObjectInputStream}) from the storage's streams.
 */
public class ObjectInputStream extends java.io.ObjectInputStream {

    public ObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
