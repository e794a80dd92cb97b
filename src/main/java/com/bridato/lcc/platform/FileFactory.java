package com.bridato.lcc.platform;

import java.io.File;

/**
 * Names local files.
 */
public interface FileFactory {

    File createFile(String path);
}
