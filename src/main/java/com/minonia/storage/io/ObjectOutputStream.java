package com.minonia.storage.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes serialized objects (as {@link java.io.ObjectOutputStream}) to the storage's streams.
 */
public class ObjectOutputStream extends java.io.ObjectOutputStream {

    public ObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
