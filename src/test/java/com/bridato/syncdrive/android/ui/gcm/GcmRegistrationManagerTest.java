package com.bridato.syncdrive.android.ui.gcm;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationManagerTest {

    Application app;
    GcmIntentService gcm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the service's members come from the app's object graph; the user counts as signed in (the
        // flag sign-in sets: registration itself does not use the cloud)
        gcm = Robolectric.buildService(GcmIntentService.class).create().get();
        gcm.mAuthenticationStorage.setAuthenticated(true);
    }

    /**
     * A changed LCID registers the signed-in app for push: the registration service is started,
     * gets a token from the push service, records it as sent and tells the app it is done.
     */
    @Test
    public void aSignedInAppRegistersForPush() {
        final List<String> done = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                done.add(intent.getAction());
            }
        }, new IntentFilter("registrationComplete"));

        SyncDriveApplication.getInstance().getSyncDrive().lcidChanged();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        assertEquals("[registrationComplete]", done.toString());
    }

    /** When the registration alarm goes off (ms), or 0 while none is set. */
    long registrationAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (GcmRegistrationReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm.getTriggerAtMs();
            }
        }
        return 0;
    }

    /**
     * A REGISTER request gets a registration id and sends it to the notifier; while the notifier
     * can't be reached, the next attempt is scheduled after a backoff that doubles (15, 30 min).
     */
    @Test
    public void aFailedServerRegistrationIsRetriedAfterAGrowingBackoff() throws Exception {
        String delays = "";
        for (int i = 0; i < 2; i++) {
            final long before = System.currentTimeMillis();
            final long previous = registrationAlarm();
            Robolectric.buildIntentService(GcmIntentService.class,
                    new Intent("com.bridato.syncdrive.android.ui.gcm.action.REGISTER")).create().handleIntent();
            waitFor("the retry alarm", new Callable<Boolean>() {
                public Boolean call() {
                    return registrationAlarm() != previous;
                }
            });
            delays += " " + Math.round((registrationAlarm() - before) / 60000.0);
        }
        assertTrue(gcm.mGcmState.getGcmId().length() > 0);
        assertEquals(" 15 30", delays);
    }
}
