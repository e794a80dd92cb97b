package com.minonia.storage;

import java.io.File;

/**
 * What {@link HandsetStorageHandler#detectHandsetStorage} found on the handset: the preferred
 * storage (the application's internal storage) and the secondary one (its external storage), each
 * with its directory and state (an {@link android.os.Environment} MEDIA_ constant). A storage the
 * handset does not have is left without directory.
 */
public class HandsetStorageDetails {

    private File mPreferredStorageDir;
    private String mPreferredStorageState;
    private File mSecondaryStorageDir;
    private String mSecondaryStorageState;

    public boolean hasPreferredStorage() {
        return mPreferredStorageDir != null;
    }

    public String getPreferredStorageState() {
        return mPreferredStorageState;
    }

    public File getPreferredStorageDir() {
        return mPreferredStorageDir;
    }

    public boolean hasSecondaryStorage() {
        return mSecondaryStorageDir != null;
    }

    public String getSecondaryStorageState() {
        return mSecondaryStorageState;
    }

    public File getSecondaryStorageDir() {
        return mSecondaryStorageDir;
    }

    void setPreferredStorage(File dir, String state) {
        mPreferredStorageDir = dir;
        mPreferredStorageState = state;
    }

    void setSecondaryStorage(File dir, String state) {
        mSecondaryStorageDir = dir;
        mSecondaryStorageState = state;
    }
}
