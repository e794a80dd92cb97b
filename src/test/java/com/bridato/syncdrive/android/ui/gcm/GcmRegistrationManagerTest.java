package com.bridato.syncdrive.android.ui.gcm;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.downloadConfiguration;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signIn;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GcmRegistrationManagerTest {

    Application app;
    GcmIntentService gcm;

    /** The cloud stand-in answers where the app's notifier setting points (127.0.0.1:8080). */
    @BeforeClass
    public static void onTheNotifiersPort() {
        StandInApplication.port = 8080;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the service's members come from the app's object graph; the user counts as signed in (the
        // flag sign-in sets: registration itself does not use the cloud)
        gcm = Robolectric.buildService(GcmIntentService.class).create().get();
        gcm.mAuthenticationStorage.setAuthenticated(true);
    }

    /** A changed LCID starts the registration service, which runs; whether its token counts as sent. */
    boolean registeredOnLcidChange() {
        SyncDriveApplication.getInstance().getSyncDrive().lcidChanged();
        Intent start = shadowOf(app).getNextStartedService();
        while (!RegistrationIntentService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    /**
     * The signed-in app registers for push. A changed LCID starts the registration service,
     * which sends the push token to the carrier's registration address, records it as sent and
     * tells the app it is done; a REGISTER request sends the push id to the notifier, which takes
     * it, so it counts as registered and the next registration is due in a day.
     */
    @Test
    public void aSignedInAppRegistersForPush() throws Exception {
        final List<String> done = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                done.add(intent.getAction());
            }
        }, new IntentFilter("registrationComplete"));
        signIn();

        assertTrue(registeredOnLcidChange());
        assertEquals("[registrationComplete]", done.toString());

        final long before = System.currentTimeMillis();
        final long previous = registrationAlarm();
        Robolectric.buildIntentService(GcmIntentService.class,
                new Intent("com.bridato.syncdrive.android.ui.gcm.action.REGISTER")).create().handleIntent();
        waitFor("the next registration", new Callable<Boolean>() {
            public Boolean call() {
                return registrationAlarm() != previous;
            }
        });
        assertEquals(24 * 60, Math.round((registrationAlarm() - before) / 60000.0));
        assertEquals(gcm.mGcmState.getGcmId(), gcm.mGcmRegistrationManager.getLastRegId());
    }

    /** A token the cloud refuses (no user is signed in) does not count as sent. */
    @Test
    public void aRefusedTokenDoesNotCountAsSent() throws Exception {
        downloadConfiguration();
        assertFalse(registeredOnLcidChange());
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
     * refuses it (no user is signed in), the next attempt is scheduled after a backoff that doubles
     * (15, 30 min).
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
