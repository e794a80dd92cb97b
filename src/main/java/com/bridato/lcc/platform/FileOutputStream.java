package com.bridato.lcc.platform;

import java.io.FileNotFoundException;

/**
 * A stream that writes a local file, from its start or at its end.
 */
public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(String path, boolean append) throws FileNotFoundException {
        super(path, append);
    }
}
