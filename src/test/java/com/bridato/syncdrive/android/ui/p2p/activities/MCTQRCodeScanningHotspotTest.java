package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCodeP2P;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new phone: a code naming the old phone's hotspot. In a class (and so a test JVM) of its
 * own: the scanner's join outlives the test and slows the next test's connect.
 */
@RunWith(RobolectricTestRunner.class)
public class MCTQRCodeScanningHotspotTest {

    final MctScreensTestSetup setup = new MctScreensTestSetup();

    @After
    public void tearDown() throws Exception {
        setup.stopOldPhone();
    }

    @Test
    public void aCodeNamingTheOldPhonesHotspotJoinsItThenConnects() throws Exception {
        int port = setup.startOldPhone().getProgress();
        MctScreensTestSetup.bindTransferService();
        shadowOf(setup.app).grantPermissions(Manifest.permission.CAMERA);
        final WifiManager wifi = (WifiManager) setup.app.getSystemService(Context.WIFI_SERVICE);
        // the scanner joins from an AsyncTask: here on threads of its own, so that it starts at once
        // rather than queued behind the background work of the app or of a test before
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());

        MCTQRCodeScanning scanner = Robolectric.buildActivity(MCTQRCodeScanning.class).setup().get();
        MctScreensTestSetup.showQrCode((QRSurfaceView) scanner.findViewById(R.id.qr_surface_view), new QRCodeP2P(
                QRCode.Os.android, "OldPhone", port, "OldPhoneAP", "hotspot pass", "127.0.0.1:" + port, "", null).toString());
        // the scanner has the system join the network the code names
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "\"OldPhoneAP\"".equals(wifi.getConnectionInfo().getSSID());
            }
        });

        // the system reports the link to the hotspot: the scanner goes on to the old phone
        Intent linked = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        linked.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        setup.app.sendBroadcast(linked);
        nextStarted(ClientContentTransferActivity.class.getName());
    }
}
