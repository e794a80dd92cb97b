/*
 * Runs an automatic Wi-Fi Direct setup for an activity. The constructor picks Wi-Fi Direct only
 * when the hotspot is off, isWifiUnavailable is true and the device supports the feature, and then
 * starts WifiDirectAsyncTask, which calls startWifiDirect. startWifiDirect opens a channel,
 * registers the broadcast receiver, removes any old group and creates a new one. onSuccess then
 * asks for group info, and onGroupInfoAvailable stores it. The receiver and the group creation
 * runnables read and write this object's package-visible fields directly.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.minonia.util.Log;

import java.util.Timer;

@TargetApi(14)
public class AutomaticWifiDirect implements WifiP2pManager.ActionListener,
        WifiP2pManager.GroupInfoListener {
    static final String TAG = AutomaticWifiDirect.class.getSimpleName();

    Activity activity;
    /**
     * Set by the receiver from state broadcasts; stays false until the first one arrives.
     */
    boolean p2pEnabled = false;
    /**
     * Actions are added only on the constructor's Wi-Fi Direct path; startWifiDirect and restart
     * register the receiver with this filter.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver = null;
    private WifiP2pManager p2pManager;
    /**
     * Starts as CONNECTING. It becomes NOT_SUPPORT when the feature is missing, and ENABLE or
     * DISABLE from state broadcasts.
     */
    AutomaticWifiDirect$WifiDirectStatusCodes status = AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING;
    /**
     * Written by the receiver and by onGroupInfoAvailable; group creation is tried only while
     * thisDevice is set and group is null.
     */
    WifiP2pDevice thisDevice;
    WifiP2pGroup group;
    /**
     * Null until startWifiDirect runs; WifiDirectAsyncTask checks it so startWifiDirect is not run
     * again.
     */
    WifiP2pManager.Channel channel;
    /**
     * cancelTimer and stop both allow this to be null.
     */
    private Timer timer = null;

    private boolean hotspotEnabled;

    /**
     * Decided once in the constructor; isWifiDirectAvailable also depends on it.
     */
    private boolean useWifiDirect;

    private ProgressDialog progressDialog;
    /**
     * Set only when the activity implements the status interface; every use checks it for null.
     */
    AutomaticWifiDirect$WifiDirectStatus statusListener;
    Log log;
    private final WifiHotSpotManager hotSpotManager;

    public AutomaticWifiDirect(Activity activity, WifiHotSpotManager hotSpotManager, Log log) {
        this.activity = activity;
        this.log = log;
        this.hotSpotManager = hotSpotManager;
        if (activity instanceof AutomaticWifiDirect$WifiDirectStatus) {
            this.statusListener = (AutomaticWifiDirect$WifiDirectStatus) activity;
        }
        hotspotEnabled = activity.getResources()
                .getBoolean(R.bool.hotspot_enabled);

        // True only when the hotspot is off and isWifiUnavailable holds, that is,
        // wifi_direct_enabled is set and Wi-Fi is off or has network id -1. Example: hotspot off,
        // Wi-Fi on, network id 5 gives false, so the rest of the constructor is skipped and status
        // stays CONNECTING.
        useWifiDirect = !hotSpotManager.isWifiApEnabled() && isWifiUnavailable();

        if (useWifiDirect) {
            // isWifiDirectAvailable reads useWifiDirect, so this call must come after the
            // assignment above.
            if (isWifiDirectAvailable(this.activity)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                status = AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING;
                // These actions must be in the filter before startWifiDirect registers the
                // receiver with it, or the receiver gets no broadcasts.
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                p2pManager = (WifiP2pManager) this.activity
                        .getSystemService(Context.WIFI_P2P_SERVICE);

               /*
                * we have to turn on WiFi prior to starting WiFi Direct
                */
                new AutomaticWifiDirect$WifiDirectAsyncTask(this, this.activity).execute();

            } else {
                // Wi-Fi Direct was wanted but the class or system feature is missing, so
                // isUnsupportedOrDisabled now returns true.
                status = AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT;
            }
        }
    }

    /**
     * Does nothing when no timer exists; a java.util.Timer drops its scheduled tasks on cancel and
     * can be cancelled more than once.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * True only when the wifi_direct_enabled resource is set and Wi-Fi is either disabled or has
     * no current network, which getConnectionInfo reports as network id -1. With the resource off
     * it returns false without asking the Wi-Fi service.
     */
    final boolean isWifiUnavailable() {
        boolean answer;
        if (!this.activity.getResources().getBoolean(R.bool.wifi_direct_enabled)) {
            answer = false;
        } else {
            WifiManager wifiManager =
                    (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int curNet = wifiInfo.getNetworkId();
            answer = !wifiManager.isWifiEnabled() || curNet == -1;
        }
        return answer;
    }

    /**
     * Returns true when it has queued a RunWifiDirectAsyncTask on the UI thread, which happens
     * only once this device is known and no group exists. The queued task checks Wi-Fi again and
     * starts Wi-Fi Direct only if no channel exists yet.
     */
    public final boolean startGroupCreationIfNeeded() {
        boolean answer;
        if (thisDevice != null && group == null) {

            activity.runOnUiThread(new AutomaticWifiDirect$RunWifiDirectAsyncTask(this));
            answer = true;
        } else {
            answer = false;
        }
        return answer;
    }

    public final void startWifiDirect() {

        // The constructor fetches the manager only on the Wi-Fi Direct path, so it may still be
        // null here.
        if (p2pManager == null) {
            p2pManager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        }

        // Each call makes a new channel and receiver and replaces both fields; WifiDirectAsyncTask
        // calls this only while channel is still null.
        channel = p2pManager.initialize(activity, activity.getMainLooper(), null);
        receiver =
                new AutomaticWifiDirect$WiFiDirectBroadcastReceiver(this, p2pManager, channel, statusListener);
        activity.registerReceiver(receiver, intentFilter);

        WifiDirectUtils.enableP2pReflective(p2pManager, channel, log);

        // Any old group is removed without a listener; createGroup then reports to this object,
        // whose onSuccess asks for group info.
        p2pManager.removeGroup(channel, null);
        p2pManager.createGroup(channel, this);
    }

    /**
     * When isWifiUnavailable is false, it clears the device and group, removes the group and
     * unregisters the receiver, ignoring any exception. Otherwise it registers the existing
     * receiver again. Either way it then tries group creation, which the first branch cannot start
     * because thisDevice is now null.
     */
    public final void restart() {
        if (!isWifiUnavailable()) {
            try {
                thisDevice = null;
                group = null;
                if (this.p2pManager != null) {
                    this.p2pManager.removeGroup(channel, null);
                }
                if (activity != null && receiver != null) {
                    activity.unregisterReceiver(receiver);
                }

            } catch (Exception ignore) {
                /* Ignore */
            }

        } else {
            if (receiver != null) {
                try {
                    activity.registerReceiver(receiver, intentFilter);
                } catch (IllegalArgumentException ignore) {
                    /* Ignore */
                }
            }
        }
        startGroupCreationIfNeeded();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and that is caught, so stop can be called again or after restart.
     */
    public final void stop() {
        cancelTimer();

        try {

            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException ignore) {
               /* Ignore */
        }

    }

    /**
     * True only when useWifiDirect is set, the Wi-Fi P2P class check passes and the package
     * manager reports FEATURE_WIFI_DIRECT; the class check runs first, so a failure skips the
     * feature lookup.
     */
    private boolean isWifiDirectAvailable(final Context context) {
        boolean answer = false;

        if (useWifiDirect) {
			/*
			 * check to see if this device has a WiFi Direct system feature first
			 */
            PackageManager pm = context.getPackageManager();
            answer = WifiDirectUtils.isWifiP2pClassAvailable(log) && pm
                    .hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        }
        return answer;
    }

    public final WifiP2pDevice getThisDevice() {
        return thisDevice;
    }

    public final WifiP2pGroup getGroup() {
        return group;
    }

    /**
     * This and getPassphrase return null while no group is stored, for example after a state
     * broadcast reported disabled.
     */
    public final String getNetworkName() {
        return group != null ? group.getNetworkName() : null;
    }

    public final String getPassphrase() {
        return group != null ? group.getPassphrase() : null;
    }

    /**
     * True after the constructor found no support or a state broadcast reported disabled;
     * CONNECTING and ENABLE both give false.
     */
    public final boolean isUnsupportedOrDisabled() {
        return status == AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT
                || status == AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE;
    }

    /**
     * True only while Wi-Fi Direct is available and neither this device nor a group has been
     * recorded, which holds before the first device broadcast.
     */
    public final boolean canConnect() {
        WifiP2pDevice wiFiP2pDevice = thisDevice;

        return isWifiDirectAvailable(activity)
                && wiFiP2pDevice == null
                && group == null
                && isWifiDirectAvailable(activity);
    }

    /**
     * Called after createGroup succeeds; it asks for group info on the same channel, so the reply
     * arrives in onGroupInfoAvailable.
     */
    @Override
    public void onSuccess() {
        if (this.p2pManager != null) {
            this.p2pManager.requestGroupInfo(channel, this);
        }

    }

    @Override
    public void onFailure(final int failureCode) {
    }

    /**
     * Also reached from the receiver's device-changed request. newGroup is null when no group
     * exists; it is stored as given, replacing any earlier group, and forwarded to the status
     * listener.
     */
    @Override
    public void onGroupInfoAvailable(final WifiP2pGroup newGroup) {
        new StringBuilder("onGroupInfoAvailable ").append(newGroup);
        if (progressDialog != null) {
            if (newGroup != null) {
                progressDialog.dismiss();
            }
        }
        group = newGroup;
        if (statusListener != null) {
            statusListener.onGroupAvailable(newGroup);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        if (group == null) {
        }
    }
}
