/*
 * Tests how known routers are joined and later forgotten. A RoutersList built from
 * SSID-to-password pairs decides which access points auto-connect. AutoConnectionHandler turns a
 * scanned point into a WPA-PSK WifiConfiguration and connects to it. removeRouterNetworks, run on
 * a configured Mct, then removes the router's network while the user's own saved network stays.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutersListTest {

    /**
     * Lists the saved networks' SSIDs as stored, quotes included, in the order WifiManager returns
     * them.
     */
    List<String> configuredSsids(WifiManager wifi) {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            ssids.add(c.SSID);
        }
        return ssids;
    }

    @Test
    public void storeRouterIsJoinedWithItsPasswordAndForgottenAfterTheTransfer() throws Exception {
        MctTestSetup setup = new MctTestSetup();
        Map<String, String> passwords = new HashMap<>();
        // Keys may be given with or without quotes, and the lookups below match either form.
        passwords.put("\"MCT-Store\"", "secret123");
        passwords.put("Guest", "");
        RoutersList routers = new RoutersList(passwords);
        // A non-empty password makes a router auto-connect; an empty one leaves it known but not
        // auto-connected.
        assertTrue(routers.isAutoConnectRouter("MCT-Store"));
        assertFalse(routers.isAutoConnectRouter("\"Guest\""));
        assertTrue(routers.contains("\"Guest\""));

        WifiManager wifi = (WifiManager) setup.app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        // The user's own saved network, which must survive the cleanup.
        wifi.addNetwork(home);
        // The scan result advertises WPA2-PSK, so the built config must use WPA_PSK key
        // management.
        ScanResult scan = ShadowScanResult.newInstance("MCT-Store", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        AccessPoint store = new AccessPoint(setup.app, setup.log, PreferenceManager.getDefaultSharedPreferences(setup.app), false, scan);
        AutoConnectionHandler handler = new AutoConnectionHandler(setup.app, setup.log, routers, wifi,
                (ConnectivityManager) setup.app.getSystemService(Context.CONNECTIVITY_SERVICE));

        WifiConfiguration config = handler.buildConfig(store);
        assertEquals("\"MCT-Store\"", config.SSID);
        // Both SSID and key are wrapped in quotes, the form WifiConfiguration uses for ASCII
        // values.
        assertEquals("\"secret123\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(handler.connectToPoint(store));
        assertEquals("\"MCT-Store\"", wifi.getConnectionInfo().getSSID());

        // the phone keeps the joined network (Robolectric's WifiManager does not save it itself)
        wifi.addNetwork(config);

        // Cleanup runs through a freshly configured Mct given the same RoutersList, so it knows
        // which network to remove.
        setup.configure(setup.app, Collections.<String, RemoteStorageManager>emptyMap(), routers).removeRouterNetworks();
        assertEquals(Collections.singletonList("\"Home\""), configuredSsids(wifi));
    }
}
