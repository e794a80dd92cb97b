package com.bridato.syncdrive.android.ui.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper (not a test) for the system-facing parts of the app (permissions, push, receivers):
 * app objects filled from the running app's object graph, the default user signed in (with
 * App, the cloud stand-in's application) and waiting for what the app does on its own threads.
 */
public class SysScreensTestSetup {

    /**
     * StandInApplication started as a new process starts it: the CloudSDK singleton that an earlier
     * test's application left in this JVM is closed first, so the app builds its own (for the
     * stand-in it starts) instead of reusing one tied to an earlier stand-in.
     */
    public static class App extends StandInApplication {
        @Override
        public void onCreate() {
            try {
                CloudSDK.closeInstance();
            } catch (Exception e) {
                // its receivers belonged to the earlier application; the instance is dropped anyway
            }
            super.onCreate();
        }
    }

    /**
     * The app downloads its configuration from the cloud stand-in and the default user signs in on
     * the sign-in screen; returns once the app counts as signed in. Use with App.
     */
    public static void signIn() throws Exception {
        // Robolectric's StatFs reports no free space for unknown paths: give the files room
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        final AtomicReference<Object> config = new AtomicReference<Object>();
        CloudSDK.getInstance().getConfigurationManager().retrieveConfig(StandInApplication.standIn.getConfigUrl(),
                new IConfigurationManager.IConfigurationCallback() {
                    public void onSuccess(IConfigInfo info) {
                        config.set(info);
                    }

                    public void onError(ConfigurationException e) {
                        config.set(e);
                    }
                });
        waitFor("the configuration", new Callable<Boolean>() {
            public Boolean call() {
                return config.get() != null;
            }
        });
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.Q)).setText("user@example.com");
        ((TextView) screen.findViewById(R.id.J)).setText("password1");
        screen.findViewById(R.id.positive_button).performClick();
        waitFor("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return SyncDriveApplication.getInstance().getSyncDrive().isProvisioned();
            }
        });
    }

    /** The target with its @Inject members set from the app's object graph. */
    public static <T> T injected(T target) {
        SyncDriveApplication.getInstance().inject(target);
        return target;
    }

    /** Idles the main looper until the condition holds (at most 60 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("not within 60 s: " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The next activity the screen started of the given class (others before it are skipped), or null. */
    public static Intent nextStarted(Activity screen, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
