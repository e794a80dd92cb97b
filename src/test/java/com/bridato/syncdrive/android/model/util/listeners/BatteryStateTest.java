/*
 * Checks how the battery watcher judges the battery against a minimum level from the client
 * configuration, fed by sticky battery broadcasts. The contacts-sync glue and a plain listener
 * hear "low" and "ok", and the list of events is compared exactly, order included.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.model.NabBatteryGlue;
import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.syncdrive.android.nab.api.NabBatteryState;
import com.minonia.util.LogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryStateTest {

    CloudTestSetup cloud;
    final Context context = RuntimeEnvironment.getApplication();
    final UploadQueueState queueState = new UploadQueueState();
    BatteryState battery;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSetup();
        // the carrier's client configuration sets the lowest battery level for transfers
        cloud.server.route("GET /config/client", 200, "application/xml",
                "<clientConfig version=\"1\"><minBatteryLevel>0.2</minBatteryLevel></clientConfig>");
        // The configuration must be fetched before the BatteryState is built, so that its config
        // manager sees the 0.2 minimum.
        cloud.retrieveConfig();
        battery = new BatteryState(context, new LogImpl(), new ApiConfigManager(context, new LogImpl()), queueState);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    private void charge(int level, int plugged) {
        // Scale 100 makes the level a percentage: 10 gives 0.10, below the 0.2 minimum, and 30
        // gives 0.30, above it. Plugged 0 means running on battery. A sticky broadcast stays in
        // place, so a receiver registered later still gets it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Delivers the broadcast to the registered receiver before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Below the configured level, unplugged, the battery is low; the contacts sync hears of it
     * through its battery glue, and hears again when the battery is fine (charged or plugged in).
     */
    @Test
    public void lowBatteryIsToldToTheContactsSync() throws Exception {
        battery.register();
        new NabBatteryGlue(battery).addListener(new NabBatteryState() {
            public void onBatteryLow() {
                events.add("low");
            }

            public void onBatteryOk() {
                events.add("ok");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        charge(10, 0);
        charge(30, 0);
        // Ten percent while plugged into AC still counts as fine, so an "ok" follows.
        charge(10, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("[low, low, ok, ok]", events.toString());
        // The last broadcast leaves the state fine.
        assertTrue(battery.isBatteryOk());
        battery.unregister();
    }

    /** Without the app's own pause reasons the battery always counts as fine and nothing is watched. */
    @Test
    public void withoutPauseReasonsTheBatteryIsFine() throws Exception {
        // Switched off before register, so the watcher starts without the pause reasons.
        queueState.setSyncDriveSpecificPauseReasonsEnabled(false);
        battery.register();
        battery.addListener(new BatteryState$Listener() {
            public boolean isListening() {
                return true;
            }

            public void onBatteryOk() {
                events.add("ok");
            }

            public void onBatteryLow() {
                events.add("low");
            }
        });
        // Five percent unplugged would be low with the pause reasons on, yet only "ok" is heard.
        charge(5, 0);
        assertEquals("[ok]", events.toString());
    }
}
