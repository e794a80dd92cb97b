/*
 * Gathers details of the current Wi-Fi connection and sends them through the data collector.
 * collectWifiInfo fills the shared DataCollection and builds analysisResult, and
 * sendDataCollection stamps the session id and hands a merged collection to DCHelper on a new
 * thread; both return this so they can be chained in that order. The constructor injects mLog and
 * fetches WifiManager from the application instance.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.dc.DCHelper;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class WifiAnalyser {

    WifiManager wifiManager;

    final DataCollection dataCollection = new DataCollection();

    @Inject
    Log mLog;


    public WifiAnalyser() {
        SyncDriveApplication.getInstance().inject(this);

        wifiManager = (WifiManager) SyncDriveApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }

    String analysisResult;

    public final WifiAnalyser collectWifiInfo(){
        WifiInfo info = wifiManager.getConnectionInfo();

        // The SSID, and an empty string when none is reported.
        String ssid = info.getSSID() != null ? String.valueOf(info.getSSID()) : "";
        int rssi = info.getRssi();

        int frequency;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // older releases have no frequency in WifiInfo; look it up in the scan results
            frequency = 0;
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // The first scan result whose SSID equals the connected one supplies the frequency;
            // with no match it stays 0.
            for (ScanResult result : scanResults)
            {
                if (ssid.equals(result.SSID))
                {
                    frequency = result.frequency;
                    break;
                }
            }
        }
        else
        {
            frequency = info.getFrequency();
        }

        // Buckets the RSSI into four levels, 0 to 3.
        final int level = WifiManager.calculateSignalLevel(rssi, 4);

        int channel = -1;
        // 2.4 GHz: 2437 MHz gives (2437-2412)/5+1 = 6 and 2484 is channel 14; 5 GHz: 5180 gives
        // (5180-5170)/5+34 = 36; anything else, including 0, stays -1.
        if (frequency >= 2412 && frequency <= 2484)
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        if (frequency >= 5170 && frequency <= 5825)
            channel = (frequency - 5170) / 5 + 34;

        // RSSI offset by 90, for example -60 dBm gives 30.
        int powerLevel = 90 + rssi;

        String securityType = "<unknown>";
        String linkSpeed = info.getLinkSpeed() + "Mbps";


            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null)
            {
                for (WifiConfiguration network : configuredNetworks)
                {
                    // Only the first configured network with the same SSID is used; its allowed
                    // key management names are joined with "+", such as WPA_PSK, and an empty set
                    // gives an empty string.
                    if (ssid.equals(network.SSID))
                    {
                        List<String> allowedKeyManagement = new ArrayList<String>();
                        for (int i = 0; i < WifiConfiguration.KeyMgmt.strings.length; i++)
                        {
                            if (network.allowedKeyManagement.get(i))
                            {
                                allowedKeyManagement.add(WifiConfiguration.KeyMgmt.strings[i]);
                            }
                        }
                        securityType = TextUtils.join("+", allowedKeyManagement);
                        break;
                    }
                }
            }


        dataCollection.getNetworkInfo().setValue("ssid", ssid);
        dataCollection.getNetworkInfo().setValue("link_speed", info.getLinkSpeed());
        // A frequency at or below 2484, including 0, is recorded as 2400 and anything higher as
        // 5000.
        dataCollection.getNetworkInfo().setValue("channel_width",frequency<=2484?2400:5000);
        dataCollection.getNetworkInfo().setValue("link_type", ssid);

        // Eleven comma-separated fields: SSID twice, RSSI, frequency, level, channel, power level,
        // security type, and the link speed text three times.
        this.analysisResult = TextUtils.join(",", new Object[]{
                ssid,
                ssid,
                rssi, //signal strength
                frequency,
                level,
                channel,
                powerLevel,
                securityType,
                linkSpeed,
                linkSpeed,
                linkSpeed
        });


        return this;
    }

    public final WifiAnalyser sendDataCollection()
    {

        String logFileName = "MCT";

        SyncDriveApplication app = SyncDriveApplication.getInstance();

        String session = DataCollectorHandler.getSessionId();
        // An absent session id is sent as an empty string.
        String sessionId = session != null ? session : "";
        dataCollection.setSessionId(sessionId);

        final MergedCollection collection = new MergedCollection(dataCollection);

        // Strings are read on the calling thread; only the DCHelper start runs on the new thread.
        String message = app.getString(R.string.data_collection_message);
        String title = app.getString(R.string.data_collection_title);
        String negativeBtn = app.getString(R.string.data_collection_negative);

        new Thread(new Runnable() {
            @Override
            public void run() {
                new DCHelper(app, mLog, logFileName, collection, message, title, negativeBtn).start();
            }
        }).start();

        return this;
    }
}
