/*
 * Creates input streams that register themselves in a shared collection when they open and leave
 * it when they close, so the collection's owner can close any that remain open.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.io.StreamInputCollection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens {@link CustomFileInputStream}s and lists them in the given collection while open.
 */
public class CustomFileInputStreamFactoryImpl implements CustomFileInputStreamFactory {

    /**
     * This collection is also handed to each stream; a null collection leaves the streams
     * untracked, because CustomFileInputStream checks for null.
     */
    private final StreamInputCollection mCollection;

    public CustomFileInputStreamFactoryImpl(StreamInputCollection collection) {
        mCollection = collection;
    }

    @Override
    public CustomFileInputStream createCustomFileInputStream(String path) throws FileNotFoundException {
        return new CustomFileInputStream(new File(path), mCollection);
    }
}
