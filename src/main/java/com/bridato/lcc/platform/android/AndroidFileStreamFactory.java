/*
 * Opens the platform's own FileInputStream and FileOutputStream types for a path, passing the
 * append flag through unchanged; any IOException from opening reaches the caller.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.lcc.platform.FileStreamFactory;

import java.io.IOException;

class AndroidFileStreamFactory implements FileStreamFactory {

    @Override
    public FileInputStream openInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    @Override
    public FileOutputStream openOutputStream(String path, boolean append) throws IOException {
        return new FileOutputStream(path, append);
    }
}
