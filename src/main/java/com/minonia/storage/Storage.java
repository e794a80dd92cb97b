package com.minonia.storage;

import android.os.Environment;

import com.minonia.util.Log;

import java.io.File;

/**
 * The storages of the handset as the application sees them: the preferred one (internal, where
 * the application keeps its data by default) and the secondary one (external). Each question
 * detects the storages afresh, so a card mounted or removed meanwhile is seen. Each storage has a
 * hidden directory, {@link #HIDDEN_FOLDER_NAME}, for the application's working files.
 */
public class Storage {

    public static final String HIDDEN_FOLDER_NAME = ".cloudsdk";

    private final Log mLog;
    private final HandsetStorageHandler mHandsetStorageHandler;

    public Storage(Log log, HandsetStorageHandler handsetStorageHandler) {
        mLog = log;
        mHandsetStorageHandler = handsetStorageHandler;
    }

    /**
     * @param tag names the caller in the log
     * @return the state of the preferred storage (e.g. {@link Environment#MEDIA_MOUNTED}), or null
     *         when there is none
     */
    public String getPreferredStorageState(String tag, HandsetStorageDetectionReason reason) {
        return detect(tag, reason).getPreferredStorageState();
    }

    /**
     * @return the state of the secondary storage, or null when there is none
     */
    public String getSecondaryStorageState(String tag, HandsetStorageDetectionReason reason) {
        return detect(tag, reason).getSecondaryStorageState();
    }

    /**
     * @return the directory of the preferred storage, or null when there is none
     */
    public File getPreferredStorageDir(String tag, HandsetStorageDetectionReason reason) {
        return detect(tag, reason).getPreferredStorageDir();
    }

    /**
     * @return the directory of the secondary storage, or null when there is none
     */
    public File getSecondaryStorageDir(String tag, HandsetStorageDetectionReason reason) {
        return detect(tag, reason).getSecondaryStorageDir();
    }

    /**
     * @return the path of the preferred (data) storage, or null when there is none
     */
    public String getDataStoragePath(String tag, HandsetStorageDetectionReason reason) {
        File dir = getPreferredStorageDir(tag, reason);
        return (dir == null) ? null : dir.getAbsolutePath();
    }

    /**
     * @return the hidden directory on the preferred (data) storage, or null when there is none
     */
    public File getDataStorageHiddenDir(String tag, HandsetStorageDetectionReason reason) {
        File dir = getPreferredStorageDir(tag, reason);
        return (dir == null) ? null : new File(dir, HIDDEN_FOLDER_NAME);
    }

    /**
     * @return the hidden directory on the secondary (external) storage, or null when there is none
     */
    public File getExternalStorageHiddenDir(String tag, HandsetStorageDetectionReason reason) {
        File dir = getSecondaryStorageDir(tag, reason);
        return (dir == null) ? null : new File(dir, HIDDEN_FOLDER_NAME);
    }

    /**
     * @return true when the secondary (external) storage is mounted for what the reason asks
     */
    public boolean isExternalStorageAvailable(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = detect(tag, reason);
        return details.hasSecondaryStorage() && Environment.MEDIA_MOUNTED.equals(details.getSecondaryStorageState());
    }

    /**
     * @return the storages found now
     */
    public HandsetStorageDetails detect(String tag, HandsetStorageDetectionReason reason) {
        HandsetStorageDetails details = new HandsetStorageDetails();
        mHandsetStorageHandler.detectHandsetStorage(tag, reason, details);
        return details;
    }
}
