package com.bridato.syncdrive.android.ui.offline;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The content kept on the device for offline access (files downloaded with "offline access"): where
 * it is kept, how much room it takes and clearing it, for the settings screen.
 */
@Singleton
public class OfflineAccessManager {

    static final String TAG = "OfflineAccessManager";

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final DataStorage dataStorage;

    @Inject
    public OfflineAccessManager(Context context, Log log, ApiConfigManager apiConfigManager, DataStorage dataStorage) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.dataStorage = dataStorage;
    }

    /**
     * True when the app offers offline access (the offline_access_enabled resource).
     */
    public final boolean isOfflineAccessEnabled() {
        return context.getResources().getBoolean(R.bool.offline_access_enabled);
    }

    /**
     * The folder offline content is downloaded to, ending with "/".
     */
    public final String getOfflineContentPath() {
        return apiConfigManager.getCachePath() + "offline/";
    }

    /**
     * The room the offline content takes, for example "12.5 MB".
     */
    public final String getStorageSummary() {
        return Converter.formatSize(sizeOf(new File(getOfflineContentPath())));
    }

    /**
     * Deletes the offline content; the folder itself stays.
     */
    public final void clearOfflineContent() {
        log.d(TAG, "clearing ", getOfflineContentPath());
        dataStorage.deleteFolder(getOfflineContentPath(), false);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
