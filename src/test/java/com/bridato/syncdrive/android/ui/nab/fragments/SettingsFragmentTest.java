/*
 * Tests the contacts backup settings list of NabSettingsActivity. setUp signs in for the contacts
 * backup and builds the activity; tearDown closes the sync engine. The open helper finds a row by
 * its SettingsRow id, taps it, runs the main looper and returns the newest dialog. The ok helper
 * presses the positive button and idles again, and shown reads a row's subtitle. Each test picks a
 * choice in a dialog, confirms it, and checks the nab_sync preferences, the settings table read
 * through the content resolver, and the row's subtitle.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.nab.NabScreensTestSetup;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.auth.AuthenticationStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SettingsFragmentTest {

    /**
     * Rebuilt in setUp for each test, so no state carries over between tests.
     */
    NabSettingsActivity settings;
    ListView rows;
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        NabScreensTestSetup.signIn();
        settings = Robolectric.buildActivity(NabSettingsActivity.class).setup().get();
        rows = (ListView) settings.findViewById(android.R.id.list);
        resolver = settings.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /** Taps the settings row of that id; returns the dialog it opens. */
    private AlertDialog open(int rowId) {
        // Matches rows by mId rather than position, but shown still takes a child position, so id
        // and position must agree for the subtitle checks.
        for (int position = 0; position < rows.getCount(); position++) {
            if (((SettingsRow) rows.getItemAtPosition(position)).mId == rowId) {
                rows.performItemClick(null, position, position);
                // Idling runs what the click queued on the main looper, so the latest dialog is
                // the one this row opened.
                shadowOf(Looper.getMainLooper()).idle();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // An id with no matching row fails the test, naming that id.
        throw new AssertionError("no settings row " + rowId);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work the button queued on the main looper finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The second line the row shows. */
    private String shown(int position) {
        // getChildAt counts only laid-out children, so this equals the adapter position only while
        // the list is not scrolled.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.settings_row_subtitle)).getText().toString();
    }

    /** "How to back up" set to Wi-Fi only is stored, given to the contacts sync and shown. */
    @Test
    public void wifiOnlyIsStoredAndGivenToTheContactsSync() throws Exception {
        // Row id 1 also sits at position 1, as shown(1) below relies on.
        AlertDialog dialog = open(1);
        dialog.findViewById(R.id.network_wifi_only).performClick();
        ok(dialog);
        // Polled because the choice is stored asynchronously; the same choice must also appear as
        // is.wifi.on in the settings table.
        waitFor(() -> settings.getSharedPreferences("nab_sync", 0).getBoolean("only_wifi", false));
        assertEquals(Integer.valueOf(1), Settings$SettingsTable.getIntSetting(resolver, "is.wifi.on"));
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.settings_network_wifi_only), shown(1));
    }

    /**
     * The interval, the e-mail address (an invalid one refused, the dialog stays) and the
     * notification type are stored as chosen.
     */
    @Test
    public void intervalEmailAndNotificationTypeAreStored() throws Exception {
        AlertDialog dialog = open(2);
        // 86400 seconds is 24 × 60 × 60, one day, which matches the Every day subtitle.
        dialog.findViewById(3).performClick(); // the third choice: every day
        ok(dialog);
        assertEquals(Integer.valueOf(86400), Settings$SettingsTable.getIntSetting(resolver, "sync.interval.seconds"));
        assertEquals("Every day", shown(2));

        dialog = open(3);
        TextView address = (TextView) dialog.findViewById(R.id.email_address);
        address.setText("not an address");
        ok(dialog);
        // An invalid address keeps the dialog open and stores nothing, so the same dialog can be
        // edited and confirmed again.
        assertTrue(dialog.isShowing());
        assertNull(Settings$SettingsTable.getStringSetting(resolver, "email.address"));
        address.setText("ann@example.com");
        ok(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("ann@example.com", Settings$SettingsTable.getStringSetting(resolver, "email.address"));

        dialog = open(7);
        dialog.findViewById(R.id.notification_type_off).performClick();
        ok(dialog);
        // The notification preference key ends with the stored device id, so that id is read from
        // AuthenticationStorage.
        String deviceId = ScreensTestSetup.app(AuthenticationStorage.class).getStoredDeviceId();
        // The default is true, so this passes only when false has actually been stored.
        assertFalse(settings.getSharedPreferences("PushNotificationPrefs", 0).getBoolean("notification" + deviceId, true));
    }
}
