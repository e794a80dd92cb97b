/*
 * Routes the cancel-upload broadcast to whichever UploadFileAction is running, held in one static
 * field that startUploads sets and the upload callback's finish paths clear.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.util.Log;

import javax.inject.Inject;

public class UploadFileAction$UploadBroadcastReceiver extends InjectedBroadcastReceiver {
    private static UploadFileAction activeAction;
    @Inject
    Log mLog;

    public static void setActiveAction(Log log, UploadFileAction activeAction) {
        UploadFileAction$UploadBroadcastReceiver.activeAction = activeAction;
    }

    public static void clearActiveAction(Log log) {
        activeAction = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Broadcasts are ignored when no action is active or the action string differs; with
        // SD_CARD_REMOVED set the upload is paused through the queue, otherwise it is cancelled.
        if (activeAction != null && "com.bridato.syncdrive.intent.action.CANCEL_UPLOAD".equals(intent.getAction())) {
            if (intent.getBooleanExtra("SD_CARD_REMOVED", false)) {
                activeAction.pauseUpload();
            } else {
                activeAction.cancelUpload();
            }
        }
    }
}
