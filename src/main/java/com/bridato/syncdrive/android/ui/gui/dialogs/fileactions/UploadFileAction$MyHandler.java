/*
 * Rewrites the upload status title when connection-state messages arrive, then reposts the shared
 * progress notification. Each message carries a network detailed-state name in obj and an int in
 * what. The queue's wifi-only setting and backup mode choose the title text, which goes to the
 * transfer status screen and to UploadFileAction's static builder; that builder is then reposted
 * under id 3. It acts only while an upload is running and status flag 8 is clear, the same flag
 * onProgress and execute check.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.NotificationManager;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.minonia.util.Log;

/**
 * Each UploadFileAction constructor registers one of these with WifiConnectionStateListener, and
 * the upload callback's end events unregister it.
 */
class UploadFileAction$MyHandler extends Handler {
    private final Context context;
    private final Log log;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final UploadQueue uploadQueue;
    private final WifiStatusProvider wifiStatusProvider;

    UploadFileAction$MyHandler(Log log, WifiStatusProvider wifiStatusProvider, UploadQueue uploadQueue, Context context, TransferStatusActivityUtils transferStatusUtils) {
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
        this.uploadQueue = uploadQueue;
        this.context = context;
        this.transferStatusUtils = transferStatusUtils;
    }

    @Override
    public void handleMessage(Message msg) {
        NotificationManager nManager = (NotificationManager) this.context.getSystemService("notification");
        // Taken together, the test passes only while the queue is uploading and bit 8 of its
        // status flags is clear; otherwise the message is dropped with no change.
        if (this.uploadQueue.isUploading() && (!this.uploadQueue.isUploading() || (this.uploadQueue.getStatusFlags() & 8) == 0)) {
            // msg.what is compared against 1 below, and msg.obj must be a String holding a
            // NetworkInfo.DetailedState name or the cast throws ClassCastException.
            int bytes = msg.what;
            String action = (String) msg.obj;
            String status;
            // In wifi-only mode the title changes only for DISCONNECTED or CONNECTED with what
            // equal to 1; any other state or value leaves everything as it is.
            if (this.wifiStatusProvider.isWifiOnly()) {
                if (action.equals(NetworkInfo.DetailedState.DISCONNECTED.toString())) {
                    if (1 == bytes) {
                        if (this.uploadQueue.isBackup()) {
                            // Backup and non-backup uploads use different string pairs; the backup
                            // text puts a space between its two parts and the other does not.
                            status = this.context.getString(R.string.bU) + " ";
                            status += this.context.getString(R.string.aT);
                            this.transferStatusUtils.setTitle(status);
                            UploadFileAction.setNotificationTitle(this.log, status);
                        } else {
                            status = this.context.getString(R.string.nI) + this.context.getString(R.string.wf);
                            this.transferStatusUtils.setTitle(status);
                            UploadFileAction.setNotificationTitle(this.log, status);
                        }
                        // The builder stays null until startUploads creates it, and the repost is
                        // skipped unless the queue notifies the user.
                        if (UploadFileAction.currentNotification != null && this.uploadQueue.isNotifyUser()) {
                            nManager.notify(3, UploadFileAction.currentNotification.build());
                        }
                    }
                } else if (action.equals(NetworkInfo.DetailedState.CONNECTED.toString()) && 1 == bytes) {
                    if (this.uploadQueue.isBackup()) {
                        status = this.context.getString(R.string.bU) + this.context.getString(R.string.aU);
                        this.transferStatusUtils.setTitle(status);
                        UploadFileAction.setNotificationTitle(this.log, status);
                    } else {
                        status = this.context.getString(R.string.nI) + this.context.getString(R.string.wh);
                        this.transferStatusUtils.setTitle(status);
                        UploadFileAction.setNotificationTitle(this.log, status);
                    }
                    if (UploadFileAction.currentNotification != null && this.uploadQueue.isNotifyUser()) {
                        nManager.notify(3, UploadFileAction.currentNotification.build());
                    }
                }
            } else {
                if (this.uploadQueue.isBackup()) {
                    status = this.context.getString(R.string.wc) + " ";
                    status += this.context.getString(R.string.nI);
                    this.transferStatusUtils.setTitle(status);
                    UploadFileAction.setNotificationTitle(this.log, status);
                } else {
                    status = this.context.getString(R.string.wc) + this.context.getString(R.string.nI);
                    this.transferStatusUtils.setTitle(status);
                    UploadFileAction.setNotificationTitle(this.log, status);
                }
                if (UploadFileAction.currentNotification != null && this.uploadQueue.isNotifyUser()) {
                    nManager.notify(3, UploadFileAction.currentNotification.build());
                }
            }
        }
    }
}
