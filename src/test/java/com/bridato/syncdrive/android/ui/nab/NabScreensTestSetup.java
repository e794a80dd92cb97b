package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.fusionone.android.sync.provider.ContactsCloud;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.syncdrive.android.nab.NabManager;
import com.vallevel.api.ApiException;
import com.vallevel.api.ApiLauncherFactory;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper (not a test) of the contacts backup screens, beside ScreensTestSetup: the default
 * user's sign-in as the contacts backup needs it, the system's battery broadcast, and the release of
 * the app's contacts sync engine.
 */
public final class NabScreensTestSetup {

    private NabScreensTestSetup() {
    }

    /**
     * The app downloads its configuration and the user signs in; the contacts backup then knows the
     * user. What earlier tests left in the app's contacts-sync database (a singleton, it outlives a
     * test) is forgotten first.
     */
    public static void signIn() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(Settings$SettingsTable.CONTENT_URI, null, null);
        resolver.delete(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, null, null);
        resolver.delete(ContactsCloud.GroupsMembership.CONTENT_URI, null, null);
        ScreensTestSetup.signIn();
        waitFor(app(NabManager.class)::isAuthenticationDone);
    }

    /** The system's battery broadcast: full, so the contacts backup may run. */
    public static void batteryFull() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the CloudSDK the app made at its start and the contacts sync engine, as the app's
     * release and a logout do: statics outlive a test, and the next test's app would otherwise be
     * handed these (their stand-in is gone).
     */
    public static void close() throws Exception {
        CloudSDK.closeInstance();
        try {
            ApiLauncherFactory.closeInstance(RuntimeEnvironment.getApplication(), true);
        } catch (ApiException noneStarted) {
            // no contacts sync ran in this test
        }
    }
}
