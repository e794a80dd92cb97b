package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.fusionone.android.sync.provider.ContactsCloud;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.syncdrive.android.nab.NabManager;
import com.vallevel.api.ApiException;
import com.vallevel.api.ApiLauncherFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * Test helper (not a test) of the contacts backup screens: the default user's sign-in through the
 * app's sign-in screen, the app's objects from its graph, the system's battery broadcast, and waits
 * while the main looper runs.
 */
public final class NabScreensTestSetup {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "password1";

    private NabScreensTestSetup() {
    }

    /** Robolectric's StatFs reports no room for unknown paths: the app could store no configuration. */
    public static void giveStorageRoom() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /** The default user types the name and password into the sign-in screen the intent opens. */
    public static void signInThrough(Intent signInScreen) throws Exception {
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class, signInScreen).setup().get();
        ((TextView) screen.findViewById(R.id.Q)).setText(USER);
        ((TextView) screen.findViewById(R.id.J)).setText(PASSWORD);
        screen.findViewById(R.id.positive_button).performClick();
        waitFor(screen::isFinishing);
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
        giveStorageRoom();
        final boolean[] downloaded = new boolean[1];
        new Thread(() -> downloaded[0] = app(ApiConfigUpdater.class).refreshConfig()).start();
        waitFor(() -> downloaded[0]);
        signInThrough(new Intent());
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

    /** The next screen the activity starts, once it has. */
    public static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The object of that type the app's graph gave SyncDrive. */
    public static <T> T app(Class<T> type) {
        SyncDrive syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
        for (Field field : SyncDrive.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class) && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    return type.cast(field.get(syncDrive));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("SyncDrive holds no " + type);
    }

    /** Idles the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("condition not met within 60 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
