package com.minonia.storage;

import android.content.Context;

import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;

/**
 * Finds the storages the application can keep its data on. The preferred storage is the
 * application's internal files directory, which is there whenever the application runs. The
 * secondary storage is external: the application's own directory on it when
 * {@code useApplicationDirectories} is set, else the root of the shared storage.
 * <p>
 * States are {@link android.os.Environment} MEDIA_ constants. A directory that can't be used for
 * what the reason asks (written, or read) reports MEDIA_UNMOUNTED; a volume mounted read-only
 * reports MEDIA_MOUNTED when only reading is asked for.
 */
public class HandsetStorageHandler {

    private static final String LOG_TAG = "HandsetStorageHandler";

    private final Log mLog;
    private final Context mContext;
    private final boolean mUseApplicationDirectories;
    private final FileFactory mFileFactory;
    private final Environment mEnvironment;

    public HandsetStorageHandler(Log log, Context context, boolean useApplicationDirectories,
            FileFactory fileFactory, Environment environment) {
        mLog = log;
        mContext = context;
        mUseApplicationDirectories = useApplicationDirectories;
        mFileFactory = fileFactory;
        mEnvironment = environment;
    }

    /**
     * Fills {@code details} with the storages found now.
     *
     * @param tag names the caller in the log
     */
    public void detectHandsetStorage(String tag, HandsetStorageDetectionReason reason, HandsetStorageDetails details) {
        File internal = mContext.getFilesDir();
        if (internal != null) {
            internal = mFileFactory.createFile(internal.getAbsolutePath());
            details.setPreferredStorage(internal, stateOf(internal, android.os.Environment.MEDIA_MOUNTED, reason));
        } else {
            details.setPreferredStorage(null, null);
        }

        File external;
        try {
            external = mUseApplicationDirectories ? mContext.getExternalFilesDir(null)
                    : mEnvironment.getExternalStorageDirectory();
        } catch (RuntimeException e) {
            external = null;
        }
        if (external != null) {
            String volumeState;
            try {
                volumeState = mEnvironment.getStorageState(external);
            } catch (RuntimeException e) {
                volumeState = android.os.Environment.MEDIA_UNKNOWN;
            }
            external = mFileFactory.createFile(external.getAbsolutePath());
            details.setSecondaryStorage(external, stateOf(external, volumeState, reason));
        } else {
            details.setSecondaryStorage(null, null);
        }
        mLog.d(LOG_TAG, tag, ": preferred ", details.getPreferredStorageDir(), " ",
                details.getPreferredStorageState(), ", secondary ", details.getSecondaryStorageDir(), " ",
                details.getSecondaryStorageState());
    }

    private String stateOf(File dir, String volumeState, HandsetStorageDetectionReason reason) {
        boolean readOnly = (reason == HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(volumeState)) {
            return readOnly ? android.os.Environment.MEDIA_MOUNTED : volumeState;
        }
        if (!android.os.Environment.MEDIA_MOUNTED.equals(volumeState)) {
            return volumeState;
        }
        if (!dir.isDirectory() && (readOnly || !dir.mkdirs())) {
            return android.os.Environment.MEDIA_UNMOUNTED;
        }
        boolean usable = readOnly ? dir.canRead() : (dir.canRead() && dir.canWrite());
        return usable ? android.os.Environment.MEDIA_MOUNTED : android.os.Environment.MEDIA_UNMOUNTED;
    }
}
