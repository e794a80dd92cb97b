package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.minonia.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Passes network changes on to the registered handlers, as messages whose what is the type of the
 * network that changed (ConnectivityManager.TYPE_WIFI = 1, TYPE_MOBILE = 0, ...) and whose obj is
 * the name of its NetworkInfo.DetailedState (for example "CONNECTED" or "DISCONNECTED"). The
 * application registers the three receivers for the connectivity broadcast: the primary one reports
 * Wi-Fi, the secondary one mobile data and the tertiary one every other network type.
 */
@Singleton
public class WifiConnectionStateListener {

    private final Log log;

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private final BroadcastReceiver primaryReceiver = new NetworkTypeReceiver() {
        @Override
        boolean reports(int networkType) {
            return networkType == ConnectivityManager.TYPE_WIFI;
        }
    };

    private final BroadcastReceiver secondaryReceiver = new NetworkTypeReceiver() {
        @Override
        boolean reports(int networkType) {
            return networkType == ConnectivityManager.TYPE_MOBILE;
        }
    };

    private final BroadcastReceiver tertiaryReceiver = new NetworkTypeReceiver() {
        @Override
        boolean reports(int networkType) {
            return networkType != ConnectivityManager.TYPE_WIFI && networkType != ConnectivityManager.TYPE_MOBILE;
        }
    };

    @Inject
    public WifiConnectionStateListener(Log log) {
        this.log = log;
    }

    public final BroadcastReceiver getPrimaryReceiver() {
        return primaryReceiver;
    }

    public final BroadcastReceiver getSecondaryReceiver() {
        return secondaryReceiver;
    }

    public final BroadcastReceiver getTertiaryReceiver() {
        return tertiaryReceiver;
    }

    /**
     * The handler gets a message for each later network change. Pair with unregister.
     */
    public final void register(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public final void unregister(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Reads the network of the broadcast (or, when the broadcast carries none, the active one) and
     * reports it when it is of this receiver's kind.
     */
    private abstract class NetworkTypeReceiver extends BroadcastReceiver {

        abstract boolean reports(int networkType);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            }
            if (networkInfo != null && reports(networkInfo.getType())) {
                String state = networkInfo.getDetailedState().toString();
                log.d("WifiConnectionStateListener", "network ", networkInfo.getType(), " ", state);
                for (Handler handler : handlers) {
                    Message.obtain(handler, networkInfo.getType(), state).sendToTarget();
                }
            }
        }
    }
}
