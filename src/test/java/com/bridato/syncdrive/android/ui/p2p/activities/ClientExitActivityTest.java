package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new phone's exit screen; the apps chosen during the transfer are offered for download. */
@RunWith(RobolectricTestRunner.class)
public class ClientExitActivityTest {

    @Test
    public void finishOffersTheChosenAppsAndContinueGoesToTheCloudSignIn() throws Exception {
        // what the transfer screen stores when the user says yes to two recommended apps
        PreferencesEndPoint preferences = ScreensTestSetup.app(PreferencesEndPoint.class);
        preferences.putInt("recommend_status", 1);
        preferences.putString("download_app_bundle", "com.example.maps,com.example.music");
        preferences.putString("download_app_name", "Maps,Music");
        ClientExitActivity exit = Robolectric.buildActivity(ClientExitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClientExitActivity.class)).setup().get();

        Button finish = (Button) exit.findViewById(R.id.finish_button);
        assertEquals(exit.getString(R.string.finish_and_download), finish.getText().toString());
        finish.performClick();
        // the first app's store page opens, the others are offered in a notification
        assertEquals("market://details?id=com.example.maps", ScreensTestSetup.nextStarted().getDataString());
        Notification music = shadowOf((NotificationManager) exit.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue(shadowOf(music).getContentText().toString().contains("Music"));
        // and the phone's networks are put back as they were before the transfer
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        assertEquals("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION", services.get(services.size() - 1).getAction());

        exit.findViewById(R.id.continue_button).performClick();
        Intent next = shadowOf(exit).getNextStartedActivity();
        assertEquals(SplashConnectingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("redirect_to_auth_Activity", false));
        assertTrue(exit.isFinishing());
    }
}
