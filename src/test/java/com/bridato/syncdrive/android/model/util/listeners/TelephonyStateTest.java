/*
 * Checks what a telephony-state listener hears from call-state and service-state broadcasts, which
 * it reads from the shadow telephony manager. It runs with the app's own pause reasons in the
 * upload queue state switched on and then off.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelephonyStateTest {

    final Context context = RuntimeEnvironment.getApplication();
    final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    final List<String> events = new ArrayList<>();

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a new state on the shared telephony manager and adds a listener that writes to
     * events. Idling then lets the state report its starting condition, which shows as "home" and
     * "idle" at the head of each list.
     */
    private TelephonyState register(UploadQueueState queueState) {
        TelephonyState state = new TelephonyState(context, new LogImpl(), telephony, queueState);
        state.register();
        state.addListener(new TelephonyState$Listener() {
            public boolean isListening() {
                return true;
            }

            public void onCallActive() {
                events.add("call");
            }

            public void onCallIdle() {
                events.add("idle");
            }

            public void onRoaming() {
                events.add("roaming");
            }

            public void onNotRoaming() {
                events.add("home");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return state;
    }

    /** A call and roaming are told when they start and end; roaming counts only with the app's own pause reasons. */
    @Test
    public void callsAndRoamingAreTold() {
        TelephonyState state = register(new UploadQueueState());
        // Off-hook is an active call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The same shadow telephony manager keeps this roaming flag for the second state below.
        shadowOf(telephony).setIsNetworkRoaming(true);
        broadcast("android.intent.action.SERVICE_STATE");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The state starts home and idle, then hears the call, the roaming and the call ending.
        assertEquals("[home, idle, call, roaming, idle]", events.toString());
        state.unregister();

        events.clear();
        UploadQueueState withoutPauseReasons = new UploadQueueState();
        withoutPauseReasons.setSyncDriveSpecificPauseReasonsEnabled(false);
        register(withoutPauseReasons);
        broadcast("android.intent.action.SERVICE_STATE");
        // The telephony manager still says roaming, yet the second state starts at home and the
        // service-state broadcast adds nothing.
        assertEquals("[home, idle]", events.toString());
    }
}
