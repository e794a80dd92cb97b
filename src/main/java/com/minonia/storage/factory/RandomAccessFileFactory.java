package com.minonia.storage.factory;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Opens files for reading and writing at any position.
 */
public interface RandomAccessFileFactory {

    /**
     * @param mode "r" or "rw", as for {@link RandomAccessFile}
     */
    RandomAccessFile createRandomAccessFile(String path, String mode) throws FileNotFoundException;
}
