/*
 * Lets callers open a file for reading through a replaceable factory.
 */
package com.minonia.storage.factory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Opens files for reading.
 */
public interface FileInputStreamFactory {

    /**
     * Throws FileNotFoundException when the path cannot be opened.
     */
    FileInputStream createFileInputStream(String path) throws FileNotFoundException;
}
