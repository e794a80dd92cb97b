/*
 * Checks what a connectivity-state listener hears as the shadow connectivity manager's active
 * network changes, with a connectivity broadcast after each change.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityStateTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Null clears the active network; any other value sets a connected network of that type. The
     * broadcast is then sent and the main looper idled, so receivers have run by the time the
     * helper returns.
     */
    private void network(Integer type) {
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A listener hears the network there is when it is added, then each loss and each change of
     * network type; a broadcast for the same network type says nothing.
     */
    @Test
    public void listenersHearConnectionsAndLosses() {
        // Wi-Fi is set before the state exists, so it is the network present when the listener is
        // added.
        network(ConnectivityManager.TYPE_WIFI);
        ConnectivityState state = new ConnectivityState(context, new LogImpl(), connectivity);
        state.register();
        final List<String> events = new ArrayList<>();
        state.addListener(new ConnectivityState$Listener() {
            public boolean isListening() {
                return true;
            }

            public void onConnected(int networkType) {
                events.add("connected " + networkType);
            }

            public void onDisconnected() {
                events.add("lost");
            }
        });
        // Same type as before, so no entry is added.
        network(ConnectivityManager.TYPE_WIFI);
        network(null);
        network(ConnectivityManager.TYPE_MOBILE);
        // Android's TYPE_WIFI is 1 and TYPE_MOBILE is 0. The first entry is the Wi-Fi found on
        // adding, then comes the loss, then the mobile network.
        assertEquals("[connected 1, lost, connected 0]", events.toString());
        assertEquals(ConnectivityManager.TYPE_MOBILE, state.getLastNetworkType());
        state.unregister();
    }
}
