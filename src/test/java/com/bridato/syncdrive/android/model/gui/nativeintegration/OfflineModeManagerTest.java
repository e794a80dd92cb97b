/*
 * Checks how the offline mode manager decides whether the app is online, from the network state,
 * the stored remember-me setting and the stage of the sign-in answer. setUp marks the network
 * connected and builds the manager over Robolectric's system services and a screens stub that
 * answers from the fields stage and offlineModeEnabled. It also registers a listener that writes
 * each callback as a word into events. Tests change those fields and the shadow network between
 * calls, then read the manager's answers and the recorded events.
 */
package com.bridato.syncdrive.android.model.gui.nativeintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.LogImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeManagerTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Callback names in the order they arrive; tests compare its toString with the expected list.
     */
    final List<String> events = new ArrayList<>();
    /**
     * The screens stub reads stage and offlineModeEnabled on every call, so a test changes the
     * manager's view just by assigning them.
     */
    Constants.AuthResponseStage stage = Constants.AuthResponseStage.ALL_PASS;
    boolean offlineModeEnabled = true;
    AuthenticationStorage authStorage;
    OfflineModeManager offline;
    OfflineModeManager$OnAppNetworkChangedListener listener;

    @Before
    public void setUp() {
        // Connected before the manager is built, so it starts out seeing a network.
        network(true);
        authStorage = new AuthenticationStorage(context, new LogImpl(), false);
        WifiStatusProvider wifi = new WifiStatusProvider((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                connectivity, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), new LogImpl(),
                context.getContentResolver());
        // the screens' side of sign-in, as the ui gives it
        final IntentActivityManager screens = new IntentActivityManager() {
            public Constants.AuthResponseStage getAuthResponseStage() {
                return stage;
            }

            public boolean hasPendingAuthResponse() {
                return false;
            }

            // Records the stage handed to the screens, e.g. "handle ALL_BLOCKED".
            public void handleAuthState() {
                events.add("handle " + stage);
            }

            public boolean isOfflineModeEnabled() {
                return offlineModeEnabled;
            }

            public boolean isOfflineAccessAllowed() {
                return true;
            }

            public String getActionTag() {
                return null;
            }

            public String getAboutActionTag() {
                return null;
            }

            public void startConfigSync() {
            }
        };
        // The Provider always returns the same stub.
        offline = new OfflineModeManager(context, new Provider<IntentActivityManager>() {
            public IntentActivityManager get() {
                return screens;
            }
        }, wifi, authStorage, new LogImpl(), false);
        listener = new OfflineModeManager$OnAppNetworkChangedListener() {
            public void notifyNetworkError(Exception exception) {
                events.add("error");
            }

            public void notifyNetworkConnected(Constants.AuthResponseStage stage) {
                events.add("connected");
            }

            public void notifyAppOnline() {
                events.add("online");
            }
        };
        offline.addListener(listener);
    }

    /**
     * null active network info stands for no network; otherwise a connected Wi-Fi network is set
     * on the shadow.
     */
    private void network(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Signed in and connected the app is online; when the network goes it is offline, and when the
     * network comes back the listeners are told it is connected again.
     */
    @Test
    public void goesOfflineWithTheNetworkAndBackOnline() {
        // Connected with ALL_PASS: updateOnlineState returns true and the listener is told
        // connected exactly once.
        assertTrue(offline.updateOnlineState());
        assertFalse(offline.isOffline());
        assertEquals("[connected]", events.toString());

        network(false);
        // With no network, updateConnectivity(false) returns false, and getState is then true
        // along with isOffline.
        assertFalse(offline.updateConnectivity(false));
        assertTrue(offline.getState());
        assertTrue(offline.isOffline());

        network(true);
        // The connectivity broadcast reaches the manager only when the main looper runs, so it is
        // idled before the state is read; the second connected event comes from this broadcast.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.getState());
        assertEquals("[connected, connected]", events.toString());
        // Stops the manager's telephony listener at the end of the test.
        offline.stopTelephonyListener();
    }

    /**
     * The stage of the sign-in answer decides: offline-mode-only is offline (and usable when the
     * app allows offline mode), remember-me is offline, everything blocked is handed to the screens.
     */
    @Test
    public void authStageDecidesTheOfflineState() {
        // OFFLINE_MODE_ONLY alone makes isOffline true; canUseOfflineMode follows
        // offlineModeEnabled, true at first and then false.
        stage = Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
        assertTrue(offline.isOffline());
        assertTrue(offline.canUseOfflineMode());
        assertFalse(offline.isOfflineRestricted());
        offlineModeEnabled = false;
        assertFalse(offline.canUseOfflineMode());

        stage = Constants.AuthResponseStage.ALL_PASS;
        // With ALL_PASS but remember-me set, the state is offline and updateOnlineState returns
        // false.
        authStorage.setRememberMe(true);
        assertTrue(offline.getState());
        assertFalse(offline.updateOnlineState());
        // Cleared so the ALL_BLOCKED checks below do not also see remember-me.
        authStorage.setRememberMe(false);

        // ALL_BLOCKED is not online and is offline restricted, and the stage goes to the screens
        // once; no listener callback is recorded anywhere in this test.
        stage = Constants.AuthResponseStage.ALL_BLOCKED;
        assertFalse(offline.updateOnlineState());
        assertTrue(offline.isOfflineRestricted());
        assertEquals("[handle ALL_BLOCKED]", events.toString());
    }
}
