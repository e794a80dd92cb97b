package com.bridato.syncdrive.android.ui.util;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.injected;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SimStateReceiverTest {

    final Application app = RuntimeEnvironment.getApplication();
    ShadowTelephonyManager telephony;
    SimStateReceiver receiver;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSubscriberId("310150123456789");
        // the SIM the user signs in with is remembered
        SyncDriveApplication.getInstance().getSyncDrive().onAuthenticated();
        receiver = injected(new SimStateReceiver());
    }

    /** The SIM state changes as the system tells it (the receiver of the manifest gets it). */
    void simChanged(String state) {
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the user was logged out (the wipe of the user's data started), once the logout tasks have run. */
    int logouts() throws Exception {
        final boolean[] drained = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                drained[0] = true;
            }
        });
        waitFor("the app's background tasks", new Callable<Boolean>() {
            public Boolean call() {
                return drained[0];
            }
        });
        int wipes = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (WipeService.class.getName().equals(started.getComponent().getClassName())) {
                assertFalse(started.getBooleanExtra(WipeService.EXTRA_FULL_WIPE, true));
                wipes++;
            }
        }
        return wipes;
    }

    /** Taking the SIM out logs the user out and forgets the SIM. */
    @Test
    public void removingTheSimLogsTheUserOut() throws Exception {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        simChanged("ABSENT");
        assertEquals(1, logouts());
        assertNull(receiver.mPreferencesEndPoint.getString("lastIMSI"));
    }

    /**
     * The same SIM again changes nothing; another SIM logs the user out once and is remembered in
     * place of the first.
     */
    @Test
    public void onlyAnotherSimLogsTheUserOut() throws Exception {
        simChanged("LOADED");
        telephony.setSubscriberId("310150999999999");
        simChanged("LOADED");
        simChanged("LOADED");
        assertEquals(1, logouts());
        assertEquals(ApiConfigManager.formatImsi("310150999999999"), receiver.mPreferencesEndPoint.getString("lastIMSI"));
    }

    /** Without the phone-state permission a SIM change neither crashes the receiver nor logs the user out. */
    @Test
    public void aSimChangeWithoutPhoneStatePermissionChangesNothing() throws Exception {
        String remembered = receiver.mPreferencesEndPoint.getString("lastIMSI");
        telephony.setReadPhoneStatePermission(false);
        simChanged("LOADED");
        assertEquals(0, logouts());
        assertEquals(remembered, receiver.mPreferencesEndPoint.getString("lastIMSI"));
    }
}
