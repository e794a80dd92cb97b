package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the new phone's scanning screens (MCTQRCodeScanning, MCTNsdQRCodeScanning). It follows
 * the Wi-Fi link to the network the scanned code names (IDLE, CONNECTING while joining it,
 * CONNECTED once on it), then connects the transfer service's client to the old phone: each
 * address of the code is tried until the old phone's inventory arrives, the link is measured, and
 * the content selection screen opens.
 */
public abstract class MctContentRetrievingAbstractActivity extends ContentTransferBaseActivity {

    /**
     * State of the Wi-Fi link to the scanned network.
     */
    public enum ConnectionState {
        IDLE, CONNECTING, CONNECTED
    }

    private volatile ConnectionState connectionState = ConnectionState.IDLE;

    /**
     * True while a connection to the old phone is being made, so a second request waits for it.
     */
    private volatile boolean connectingToPeer = false;

    private final BroadcastReceiver linkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The link is done once the device sits on the scanned network it was joining.
                if (info != null && info.isConnected() && getConnectionState() == ConnectionState.CONNECTING
                        && isScannedSsidCurrent()) {
                    setConnectionState(ConnectionState.CONNECTED);
                    onLinkDone();
                }
            } else if ("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS".equals(intent.getAction())) {
                onProgress(intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreState(savedInstanceState, savedInstanceState == null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
        registerReceiver(linkReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(linkReceiver);
        super.onPause();
    }

    /**
     * Called from onCreate with the saved state; first is true on the first start.
     */
    protected void onRestoreState(Bundle state, boolean first) {
    }

    public final ConnectionState getConnectionState() {
        return connectionState;
    }

    public final void setConnectionState(ConnectionState state) {
        connectionState = state;
    }

    /**
     * The SSID of the current Wi-Fi network, without quotes.
     */
    protected String getCurrentSsid() {
        return getCurrentWifiSsid();
    }

    /**
     * True when the network named by the scanned code is the current one.
     */
    protected boolean isScannedSsidCurrent() {
        String ssid = getScannedSsid();
        return ssid.length() > 0 && ssid.equalsIgnoreCase(getCurrentSsid());
    }

    /**
     * The link changed: the scanned code is connected again over it.
     */
    protected final void proceedWithTransfer() {
        dismissProgressDialog();
        connectToScannedCode();
    }

    /**
     * Stops the scanner and records the Wi-Fi the connection is made over.
     */
    protected final void prepareConnection() {
        stopScanning();
        logWifiInfo();
    }

    /**
     * Shows that the network of the scanned code could not be joined; the answer comes back as
     * request 203.
     */
    protected final void showConnectError(String ssid) {
        setConnectionState(ConnectionState.IDLE);
        Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
        intent.putExtra("TITLE_FULL", getString(R.string.mct_connect_error_title));
        intent.putExtra("BODY_FULL", getString(R.string.mct_connect_error_body, ssid));
        startActivityForResult(intent, 203);
    }

    /**
     * Shows how far the old phone has got with preparing its content.
     */
    public void onProgress(int percent) {
        setProgressMessage(getString(R.string.mct_inventory_progress, percent));
    }

    /**
     * Connects to the old phone. The addresses are tried in order: the primary endpoint, the
     * endpoint list ("ip:port|ip:port"), then host with port. An address answers when its
     * inventory arrives; the content selection screen then opens. When none answers, a message
     * says so and scanning may start again.
     */
    protected final void connectToTarget(final String host, final int port, final String endpoints,
            final String primaryEndpoint) {
        if (connectingToPeer) {
            return;
        }
        connectingToPeer = true;
        stopScanning();
        updateProgressDialog(getString(R.string.connecting_progress));
        final List<String[]> addresses = listAddresses(host, port, endpoints, primaryEndpoint);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean connected = connectToAny(addresses);
                if (connected) {
                    recordWireStatistics(getResources().getIntArray(R.array.mct_wire_test_sizes));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectingToPeer = false;
                        dismissProgressDialog();
                        if (connected) {
                            mFeedbackManager.handleScoringEvent(3);
                            launchActivity(ClientContentTransferActivity.class);
                            finish();
                        } else {
                            mFeedbackManager.handleScoringEvent(4);
                            showMessage(getString(R.string.mct_connect_failed));
                        }
                    }
                });
            }
        }, "MCT_ConnectToTarget").start();
    }

    /**
     * Each entry is {address, port}.
     */
    static List<String[]> listAddresses(String host, int port, String endpoints, String primaryEndpoint) {
        List<String> candidates = new ArrayList<String>();
        if (!TextUtils.isEmpty(primaryEndpoint)) {
            candidates.add(primaryEndpoint);
        }
        if (!TextUtils.isEmpty(endpoints)) {
            for (String endpoint : endpoints.split("\\|")) {
                if (endpoint.trim().length() > 0 && !candidates.contains(endpoint.trim())) {
                    candidates.add(endpoint.trim());
                }
            }
        }
        List<String[]> result = new ArrayList<String[]>();
        for (String candidate : candidates) {
            result.add(splitEndpoint(candidate, port));
        }
        if (!TextUtils.isEmpty(host)) {
            result.add(new String[] {host.trim(), String.valueOf(port)});
        }
        return result;
    }

    /**
     * "10.0.0.2:8080" gives {10.0.0.2, 8080}, "[fd07::1]:8080" gives {fd07::1, 8080}; without a port
     * the given one is used.
     */
    static String[] splitEndpoint(String endpoint, int defaultPort) {
        String address = endpoint;
        String port = String.valueOf(defaultPort);
        if (endpoint.startsWith("[")) {
            int close = endpoint.indexOf(']');
            if (close > 0) {
                address = endpoint.substring(1, close);
                if (endpoint.length() > close + 2 && endpoint.charAt(close + 1) == ':') {
                    port = endpoint.substring(close + 2);
                }
            }
        } else {
            int colon = endpoint.lastIndexOf(':');
            if (colon > 0 && endpoint.indexOf(':') == colon) {
                address = endpoint.substring(0, colon);
                port = endpoint.substring(colon + 1);
            }
        }
        return new String[] {address, port};
    }

    private boolean connectToAny(List<String[]> addresses) {
        // The transfer service is bound asynchronously; it is waited for a little while.
        long deadline = SystemClock.elapsedRealtime() + 10000L;
        while (transferService == null && SystemClock.elapsedRealtime() < deadline && !isFinishing()) {
            SystemClock.sleep(100L);
        }
        if (transferService == null) {
            return false;
        }
        int timeout = getResources().getInteger(R.integer.mct_connect_timeout_ms);
        for (String[] address : addresses) {
            if (isFinishing()) {
                break;
            }
            try {
                int port = Integer.parseInt(address[1]);
                transferService.setRemoteEndpoint("p2p", address[0], port, false);
                // Waits for the old phone's inventory, while it is still being prepared too.
                transferService.setRetryPolicy(timeout, "", 0, false);
                if (transferService.isRunning()) {
                    // The settings (applications, wallpapers, ...) come with the inventory.
                    transferService.isSupported(timeout);
                    setAdditionalValue("peer_address", address[0]);
                    return true;
                }
            } catch (NumberFormatException e) {
                mLog.w(getClass().getSimpleName(), "bad port in address ", address[0], ":", address[1]);
            } catch (RemoteException e) {
                mLog.w(getClass().getSimpleName(), "connection to ", address[0], " failed: ", e);
            }
        }
        return false;
    }

    /**
     * Connects to what the scanned code names, joining its network first when needed.
     */
    protected abstract void connectToScannedCode();

    /**
     * The network (SSID) the scanned code names, "" before anything was scanned.
     */
    protected abstract String getScannedSsid();

    /**
     * Stops the scanner and its timeout.
     */
    protected abstract void stopScanning();

    /**
     * Shows a short message to the user.
     */
    protected abstract void showMessage(String message);

    /**
     * The device has joined the network the scanned code names.
     */
    public abstract void onLinkDone();
}
