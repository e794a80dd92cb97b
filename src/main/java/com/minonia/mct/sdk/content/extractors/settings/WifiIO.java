/*
 * Copies the device's saved Wi-Fi configurations into Wifi containers and recreates them on
 * another device. extract maps each WifiConfiguration through toWifi into the wifis field that
 * getWifis returns. restore maps each received Wifi back through toConfiguration and adds it
 * through WifiManager. Networks already saved, or added earlier in the same run, are skipped by
 * exact SSID match. Values cross between the two mappings under string keys ("SSID", "priority",
 * "wep_key0" and so on), so a key renamed on one side must be renamed on the other.
 */
package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Wifi;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi networks saved on the device (WifiManager.getConfiguredNetworks): SSID, priority,
 * hidden flag, key, WEP keys and the allowed protocols, key management, authentication and
 * ciphers. The restore adds each network whose SSID is not saved yet.
 */
@SuppressWarnings("deprecation")
public class WifiIO implements SettingsIO {

    static final String TAG = "WifiIO";
    /**
     * Category key used in every progress callback.
     */
    static final String LABEL = "wifi";

    private final Context context;
    private final Log log;
    /**
     * Null on the extract side until extract runs; restore then adds nothing.
     */
    private Wifis wifis;

    /** Extract side. */
    public WifiIO(Context context, Log log) {
        this(context, log, null);
    }

    /** Restore side, with the networks of the old phone. */
    public WifiIO(Context context, Log log, Wifis wifis) {
        this.context = context;
        this.log = log;
        this.wifis = wifis;
    }

    public final Wifis getWifis() {
        return wifis;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void extract(ContentProgress progress, ExtractionEngine engine) {
        List<Wifi> list = new ArrayList<Wifi>();
        try {
            // A null list is treated as no saved networks.
            List<WifiConfiguration> networks = getWifiManager().getConfiguredNetworks();
            if (networks != null) {
                for (WifiConfiguration network : networks) {
                    list.add(toWifi(network));
                    progress.onProgress(LABEL, new ProgressInfo(list.size(), networks.size()));
                }
            }
        } catch (Exception e) {
            // Networks read before the failure are kept, and onComplete still reports them.
            progress.onError(LABEL, e);
        }
        wifis = new Wifis(list);
        progress.onComplete(LABEL, list.size());
    }

    /**
     * Field names written here are the ones toConfiguration reads back.
     */
    static Wifi toWifi(WifiConfiguration network) {
        Wifi wifi = new Wifi();
        wifi.setString("SSID", network.SSID);
        wifi.setInt("priority", network.priority);
        // Stored as 1 or 0; toConfiguration treats only 1 as hidden.
        wifi.setInt("hiddenSSID", network.hiddenSSID ? 1 : 0);
        wifi.setString("preSharedKey", network.preSharedKey);
        wifi.setInt("wepTxKeyIndex", network.wepTxKeyIndex);
        // wep_key0..wep_key<n-1> with n the count up to the last key set, as loadWepKeys reads them.
        int keys = 0;
        // For example, the slots {k0, null, k2, null} give keys = 3, storing wep_key0, a null
        // wep_key1 and wep_key2.
        if (network.wepKeys != null) {
            // At most four slots are examined, even if the array is longer.
            for (int i = 0; i < network.wepKeys.length && i < 4; i++) {
                if (network.wepKeys[i] != null) {
                    keys = i + 1;
                }
            }
            for (int i = 0; i < keys; i++) {
                wifi.setString("wep_key" + i, network.wepKeys[i]);
            }
        }
        // 0 when wepKeys is null or every examined slot is null.
        wifi.setInt("wepKeysN", keys);
        wifi.setAllowedProtocols(network.allowedProtocols);
        wifi.setAllowedKeyManagement(network.allowedKeyManagement);
        wifi.setAllowedAuthAlgorithms(network.allowedAuthAlgorithms);
        wifi.setAllowedPairwiseCiphers(network.allowedPairwiseCiphers);
        wifi.setAllowedGroupCiphers(network.allowedGroupCiphers);
        return wifi;
    }

    /**
     * Starts from a fresh WifiConfiguration and overlays the received values, so fields not
     * carried over keep their defaults.
     */
    static WifiConfiguration toConfiguration(Wifi wifi) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = wifi.getString("SSID");
        // A missing number reads as -1.
        network.priority = Math.max(0, wifi.getInt("priority"));
        // Any value other than 1, including a missing one, gives a visible network.
        network.hiddenSSID = wifi.getInt("hiddenSSID") == 1;
        String key = wifi.getString("preSharedKey");
        // The system hands out a saved key as "*"; such a key is not restored.
        if (!TextUtils.isEmpty(key) && !"*".equals(key)) {
            network.preSharedKey = key;
        }
        // Four slots are filled from the received keys; empty entries leave the configuration's
        // own slot untouched.
        String[] wepKeys = new String[4];
        wifi.loadWepKeys(wepKeys);
        for (int i = 0; i < 4; i++) {
            if (!TextUtils.isEmpty(wepKeys[i])) {
                network.wepKeys[i] = wepKeys[i];
            }
        }
        // Negative values, such as a missing index, become slot 0.
        network.wepTxKeyIndex = Math.max(0, wifi.getInt("wepTxKeyIndex"));
        // OR-ing sets the received bits on the new configuration's empty BitSets.
        network.allowedProtocols.or(wifi.getAllowedProtocols());
        network.allowedKeyManagement.or(wifi.getAllowedKeyManagement());
        network.allowedAuthAlgorithms.or(wifi.getAllowedAuthAlgorithms());
        network.allowedPairwiseCiphers.or(wifi.getAllowedPairwiseCiphers());
        network.allowedGroupCiphers.or(wifi.getAllowedGroupCiphers());
        return network;
    }

    /**
     * Adds each network not saved yet (by SSID) and enables it without connecting; the count
     * completed is the number added.
     */
    public final void restore(ContentProgress progress) {
        List<Wifi> list = wifis != null ? wifis.getList() : Collections.<Wifi>emptyList();
        WifiManager wifiManager = getWifiManager();
        // SSIDs already saved on this device, compared to received SSIDs as exact strings.
        List<String> saved = new ArrayList<String>();
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                saved.add(network.SSID);
            }
        }
        int done = 0;
        int added = 0;
        for (Wifi wifi : list) {
            done++;
            String ssid = wifi.getString("SSID");
            try {
                // Empty SSIDs and SSIDs already saved are skipped but still counted in done.
                if (!TextUtils.isEmpty(ssid) && !saved.contains(ssid)) {
                    int networkId = wifiManager.addNetwork(toConfiguration(wifi));
                    // addNetwork returns -1 when the network could not be added.
                    if (networkId == -1) {
                        progress.onError(LABEL, new Exception("network not added: " + ssid));
                    } else {
                        // Passing false leaves the other saved networks enabled.
                        wifiManager.enableNetwork(networkId, false);
                        // Recorded so that a repeated SSID later in the list is not added twice.
                        saved.add(ssid);
                        added++;
                    }
                }
            } catch (Exception e) {
                // Logged as well as reported, and the loop continues with the next network.
                log.e(TAG, "cannot add network ", ssid, e);
                progress.onError(LABEL, e);
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        // The configuration is saved only when at least one network was added.
        if (added > 0) {
            wifiManager.saveConfiguration();
        }
        progress.onComplete(LABEL, added);
    }
}
