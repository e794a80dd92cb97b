package com.minonia.storage.factory;

import com.minonia.storage.io.ObjectInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream to read serialized objects from it.
 */
public interface ObjectInputStreamFactory {

    ObjectInputStream createObjectInputStream(InputStream in) throws IOException;
}
