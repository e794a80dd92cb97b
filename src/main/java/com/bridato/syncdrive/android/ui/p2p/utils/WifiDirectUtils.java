/*
 * Static helpers for the peer-to-peer Wi-Fi flow: restoring the ordinary Wi-Fi connection and
 * leaving any Wi-Fi Direct group, switching Wi-Fi Direct on through reflection, and checking
 * whether the device offers Wi-Fi Direct and whether a link is fast enough. resetWifiConnections
 * reads the SSID saved by MCTQRCodeScanning and clears it at the end, so it should run only once
 * that saved network is no longer needed.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.minonia.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class WifiDirectUtils {

    private static String TAG = "WifiDirectUtils";

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void resetWifiConnections(Activity activity, Log log){
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()){
            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            if(wifiConfigurationList != null && !wifiConfigurationList.isEmpty()){
                for (WifiConfiguration i:wifiConfigurationList) {
                    // The saved SSID is compared both bare and wrapped in double quotes, because
                    // WifiConfiguration.SSID holds plain-text names in quotes; a saved Home
                    // matches both Home and "Home".
                    String ssid = MCTQRCodeScanning.getSavedSsid();
                    if(ssid != null && (ssid.equals(i.SSID) || String.format("\"%s\"", ssid).equals(i.SSID))){
                        // Only the saved network is enabled with disableOthers true; networks met
                        // before it were enabled without disabling others, and networks after it
                        // are left alone because the loop stops here.
                        wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reconnect();
                        break;
                    } else {
                        wifiManager.enableNetwork(i.networkId, false);
                    }
                }
            }
            // Runs whether or not a match was found, so the device also reconnects when the loop
            // has only re-enabled networks.
            wifiManager.reconnect();
        }

        if(isWifiP2pClassAvailable(log)){
            WifiP2pManager manager = (WifiP2pManager)activity.getSystemService(Context.WIFI_P2P_SERVICE);
            if(manager != null){
                // A fresh channel is opened on the main looper only to remove the current group;
                // the listeners are null, so the outcome is not reported.
                manager.removeGroup(manager.initialize(activity, activity.getMainLooper(), null), null);
            }
        }
        // Cleared last because the loop above reads the saved SSID on every pass.
        MCTQRCodeScanning.setSavedSsid(null);
    }

    public static void enableP2pReflective(WifiP2pManager msg, WifiP2pManager.Channel channel, Log log){
        // Call enableP2p through reflection
        try {
            Class<?> p2p = Class.forName("android.net.wifi.p2p.WifiP2pManager");
            // Any failure, such as a platform without a public enableP2p(Channel), is swallowed
            // and leaves Wi-Fi Direct as it was.
            Method enableP2p = p2p.getMethod("enableP2p", new Class[] { WifiP2pManager.Channel.class });
            enableP2p.setAccessible(true);
            enableP2p.invoke(msg, new Object[] { channel });
            enableP2p.setAccessible(false);
        } catch (Exception e) {
        }
    }

    public static boolean isWifiP2pClassAvailable(Log log){
        boolean result = true;
        try {
            Class<?> p2p = Class.forName("android.net.wifi.p2p.WifiP2pManager");
            if(p2p == null){
                result = false;
            }
        } catch (ClassNotFoundException e) {
            // The result is false only when the class cannot be loaded.
            result = false;
        }
        return result;
    }

    public static boolean isGoodConnection(WifiInfo wifiInfo, int speed){

        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getFrequency exists only from Lollipop on. Any 5 GHz link counts as good; a 2.4 GHz
            // link needs a link speed strictly above speed: at 2437 MHz, 54 Mbps beats a speed of
            // 24, but 24 Mbps does not. Below 2400 MHz the result is false.
            if (wifiInfo.getFrequency() >= 5000 || (wifiInfo.getFrequency() >= 2400.0 && wifiInfo.getLinkSpeed() > speed)) {
                result = true;
            }
        } else {
            if (wifiInfo.getLinkSpeed() > speed) {
                result = true;
            }
        }

        return result;
    }

    public static boolean hasWifiDirectFeature(Context context){
        final FeatureInfo[] mFeatures = context.getPackageManager().getSystemAvailableFeatures();
        boolean result = false;
        for (FeatureInfo mFeature : mFeatures) {
            // Null entries and null names are skipped; the name match ignores case and the loop
            // stops at the first hit.
            if (mFeature != null && mFeature.name != null
                    && mFeature.name.equalsIgnoreCase(PackageManager.FEATURE_WIFI_DIRECT)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
