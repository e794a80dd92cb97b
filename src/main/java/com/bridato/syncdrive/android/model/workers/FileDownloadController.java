package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Checks whether a file may be transferred now (the size limit of the configuration and a network
 * to send it over) and watches transfers for stalls: every progress event resets the idle counter,
 * a watchdog counts the seconds without progress.
 */
@Singleton
public class FileDownloadController {

    private final ApiConfigManager apiConfigManager;
    private final WifiStatusProvider wifiStatusProvider;
    private volatile int idleCounter;

    @Inject
    public FileDownloadController(ApiConfigManager apiConfigManager, WifiStatusProvider wifiStatusProvider) {
        this.apiConfigManager = apiConfigManager;
        this.wifiStatusProvider = wifiStatusProvider;
    }

    /**
     * True when a file of this size may go now, false when it is over the size limit, null when
     * there is no network to send it over.
     */
    public Boolean checkFileSize(long sizeBytes) {
        if (!wifiStatusProvider.isConnected()) {
            return null;
        }
        int maxKb = apiConfigManager.getMaxUploadSizeKb();
        return Boolean.valueOf(maxKb <= 0 || sizeBytes <= maxKb * 1024L);
    }

    public synchronized void setIdleCounter(int idleCounter) {
        this.idleCounter = idleCounter;
    }

    /**
     * Counts one more idle period and returns how many have passed without progress.
     */
    public synchronized int incrementIdleCounter() {
        return ++idleCounter;
    }
}
