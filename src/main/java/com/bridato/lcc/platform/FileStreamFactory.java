package com.bridato.lcc.platform;

import java.io.IOException;

/**
 * Opens local files for reading and writing.
 */
public interface FileStreamFactory {

    FileInputStream openInputStream(String path) throws IOException;

    FileOutputStream openOutputStream(String path, boolean append) throws IOException;
}
