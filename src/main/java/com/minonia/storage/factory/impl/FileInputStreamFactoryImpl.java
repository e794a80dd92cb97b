/*
 * Default factory that opens a plain FileInputStream on each call; unlike the tracking factories,
 * it adds the stream to no collection.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileInputStreamFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * {@link FileInputStreamFactory} giving plain {@link FileInputStream}s.
 */
public class FileInputStreamFactoryImpl implements FileInputStreamFactory {

    @Override
    public FileInputStream createFileInputStream(String path) throws FileNotFoundException {
        // Throws FileNotFoundException if the file is missing, is a directory or cannot be read.
        return new FileInputStream(path);
    }
}
