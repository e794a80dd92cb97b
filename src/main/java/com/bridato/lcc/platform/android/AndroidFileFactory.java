/*
 * Turns a path string into a java.io File object; nothing is created on disk.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileFactory;

import java.io.File;

class AndroidFileFactory implements FileFactory {

    @Override
    public File createFile(String path) {
        return new File(path);
    }
}
