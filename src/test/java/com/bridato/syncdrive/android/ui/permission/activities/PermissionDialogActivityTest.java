/*
 * Tests the storage permission flow from the notification to the permission screen's answer. The
 * first test checks that PermissionNotificationsImpl reports it cannot show and posts the
 * notification, replays the notification's intent into the home screen, follows the home screen to
 * PermissionDialogActivity, and feeds a grant back through onRequestPermissionsResult. The second
 * test checks that the screen's Cancel button opens the system settings and finishes the screen.
 */
package com.bridato.syncdrive.android.ui.permission.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.injected;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.permission.PermissionNotificationsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    /**
     * Storage not granted: the permission notification is posted; its tap opens the home screen,
     * which opens the permission screen; Continue asks the system for the storage permissions and
     * the screen waits for the answer; a grant ends the screen with RESULT_OK.
     */
    @Test
    public void theNotificationLeadsToThePermissionScreenWhichAsksAndHandlesTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is not granted here, so the check is false and, as the next lines show, the
        // notification is posted.
        assertFalse(injected(new PermissionNotificationsImpl()).canShowNotification(app));
        // The notification is looked up by the id it is posted under; the title check fails if
        // nothing was posted there.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(21006);
        assertEquals("Permissions needed", shadowOf(notification).getContentTitle());

        // getSavedIntent unwraps the notification's PendingIntent, so building the home screen
        // from it stands for tapping the notification.
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // The home screen starts the permission screen during its setup, and that started intent
        // is used to build the screen.
        PermissionDialogActivity screen = Robolectric.buildActivity(PermissionDialogActivity.class,
                nextStarted(PermissionDialogActivity.class.getName())).setup().get();
        assertEquals(app.getString(R.string.permission_dialog_message),
                ((TextView) screen.findViewById(R.id.dialog_message)).getText().toString());

        screen.findViewById(R.id.positive_button).performClick();
        // Robolectric records the screen's requestPermissions call; its request code and
        // permissions are reused to send the answer back.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // The screen stays open until the system's answer arrives.
        assertFalse(screen.isFinishing());

        // The permissions are granted in the shadow before the result is delivered, so any check
        // made inside the callback also sees them granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order as the request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Cancel on the permission screen opens the system settings and ends the screen. */
    @Test
    public void cancelOpensTheSystemSettings() {
        // This screen is built with no intent of its own, so it is not the one the notification
        // opens.
        PermissionDialogActivity screen = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        screen.findViewById(R.id.negative_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
