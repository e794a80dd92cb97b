/*
 * Tests the dialogs PermissionsDenyDialog shows when permissions are denied: which permissions it
 * names, which buttons it shows and which listener calls or screen changes each button causes.
 * Permissions are granted and denied through Robolectric's application shadow, each dialog is read
 * back with ShadowDialog.getLatestDialog, and the listener is a recorder that logs its calls into
 * events. The last argument of checkPermissions tells a first check (false) from a check on
 * returning from Settings (true).
 */
package com.bridato.syncdrive.android.ui.permission;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.injected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsDenyDialogTest {

    /**
     * Filled by the recorder with the listener calls, so one onRetry call reads "[onRetry]".
     */
    final List<String> events = new ArrayList<>();
    PermissionsDialogListener listener;
    Activity screen;
    PermissionsDenyDialog dialogs;

    @Before
    public void setUp() {
        listener = ModelTestSetup.recorder(PermissionsDialogListener.class, events);
        screen = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        // The dialog object comes from the factory after injected() has been applied to it.
        dialogs = injected(new PermissionDenyDialogFactory()).createCommonDialog();
    }

    /**
     * Any visibility other than VISIBLE, INVISIBLE or GONE alike, reads as "(hidden)", so a test
     * can assert that a button is not offered.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    /** Everything denied: the dialog names each missing permission once; Allow asks again. */
    @Test
    public void theDenyDialogNamesTheDeniedPermissionsAndAllowAsksAgain() {
        dialogs.checkPermissions(screen, listener, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permissions denied", text(dialog, R.id.permission_dialog_message));
        // Nothing is granted, so all four groups are named, one per line, in this order.
        assertEquals("Phone\nStorage\nContacts\nSMS", text(dialog, R.id.permission_dialog_permission_list));

        dialog.findViewById(R.id.permission_dialog_positive_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[onRetry]", events.toString());
    }

    /**
     * Phone and storage granted: only the backups' permissions are named. Back from Settings with
     * storage granted the settings dialog goes on; without storage only Exit is offered, which
     * leaves the app.
     */
    @Test
    public void onlyMissingPermissionsAreNamedAndWithoutStorageOnlyExitIsOffered() {
        // With phone and both storage permissions granted, only Contacts and SMS stay missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialogs.checkPermissions(screen, listener, false);
        assertEquals("Contacts\nSMS", text(ShadowDialog.getLatestDialog(), R.id.permission_dialog_permission_list));

        dialogs.checkPermissions(screen, listener, true);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Contacts\nSMS", text(settings, R.id.permission_dialog_permission_list));
        // After returning from Settings with storage granted, the dialog hides its positive button
        // and the negative one is the way on.
        assertEquals("(hidden)", text(settings, R.id.permission_dialog_positive_button));
        settings.findViewById(R.id.permission_dialog_negative_button).performClick();
        // Only the click above reached the listener; the first check at the top of this test shows
        // its dialog but clicks nothing.
        assertEquals("[onRetry]", events.toString());

        // Revoking write storage alone is enough to move the dialog to its Exit form.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialogs.checkPermissions(screen, listener, true);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Storage", text(exit, R.id.permission_dialog_permission_list));
        assertEquals("Exit", text(exit, R.id.permission_dialog_negative_button));
        exit.findViewById(R.id.permission_dialog_negative_button).performClick();
        // Exit finishes the screen the dialog was shown over.
        assertTrue(screen.isFinishing());
    }
}
