package com.bridato.lcc.platform;

import java.io.FileNotFoundException;

/**
 * A stream that reads a local file.
 */
public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
