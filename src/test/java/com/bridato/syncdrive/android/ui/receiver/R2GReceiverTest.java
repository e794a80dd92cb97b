package com.bridato.syncdrive.android.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class R2GReceiverTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** A broadcast of the device-setup (R2G) app to this app, which the receiver of the manifest gets. */
    void fromSetupApp(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** R2G_LAUNCH opens the app's start screen in a task of its own. */
    @Test
    public void launchOpensTheStartScreen() {
        fromSetupApp(new Intent("com.bridato.syncdrive.intent.action.R2G_LAUNCH"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashLogoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * R2G_SETUP opens the choice of what to back up, going on to the home screen afterwards;
     * R2G_QUERY is answered with an R2G_INFO broadcast to the asking package naming this app and its version.
     */
    @Test
    public void setupOpensWhatToBackUpAndQueryIsAnswered() {
        fromSetupApp(new Intent("com.bridato.syncdrive.intent.action.R2G_SETUP"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsDataclassesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("redirect_to_main", false));

        fromSetupApp(new Intent("com.bridato.syncdrive.intent.action.R2G_QUERY").putExtra("reply_package", "com.example.setup"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent info = sent.get(sent.size() - 1);
        assertEquals("com.bridato.syncdrive.intent.action.R2G_INFO", info.getAction());
        assertEquals("com.example.setup", info.getPackage());
        assertEquals(app.getPackageName(), info.getStringExtra("package_name"));
        assertEquals("1.0", info.getStringExtra("app_version"));
    }
}
