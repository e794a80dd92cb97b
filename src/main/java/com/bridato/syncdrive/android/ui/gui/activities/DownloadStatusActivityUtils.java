/*
 * Supplies the download status screen's title and status text from the filter bit mask held in
 * UploadDownloadStatusActivityUtils. useAlternateName() picks both the title resource and which
 * app name is put into the message. The singleton passes every injected dependency straight to the
 * parent.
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

@Singleton
public class DownloadStatusActivityUtils extends UploadDownloadStatusActivityUtils {

    @Inject
    public DownloadStatusActivityUtils(final Log log, final Context context, final BaseActivityUtils baseActivityUtils,
            final UploadQueue uploadQueue, final DownloadQueue downloadQueue,
            final ApiConfigManager apiConfigManager, final Resources resources,
            final DownloadDescriptionItemHolder downloadDescriptionItemHolder) {
        super(log, context, baseActivityUtils, uploadQueue, downloadQueue, apiConfigManager, resources,
                downloadDescriptionItemHolder);
    }

    @Override
    public final int getTitleResId() {
        return useAlternateName() ? R.string.download_status_title_alternate
                : R.string.download_status_title;
    }

    @Override
    public final String getStatusMessage() {
        String appName;
        String message = null;
        if (useAlternateName()) {
            appName = context.getString(R.string.app_name_alternate);
        } else {
            appName = context.getString(R.string.app_name);
        }

        // Bits are tested in a fixed order and the first match wins. For example, filter 0x802 has
        // no 0x11 bits but has 0x800, so the paused text is returned although bit 2 is also set.
        // Only a filter of exactly 0 gives the empty text, and a value matching none of the masks
        // returns null. Only the failed text puts the app name after the status words.
        if ((this.filter & 0x11) != 0) {
            message = context.getString(R.string.download_status_failed) + " " + appName;
        } else if ((this.filter & 0x800) != 0) {
            message = appName + " " + context.getString(R.string.download_status_paused);
        } else if ((this.filter & 2) != 0) {
            message = appName + " " + context.getString(R.string.download_status_running);
        } else if ((this.filter & 4) != 0) {
            message = appName + " " + context.getString(R.string.download_status_queued);
        } else if ((this.filter & 0x100) != 0) {
            message = appName + " " + context.getString(R.string.download_status_cancelled);
            // handleCancelled runs on every call that reaches this branch, so building the message
            // has that side effect.
            handleCancelled();
        } else if ((this.filter & 0x80) != 0) {
            message = appName + " " + context.getString(R.string.download_status_invalidated);
        } else if ((this.filter & 0x400) != 0) {
            message = appName + " " + context.getString(R.string.download_status_completed);
        } else if (this.filter == 0) {
            message = context.getString(R.string.download_status_empty);
        }
        return message;
    }
}
