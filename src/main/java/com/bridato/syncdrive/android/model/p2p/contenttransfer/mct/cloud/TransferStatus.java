/*
 * Tracks two things: whether a content transfer is running locally, and whether the bound transfer
 * service reports one in progress. It shows or clears a status notification to match. refresh()
 * binds the service if needed, then either clears notifications, or shows the notification for the
 * current TransferOperation and starts a 500 ms StatusCheckRunnable poll on a main-looper handler.
 * The poll reschedules itself until a local run starts, the service stops reporting a transfer, or
 * handleConnectivity clears the state. reset() cancels both operations before refreshing.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TransferStatus {
    private final Log log;
    private final NotificationCreator notificationCreator;
    private final ConnectivityState connectivityState;
    private final Context context;
    private final MobileContentTransfer mobileContentTransfer;
    /**
     * Bound to the main looper, so statusCheck always runs on the main thread.
     */
    private final Handler handler;
    private final Runnable statusCheck = new StatusCheckRunnable(this);

    volatile boolean running = false;
    volatile TransferOperation transferOperation = null;
    private volatile CloudOperation cloudOperation = null;

    /**
     * Written by ServiceConnectionCallback. connecting guards bindService so that only one bind is
     * requested at a time.
     */
    TransferServiceRemoteInterface remoteInterface = null;
    ServiceConnection serviceConnection = null;
    boolean connecting = false;

    @Inject
    public TransferStatus(Context context, MobileContentTransfer mobileContentTransfer, Log log,
                          NotificationCreator notificationCreator, ConnectivityState connectivityState) {
        this.log = log;
        this.notificationCreator = notificationCreator;
        this.connectivityState = connectivityState;
        this.context = context;
        this.mobileContentTransfer = mobileContentTransfer;
        handler = new Handler(Looper.getMainLooper());
    }

    final boolean getRunning() {
        return running;
    }

    /**
     * Does not refresh; the next refresh or poll sees the new value.
     */
    final void setRunning(boolean running) {
        (new Object[1])[0] = running;
        this.running = running;
    }

    final void setTransferOperation(TransferOperation transferOperation) {
        this.transferOperation = transferOperation;
        refresh();
    }

    final void setCloudOperation(CloudOperation cloudOperation) {
        this.cloudOperation = cloudOperation;
        bindService();
    }

    /**
     * Either operation may be null. With transferOperation cleared, refresh shows no notification
     * but may still start the poll.
     */
    public final void reset() {
        TransferOperation transferOperation = this.transferOperation;
        if (transferOperation != null) {
            transferOperation.cancel();
            this.transferOperation = null;
        }

        CloudOperation cloudOperation = this.cloudOperation;
        if (cloudOperation != null) {
            cloudOperation.cancel();
            this.cloudOperation = null;
        }
        refresh();
    }

    final void refresh() {
        bindService();

        (new Object[3])[0] = running;
        (new Object[3])[1] = transferOperation;
        (new Object[3])[2] = isRemoteReady();

        if (running || !isRemoteReady()) {
            clearNotifications();
            return;
        }

        if (handleConnectivity()) {
            return;
        }

        if (transferOperation != null) {
            // Picks the notification code by operation type: 15612 for an UploadTransferOperation,
            // 15613 for any other. clearNotifications cancels both.
            int code = transferOperation instanceof UploadTransferOperation ? 15612 : 15613;
            notificationCreator.showNotification(code);
        }

        // Cancelling first keeps at most one pending statusCheck on the handler.
        cancelCheck();
        scheduleCheck();
    }

    final boolean handleConnectivity() {
        boolean handled = false;
        int state = connectivityState.getLastNetworkType();
        // For network types -1 and 1, notifications are cleared and true tells callers to stop.
        // Any other type returns false.
        if (state == -1 || state == 1) {
            clearNotifications();
            handled = true;
        }
        return handled;
    }

    final void clearNotifications() {
        cancelCheck();
        notificationCreator.cancelNotification(15612);
        notificationCreator.cancelNotification(15613);
    }

    final void scheduleCheck() {
        handler.postDelayed(statusCheck, 500L);
    }

    private void cancelCheck() {
        handler.removeCallbacks(statusCheck);
    }

    /**
     * True only when the remote interface is bound and reports a transfer in progress. A
     * RemoteException counts as false.
     */
    final boolean isRemoteReady() {
        boolean ready = false;
        try {
            if (remoteInterface != null) {
                if (remoteInterface.isTransferInProgress()) {
                    ready = true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ready;
    }

    private void bindService() {
        if (serviceConnection == null && !connecting) {
            connecting = true;
            mobileContentTransfer.bindService(context, new ServiceConnectionCallback(this));
        }
    }
}
