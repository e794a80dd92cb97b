package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

/**
 * Transfer status of the upload and download queues. filter holds the state bits the status
 * message is chosen by: 0x01/0x10 failed, 0x02 running, 0x04 queued, 0x80 invalidated, 0x100
 * cancelled, 0x400 completed, 0x800 paused; it follows the state the transfer code reports.
 */
public abstract class UploadDownloadStatusActivityUtils extends TransferStatusActivityUtils {

    public static final int STATE_RUNNING = 0x02;
    public static final int STATE_CANCELLED = 0x100;
    public static final int STATE_COMPLETED = 0x400;
    public static final int STATE_PAUSED = 0x800;

    protected final BaseActivityUtils baseActivityUtils;
    protected final UploadQueue uploadQueue;
    protected final DownloadQueue downloadQueue;
    protected final ApiConfigManager apiConfigManager;
    protected final Resources resources;
    protected final DownloadDescriptionItemHolder downloadDescriptionItemHolder;

    protected int filter;

    protected UploadDownloadStatusActivityUtils(Log log, Context context, BaseActivityUtils baseActivityUtils,
            UploadQueue uploadQueue, DownloadQueue downloadQueue, ApiConfigManager apiConfigManager,
            Resources resources, DownloadDescriptionItemHolder downloadDescriptionItemHolder) {
        super(log, context);
        this.baseActivityUtils = baseActivityUtils;
        this.uploadQueue = uploadQueue;
        this.downloadQueue = downloadQueue;
        this.apiConfigManager = apiConfigManager;
        this.resources = resources;
        this.downloadDescriptionItemHolder = downloadDescriptionItemHolder;
    }

    /**
     * Whether the texts name the app by its alternate name.
     */
    protected boolean useAlternateName() {
        return resources.getBoolean(R.bool.use_alternate_app_name);
    }

    /**
     * Called once the cancelled state has been reported: the next report starts from a clear
     * state.
     */
    protected void handleCancelled() {
        filter = 0;
    }

    @Override
    public synchronized void setProgress(int progress, String progressText, String detailText) {
        filter = STATE_RUNNING;
        super.setProgress(progress, progressText, detailText);
    }

    @Override
    public synchronized void setCompleted(CharSequence title, String summary) {
        filter = STATE_COMPLETED;
        super.setCompleted(title, summary);
    }

    @Override
    public synchronized void setFinalStatus(String title, String detailText) {
        filter = STATE_COMPLETED;
        super.setFinalStatus(title, detailText);
    }

    @Override
    public synchronized void setCancelled(String text, boolean finished) {
        filter = STATE_CANCELLED;
        super.setCancelled(text, finished);
    }

    @Override
    public synchronized void setActive(boolean active) {
        if (!active && (filter & STATE_RUNNING) != 0) {
            filter = STATE_COMPLETED;
        }
        super.setActive(active);
    }

    /** Marks the transfer paused (or running again). */
    public synchronized void setPaused(boolean paused) {
        filter = paused ? STATE_PAUSED : STATE_RUNNING;
        notifyChanged();
    }
}
