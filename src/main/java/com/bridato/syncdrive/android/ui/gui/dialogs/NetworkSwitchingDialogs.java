package com.bridato.syncdrive.android.ui.gui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;
import com.minonia.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asks the user whether a transfer may go on over the mobile network once Wi-Fi is lost. The
 * answer holds until Wi-Fi is back (the connectivity receiver, between register and unregister,
 * forgets it then and lets the queue that waited for Wi-Fi go on). Asked from a transfer thread, the question waits for the answer (a minute at
 * most, no answer counting as no); asked from the UI thread it answers no at once and lets the
 * user's later yes resume the queue.
 */
@Singleton
public class NetworkSwitchingDialogs {

    private static final String TAG = "NetworkSwitchingDialogs";
    private static final String ALERT_ID = "network_switching";

    private final Context context;
    private final Log log;
    private final WifiStatusProvider wifiStatusProvider;
    private volatile Boolean answer;
    private volatile UploadQueue askedQueue;
    private boolean registered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (wifiStatusProvider.isWifiConnected()) {
                answer = null;
                UploadQueue queue = askedQueue;
                if (queue != null) {
                    queue.clearTransferFlag(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
                }
            }
        }
    };

    @Inject
    public NetworkSwitchingDialogs(Context context, Log log, WifiStatusProvider wifiStatusProvider) {
        this.context = context;
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
    }

    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(connectivityReceiver);
            registered = false;
        }
    }

    /**
     * True when the user lets the transfer of the queue go on over the mobile network.
     */
    public boolean showDialog(NetworkSwitchingDialogs$WifiDialogType type, final UploadQueue uploadQueue) {
        Boolean known = answer;
        if (known != null) {
            return known.booleanValue();
        }
        askedQueue = uploadQueue;
        final CountDownLatch latch = new CountDownLatch(1);
        AlertActivity.setListeners(ALERT_ID, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = Boolean.TRUE;
                latch.countDown();
                if (uploadQueue != null) {
                    uploadQueue.clearTransferFlag(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = Boolean.FALSE;
                latch.countDown();
            }
        });
        Intent intent = new Intent(context, AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", ALERT_ID);
        intent.putExtra("title", R.string.network_switch_title);
        intent.putExtra("message", R.string.network_switch_message);
        intent.putExtra("actionbuttontext", R.string.network_switch_continue);
        intent.putExtra("cancelbuttontext", R.string.network_switch_wait);
        context.startActivity(intent);
        log.d(TAG, "asked ", type);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return Boolean.TRUE.equals(answer);
    }
}
