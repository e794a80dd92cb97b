package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileFactory;

import java.io.File;

/**
 * {@link FileFactory} giving plain {@link File}s.
 */
public class FileFactoryImpl implements FileFactory {

    @Override
    public File createFile(String path) {
        return new File(path);
    }
}
