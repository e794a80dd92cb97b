/*
 * Drives the new phone's NSD scanner in three cases. In the first, the old phone is found over a
 * simulated NSD resolve pointing at a ServerSocket the test owns. The test then reads the
 * scanner's first line, answers with the old phone's address, and expects the client transfer
 * screen. In the second, a 5 GHz link and a code with a single endpoint lead straight to that
 * screen. In the third, on a phone with Wi-Fi Direct and no useful link, the user's yes must make
 * the scanner create a group, record its name and passphrase, and disable the saved network while
 * keeping Wi-Fi on.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;
import com.bridato.syncdrive.android.ui.p2p.nsd.NsdHelper;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCodeP2P;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new phone's NSD scanner (what MctAbstractStartupActivity opens when mct_nsd_scanning
 * is set): the old phone found over NSD, and the Wi-Fi Direct group offered on a slow link.
 */
@RunWith(RobolectricTestRunner.class)
public class MCTNsdQRCodeScanningTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own setup and old
     * phone.
     */
    final MctScreensTestSetup setup = new MctScreensTestSetup();

    /**
     * The old phone's server is stopped even when a test fails. The third test never starts one,
     * and stopOldPhone skips the pause then because oldPhone is still null.
     */
    @After
    public void tearDown() throws Exception {
        setup.stopOldPhone();
    }

    @Test
    public void theOldPhoneFoundOverNsdSendsItsAddressAndTheScannerConnectsToIt() throws Exception {
        // The value from the old phone's binder is used as the port inside the QR codes below.
        int port = setup.startOldPhone().getProgress();
        MctScreensTestSetup.bindTransferService();
        shadowOf(setup.app).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the system pick a free port. The 30000 ms timeout makes accept() at 452
        // throw after 30 seconds instead of hanging when the scanner never connects.
        ServerSocket oldPhoneLink = new ServerSocket(0);
        oldPhoneLink.setSoTimeout(30000);

        final MCTNsdQRCodeScanning scanner = Robolectric.buildActivity(MCTNsdQRCodeScanning.class).setup().get();
        // the new phone announces its own message link and looks for the old phone's
        ShadowNsdManager nsd = shadowOf((NsdManager) setup.app.getSystemService(Context.NSD_SERVICE));
        // The unresolved info with the helper's service name finds the scanner's registration
        // listener. The port registered through it must be the local port of the scanner's own
        // nsdConnection.
        NsdServiceInfo announced = service(NsdHelper.SERVICE_NAME, null, 0);
        assertEquals(scanner.nsdConnection.getLocalPort(),
                nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(announced)).getPort());
        NsdServiceInfo found = service("MCT (2)", null, 0);
        // Discovery and resolution are simulated in order: found with no host, then resolved to
        // loopback and the test's ServerSocket port, which the scanner should then dial.
        nsd.getDiscoveryListeners(NsdHelper.SERVICE_TYPE).get(0).onServiceFound(found);
        nsd.getResolveListeners(found).get(0).onServiceResolved(
                service("MCT (2)", InetAddress.getLoopbackAddress(), oldPhoneLink.getLocalPort()));

        // the old phone's code names its Wi-Fi Direct group; the user retries the link
        MctScreensTestSetup.showQrCode((QRSurfaceView) scanner.findViewById(R.id.iG),
                new QRCodeP2P(QRCode.Os.android, "", port, "DIRECT-ab-OldPhone", "", "", "", null).toString());
        // The click at 451 happens only after the preview frame has been decoded and the scanner
        // has stored the code.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.qrCode != null;
            }
        });
        scanner.findViewById(R.id.bf).performClick();
        // Blocks until the scanner opens the link to the resolved address, or times out as set at
        // 430.
        Socket link = oldPhoneLink.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
        assertEquals("Test", in.readLine());
        // the old phone tells its address over the link: the scanner connects to its transfer server
        new PrintWriter(link.getOutputStream(), true).println("Target: NEWIP127.0.0.1");
        nextStarted(ClientContentTransferActivity.class.getName());
        link.close();
        oldPhoneLink.close();
    }

    @Test
    public void onAGoodLinkTheScannerConnectsToTheOnlyEndpointOfTheOldPhonesCode() throws Exception {
        int port = setup.startOldPhone().getProgress();
        MctScreensTestSetup.bindTransferService();
        shadowOf(setup.app).grantPermissions(Manifest.permission.CAMERA);
        // a 5 GHz link: no Wi-Fi Direct offered
        WifiInfo info = ShadowWifiInfo.newInstance();
        // 5180 MHz lies in the 5 GHz band. Without a slow link the scanner should go straight to
        // the code's single endpoint, with no Wi-Fi Direct dialog.
        shadowOf(info).setFrequency(5180);
        shadowOf((WifiManager) setup.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        final MCTNsdQRCodeScanning scanner = Robolectric.buildActivity(MCTNsdQRCodeScanning.class).setup().get();
        // the old phone's code names its one address
        MctScreensTestSetup.showQrCode((QRSurfaceView) scanner.findViewById(R.id.iG),
                new QRCodeP2P(QRCode.Os.android, "OldPhone", port, "", "", "127.0.0.1:" + port, "", null).toString());
        nextStarted(ClientContentTransferActivity.class.getName());
    }

    @Test
    public void onASlowLinkThePhoneOpensAWifiDirectGroupWhenTheUserAgrees() throws Exception {
        shadowOf(setup.app).grantPermissions(Manifest.permission.CAMERA);
        // a phone with Wi-Fi Direct
        FeatureInfo wifiDirect = new FeatureInfo();
        wifiDirect.name = PackageManager.FEATURE_WIFI_DIRECT;
        shadowOf(setup.app.getPackageManager()).addSystemAvailableFeature(wifiDirect);
        // The feature is both listed and set, so it is reported whichever PackageManager query the
        // scanner uses.
        shadowOf(setup.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        final WifiManager wifi = (WifiManager) setup.app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        final int homeId = wifi.addNetwork(home);
        // The home network is enabled without disabling others, so 519 can see the scanner turn it
        // off.
        wifi.enableNetwork(homeId, false);

        final MCTNsdQRCodeScanning scanner = Robolectric.buildActivity(MCTNsdQRCodeScanning.class).setup().get();
        // Wi-Fi is on without a link speed worth the name
        MctScreensTestSetup.showQrCode((QRSurfaceView) scanner.findViewById(R.id.iG),
                new QRCodeP2P(QRCode.Os.android, "", 8080, "", "", "", "", null).toString());
        // The dialog shows up asynchronously after the frame is handled, so the test waits for an
        // alert whose message equals the ws string.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && scanner.getString(R.string.ws).equals(shadowOf(dialog).getMessage().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive click, including the group
        // request.
        shadowOf(Looper.getMainLooper()).idle();

        // the system creates the group this phone asked for and reports the device's new state
        WifiP2pGroup group = new WifiP2pGroup();
        shadowOf(group).setNetworkName("DIRECT-xy-NewPhone");
        shadowOf(group).setPassphrase("p2p pass");
        // The group is keyed to the scanner's own channel, so a group-info query on that channel
        // returns this name and passphrase.
        shadowOf((WifiP2pManager) scanner.getSystemService(Context.WIFI_P2P_SERVICE))
                .setGroupInfo(scanner.wifiDirect.channel, group);
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "NewPhone";
        setup.app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
        // The group name is recorded after the device-changed broadcast, so the test waits for
        // that and for the saved network to be disabled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Wi-Fi kept on, the saved network no longer joined
                return scanner.wifiDirect.getNetworkName() != null && !shadowOf(wifi).isNetworkEnabled(homeId);
            }
        });
        assertEquals("DIRECT-xy-NewPhone", scanner.wifiDirect.getNetworkName());
        assertEquals("p2p pass", scanner.wifiDirect.getPassphrase());
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Host and port are set only when a host is given. Found and announced infos therefore carry
     * just the name and type, and only the resolved one has an address.
     */
    private static NsdServiceInfo service(String name, InetAddress host, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(NsdHelper.SERVICE_TYPE);
        if (host != null) {
            info.setHost(host);
            info.setPort(port);
        }
        return info;
    }
}
