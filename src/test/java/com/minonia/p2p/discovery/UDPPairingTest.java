/*
 * Tests UDP discovery between two TransferService instances bound in Robolectric. The old phone
 * announces itself for a host id and an operation number on a free local port. The new phone's
 * discovery must broadcast the old phone's Identity. Two extra UDPPairing probes, one with a
 * different host id and one with a different operation, record any answer they get, and none may
 * arrive.
 */
package com.minonia.p2p.discovery;

import android.content.Intent;

import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UDPPairingTest {

    /**
     * Creates a service and wraps its binder in the AIDL interface, so each call yields an
     * independent phone.
     */
    static TransferServiceRemoteInterface bind() {
        return TransferServiceRemoteInterface.Stub.asInterface(
                Robolectric.setupService(TransferService.class).onBind(new Intent()));
    }

    @Test
    public void newPhoneDiscoversTheAnnouncedOldPhoneOnlyForItsHostAndOperation() throws Exception {
        final MctTestSetup setup = new MctTestSetup();
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // old phone can bind that port.
        DatagramSocket free = new DatagramSocket(0);
        int port = free.getLocalPort();
        free.close();
        TransferServiceRemoteInterface oldPhone = bind();
        TransferServiceRemoteInterface newPhone = bind();
        // 7 is the operation number both phones share; the probe with 8 below must not match it.
        oldPhone.startTransfer(7, "Old phone", "android", "host-1", "127.0.0.1", port);

        // probes for another host or another operation get no answer
        final List<Identity> strays = new ArrayList<>();
        UDPPairing.DiscoveryCallback stray = new UDPPairing.DiscoveryCallback() {
            public void onDiscovered(Identity identity) {
                strays.add(identity);
            }
        };
        UDPPairing otherHost = new UDPPairing();
        otherHost.discover(new Identity("host-2", "127.0.0.1", String.valueOf(port)), 7, stray);
        UDPPairing otherOperation = new UDPPairing();
        otherOperation.discover(new Identity("host-1", "127.0.0.1", String.valueOf(port)), 8, stray);

        // The discovered peer is announced by a broadcast with the given action, carrying the
        // Identity in the "result" extra.
        newPhone.startTransferFull(7, "New phone", "host-1", "127.0.0.1", String.valueOf(port), "test.PEER_FOUND");
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(setup.app).getBroadcastIntents().isEmpty();
            }
        });
        // Only the first broadcast is checked.
        Intent found = shadowOf(setup.app).getBroadcastIntents().get(0);
        assertEquals("test.PEER_FOUND", found.getAction());
        Identity peer = (Identity) found.getSerializableExtra("result");
        assertEquals("Old phone", peer.getLabel());
        assertEquals("host-1", peer.getHostId());
        assertEquals(port, peer.getPort());

        // Gives the stray probes time to receive any wrong answer before they are stopped and
        // checked.
        Thread.sleep(1500);
        otherHost.stop();
        otherOperation.stop();
        oldPhone.cancel();
        assertTrue(strays.toString(), strays.isEmpty());
    }
}
