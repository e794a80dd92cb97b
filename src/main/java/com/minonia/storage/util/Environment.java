package com.minonia.storage.util;

import java.io.File;

/**
 * Instance front of {@link android.os.Environment}, so storage detection can be given another one
 * (for example in tests).
 */
public class Environment {

    /**
     * @return the primary shared ("external") storage directory
     */
    public File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    /**
     * @return the state of the storage holding {@code path}, one of the
     *         {@link android.os.Environment} MEDIA_ constants
     */
    public String getStorageState(File path) {
        return android.os.Environment.getExternalStorageState(path);
    }

    /**
     * @return the user data directory of the handset (internal storage)
     */
    public File getDataDirectory() {
        return android.os.Environment.getDataDirectory();
    }
}
