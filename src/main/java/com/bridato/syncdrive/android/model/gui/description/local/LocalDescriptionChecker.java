package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.mm.CallogsSmsManager;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Tells whether there is content of a kind on the device: call logs ("CALL_LOGS"), messages
 * ("MESSAGES"), media of a type ("PICTURE", "MOVIE", "SONG", "DOCUMENT", through the local media
 * scanner) or files in a folder (a path); and whether local content still waits for the backup.
 */
@Singleton
public class LocalDescriptionChecker {

    private final CallogsSmsManager callogsSmsManager;
    private final Provider<LocalMediaScanner> localMediaScannerProvider;
    private final Provider<VaultSyncManager> vaultSyncManagerProvider;

    @Inject
    public LocalDescriptionChecker(CallogsSmsManager callogsSmsManager,
            Provider<LocalMediaScanner> localMediaScannerProvider, Provider<VaultSyncManager> vaultSyncManagerProvider) {
        this.callogsSmsManager = callogsSmsManager;
        this.localMediaScannerProvider = localMediaScannerProvider;
        this.vaultSyncManagerProvider = vaultSyncManagerProvider;
    }

    /**
     * How many items of the kind are on the device.
     */
    public int count(String kind) {
        if ("CALL_LOGS".equals(kind)) {
            return callogsSmsManager.getLocalCallLogsCount();
        }
        if ("MESSAGES".equals(kind)) {
            return callogsSmsManager.getLocalSmsCount();
        }
        LatestMediaLoader.MediaType type = mediaType(kind);
        if (type != null) {
            return localMediaScannerProvider.get().getMediaCounts(type)[0];
        }
        if ("DOCUMENT".equals(kind)) {
            return 0;
        }
        File folder = kind != null ? new File(kind) : null;
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            return files != null ? files.length : 0;
        }
        return 0;
    }

    public boolean containsLocalContent(String kind) {
        return count(kind) > 0;
    }

    /**
     * True when local media of a kind the backup takes is on the device and the device's data is
     * not in step with the vault yet.
     */
    public boolean hasPendingContent(String[] kinds) {
        boolean local = false;
        for (String kind : kinds) {
            if (containsLocalContent(kind)) {
                local = true;
                break;
            }
        }
        return local && !vaultSyncManagerProvider.get().isLocalDataInSync();
    }

    static LatestMediaLoader.MediaType mediaType(String kind) {
        if ("PICTURE".equals(kind)) {
            return LatestMediaLoader.MediaType.PICTURE;
        }
        if ("MOVIE".equals(kind) || "VIDEO".equals(kind)) {
            return LatestMediaLoader.MediaType.VIDEO;
        }
        if ("SONG".equals(kind)) {
            return LatestMediaLoader.MediaType.AUDIO;
        }
        return null;
    }
}
