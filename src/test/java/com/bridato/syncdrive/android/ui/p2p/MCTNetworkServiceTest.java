/*
 * Checks the network restore that follows a transfer: two saved Wi-Fi networks are added, the
 * service is started with the change-networks action and a routers list naming one of them, and
 * only the network that the list does not name stays configured.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minonia.mct.sdk.net.wifi.RoutersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Network restore: the service ClientExitActivity starts when the transfer is over. */
@RunWith(RobolectricTestRunner.class)
public class MCTNetworkServiceTest {

    @Test
    public void afterTheTransferTheStoreRoutersNetworksAreForgottenAndTheOthersKept() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // SSIDs are written in double quotes, as WifiConfiguration holds them, while the routers
        // list at 41 names the router without quotes.
        for (String ssid : new String[] {"\"Home\"", "\"MCT-Store\""}) {
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = ssid;
            wifi.addNetwork(network);
        }
        // as SyncDrive.onContentTransferFinished starts it
        Intent intent = new Intent(app, MCTNetworkService.class).setAction("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION");
        ServiceController<MCTNetworkService> service = Robolectric.buildService(MCTNetworkService.class, intent).create();
        // the store's routers (the app's graph knows none)
        service.get().mRoutersList = new RoutersList(Collections.singletonMap("MCT-Store", "secret123"));
        service.startCommand(0, 1);

        List<String> left = new ArrayList<>();
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            left.add(network.SSID);
        }
        // Exactly one entry may remain, and it must be the quoted "Home" network.
        assertEquals(Collections.singletonList("\"Home\""), left);
    }
}
