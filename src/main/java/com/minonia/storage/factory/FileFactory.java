package com.minonia.storage.factory;

import java.io.File;

/**
 * Makes {@link File} objects for paths, so code that touches files can be given another factory.
 */
public interface FileFactory {

    File createFile(String path);
}
