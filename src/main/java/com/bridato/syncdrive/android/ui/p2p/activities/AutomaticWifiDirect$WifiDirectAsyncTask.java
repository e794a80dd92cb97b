/*
 * Gets Wi-Fi ready in the background before Wi-Fi Direct starts. enableWifi returns a reason
 * string when it leaves Wi-Fi alone, and null after it has switched Wi-Fi on and disabled the
 * saved networks. onPostExecute runs on the UI thread and calls startWifiDirect only for a null
 * result while no channel exists, so a repeat run does not open a second channel.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

public class AutomaticWifiDirect$WifiDirectAsyncTask extends AsyncTask<Void, String, String> {
	final AutomaticWifiDirect direct;

    private WifiManager wifiManager;

    public AutomaticWifiDirect$WifiDirectAsyncTask(final AutomaticWifiDirect direct, final Activity activity) {
        super();
        this.direct = direct;
        
        wifiManager =
                (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(final Void... params) {
        return enableWifi();
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (result == null && this.direct.channel == null) {
        	this.direct.startWifiDirect();
        }
    }

    /*
     * This method enables WiFi if it is disabled
     * and also disables the saved networks
     * if not currently being used
     */
    private String enableWifi() {

       /*If there is a group already, don't disable the wifi network */
        if (this.direct.group != null) {
            // With a group already present, Wi-Fi is left as it is, and the non-null result keeps
            // onPostExecute from starting Wi-Fi Direct again.
            return "Group Available";
        }

       /*
        * check to see if we are on a wifi network
        */
        boolean networkAvailable =
        		this.direct.isWifiUnavailable();

        // isWifiUnavailable is false when the wifi_direct_enabled resource is off, or when Wi-Fi
        // is on and joined to a network; either way nothing changes and startWifiDirect is
        // skipped.
        if (!networkAvailable) {
            return "Active network connection available.";
        }

        wifiManager.setWifiEnabled(true);

        int wifiEnabledRetryCount = 0;
        // Waits at most 20 polls of 250 ms, about five seconds, for Wi-Fi to report enabled, and
        // goes on even if it never does.
        while (wifiEnabledRetryCount < 20) {
            if (wifiManager.isWifiEnabled()) {
                break;
            }
            wifiEnabledRetryCount++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                /* Ignore */
            }
        }

        // Every saved network is disabled, so the radio is on but set to join none of them; a null
        // or empty list is skipped.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if(configuredNetworks != null && !configuredNetworks.isEmpty()){
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                wifiManager.disableNetwork(wifiConfiguration.networkId);
            }
        }
        return null;
    }

}
