package com.minonia.storage.factory;

import android.os.StatFs;

/**
 * Gives file system statistics (free and total space) for a path.
 */
public interface StatFsFactory {

    StatFs createStatFs(String path);
}
