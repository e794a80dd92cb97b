package com.minonia.storage.factory;

import com.minonia.storage.io.CustomFileInputStream;

import java.io.FileNotFoundException;

/**
 * Opens files for reading as {@link CustomFileInputStream}s.
 */
public interface CustomFileInputStreamFactory {

    CustomFileInputStream createCustomFileInputStream(String path) throws FileNotFoundException;
}
