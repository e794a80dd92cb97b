package com.minonia.storage.factory;

import com.minonia.storage.io.ObjectOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a stream to write serialized objects to it.
 */
public interface ObjectOutputStreamFactory {

    ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException;
}
