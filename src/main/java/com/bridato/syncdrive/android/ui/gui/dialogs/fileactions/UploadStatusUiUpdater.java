package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the upload screens and notifications say about the upload session: whether it is the
 * backup or an upload the user asked for (which picks the titles) and whether the user cancelled
 * it.
 */
@Singleton
public class UploadStatusUiUpdater {

    private volatile boolean backup;
    private volatile boolean cancelled;

    @Inject
    public UploadStatusUiUpdater() {
    }

    /**
     * Sets whether the coming session is the backup (true) or an upload the user asked for.
     */
    public void update(boolean backup) {
        this.backup = backup;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getProgressTitle(Context context) {
        return context.getString(backup ? R.string.backup_progress_title : R.string.upload_progress_title);
    }

    public String getCompletedTitle(Context context) {
        return context.getString(backup ? R.string.backup_completed_title : R.string.upload_completed_title);
    }
}
