package com.minonia.storage.factory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Opens files for writing, from the start or appending.
 */
public interface FileOutputStreamFactory {

    FileOutputStream createFileOutputStream(String path, boolean append) throws FileNotFoundException;
}
