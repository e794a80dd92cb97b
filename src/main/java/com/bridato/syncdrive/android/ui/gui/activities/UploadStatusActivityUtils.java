/*
 * Builds the upload screen's title and its one-line status message from the state bits in filter.
 * getStatusMessage returns the text for the first matching bit, with the app name added, and a
 * cancelled report clears filter so that it is shown only once.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton that supplies the title and status text for the upload status screen (bound as
 * "upload").
 */
@Singleton
public class UploadStatusActivityUtils extends UploadDownloadStatusActivityUtils {

    @Inject
    public UploadStatusActivityUtils(final Log log, final Context context, final BaseActivityUtils baseActivityUtils,
            final UploadQueue uploadQueue, final DownloadQueue downloadQueue,
            final ApiConfigManager apiConfigManager, final Resources resources,
            final DownloadDescriptionItemHolder downloadDescriptionItemHolder) {
        super(log, context, baseActivityUtils, uploadQueue, downloadQueue, apiConfigManager, resources,
                downloadDescriptionItemHolder);
    }

    @Override
    public final int getTitleResId() {
        // The title follows the same alternate-name setting as the status texts.
        return useAlternateName() ? R.string.upload_status_title_alternate : R.string.upload_status_title;
    }

    /**
     * Picks the text for the highest-priority bit that is set. For example, 0x802 (paused and
     * running) gives the paused text, and 0x111 gives the failure text, since failure covers both
     * 0x01 and 0x10.
     */
    @Override
    public final String getStatusMessage() {
        String appName = context.getString(useAlternateName() ? R.string.app_name_alternate : R.string.app_name);
        String message = null;
        // Same priority as the download texts: failure, paused, running, queued, cancelled,
        // invalidated, completed.
        if ((this.filter & 0x11) != 0) {
            // The failure text puts the app name after the message; all the other texts put it
            // first.
            message = context.getString(R.string.upload_status_failed) + " " + appName;
        } else if ((this.filter & 0x800) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_paused);
        } else if ((this.filter & 2) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_running);
        } else if ((this.filter & 4) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_queued);
        } else if ((this.filter & 0x100) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_cancelled);
            // Clears filter to 0, so the next call returns the empty text instead of the cancelled
            // text again.
            handleCancelled();
        } else if ((this.filter & 0x80) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_invalidated);
        } else if ((this.filter & 0x400) != 0) {
            message = appName + " " + context.getString(R.string.upload_status_completed);
        } else if (this.filter == 0) {
            message = context.getString(R.string.upload_status_empty);
        }
        return message;
    }
}
