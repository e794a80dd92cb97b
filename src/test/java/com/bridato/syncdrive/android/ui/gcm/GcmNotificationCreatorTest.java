package com.bridato.syncdrive.android.ui.gcm;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signIn;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GcmNotificationCreatorTest {

    Application app;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        signIn();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the counts live as long as the process
        GcmNotificationCreator.setShareCount(0);
        GcmNotificationCreator.setAlbumCount(0);
    }

    /** A push as the push service delivers it, carrying the notifier's JSON payload. */
    static Intent push(String payload) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "ru").putExtra("notification", payload);
    }

    /** Delivers the push to the push listener service, as the push service does, and waits until it is handled. */
    static void deliver(String payload) throws Exception {
        final MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class, push(payload)).create()
                .startCommand(0, 1).get();
        waitFor("the push handled", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    /** The text of the notification posted under the id, once it is there. */
    String shown(final int id) throws Exception {
        waitFor("notification " + id, new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(id) != null;
            }
        });
        Notification notification = notifications.getNotification(id);
        return shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText();
    }

    /**
     * A pushed share reaches the signed-in app as a broadcast; the app's push listener forwards it
     * to GcmIntentService, which shows "New share" with what was shared; its tap opens the shares.
     */
    @Test
    public void aPushedShareBecomesANotificationThatOpensTheShares() throws Exception {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(push("{\"code\":\"1\",\"uid\":\"s1\",\"fields\":{\"fn\":\"Ann\",\"r\":\"file:image:2;folder::1\"}}")
                .addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), forwarded.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, forwarded).create().handleIntent();

        assertEquals("New share: Ann shared 2 photos, 1 folder", shown(0));
        Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("push_notification_click_event", false));
        assertFalse(tap.getBooleanExtra("smart_album", true));
    }

    /**
     * Through the push listener service: a second share makes the title a count, a repeated
     * payload changes nothing, and an album (code 6) gets its own notification that opens the
     * gallery.
     */
    @Test
    public void furtherSharesAreCountedRepeatsIgnoredAndAlbumsShownApart() throws Exception {
        deliver("{\"code\":\"1\",\"uid\":\"s2\",\"fields\":{\"fn\":\"Bo\",\"r\":\"file:doc:3\"}}");
        String second = "{\"code\":\"1\",\"uid\":\"s3\",\"fields\":{\"ph\":\"555\",\"r\":\"file:video:1\"}}";
        deliver(second);
        deliver(second);
        deliver("{\"code\":\"6\",\"uid\":\"a1\",\"fields\":{\"an\":\"Summer\",\"fc\":\"3\"}}");
        assertEquals("New shared album: Summer 3 photos", shown(1));
        assertTrue(shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent()
                .getBooleanExtra("smart_album", false));
        assertEquals("2 new shares: null", shown(0));
    }
}
