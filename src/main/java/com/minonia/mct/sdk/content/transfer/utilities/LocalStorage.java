package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.io.ILocalStorage;

import java.io.File;

/**
 * Places the files received from the peer under one local root folder, keeping the peer's path
 * below it: root "/sdcard/Mobile Content Transfer" and remote "/DCIM/a.jpg" give
 * "/sdcard/Mobile Content Transfer/DCIM/a.jpg".
 */
public class LocalStorage implements ILocalStorage {

    private final String rootPath;

    public LocalStorage(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public String getLocalPath(String remotePath) {
        String path = remotePath == null ? "" : remotePath.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        StringBuilder safe = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (safe.length() > 0) {
                safe.append('/');
            }
            safe.append(segment);
        }
        return new File(rootPath, safe.toString()).getAbsolutePath();
    }
}
