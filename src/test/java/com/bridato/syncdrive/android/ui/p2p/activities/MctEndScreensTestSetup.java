package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (not a test) of the transfer end and cloud fallback screen tests: the app's own
 * objects from its graph, the transfer service bound as Android binds it, and waiting on the main
 * looper.
 */
public final class MctEndScreensTestSetup {

    private MctEndScreensTestSetup() {
    }

    /** The object the app's graph injected into SyncDrive under the given field name. */
    @SuppressWarnings("unchecked")
    public static <T> T fromGraph(String field) throws Exception {
        Object syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
        Field f = syncDrive.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(syncDrive);
    }

    /** The app's TransferService, handed to the screens that bind it (Android's part). */
    public static void bindTransferService() {
        Application app = RuntimeEnvironment.getApplication();
        TransferService service = Robolectric.setupService(TransferService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                service.onBind(new Intent(app, TransferService.class)));
    }

    /** The app downloads its configuration as its start screen does (off the main thread). */
    public static void downloadConfiguration() throws Exception {
        final ApiConfigUpdater updater = fromGraph("mApiConfigUpdater");
        final boolean[] done = new boolean[2];
        new Thread(new Runnable() {
            public void run() {
                done[1] = updater.refreshConfig();
                done[0] = true;
            }
        }).start();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue("configuration downloaded", done[1]);
    }

    /** The next screen the app starts (from a screen or its application context), waited for. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
