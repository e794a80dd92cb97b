/*
 * Drives the contacts backup screen end to end. Sign-in and a full battery come first, then a
 * device contacts provider, an empty list of sync adapter types, and two written contacts; only
 * then is the screen built. After "back up now" is clicked, the button's return to enabled marks
 * the end of the backup. The test then checks the idle status text and the contact count on the
 * cloud's storage page.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.nab.NabScreensTestSetup;
import com.minonia.syncdrive.android.nab.NabSyncManagerTest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ItemsBackupScreenActivityTest {

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /**
     * Writes a contact in two steps: a raw contact row, whose new id parseId reads from the
     * returned URI, then a StructuredName data row that points at it through raw_contact_id and
     * carries the name in data1. Example: "Ann Lee" gets raw id N and one name row with
     * raw_contact_id N.
     */
    private static void contact(ContentResolver resolver, String name) {
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", id);
        data.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        data.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
    }

    /** "Back up now" on the contacts backup screen syncs the device's contacts into the cloud. */
    @Test
    public void backUpNowSendsTheContactsToTheCloud() throws Exception {
        NabScreensTestSetup.signIn();
        NabScreensTestSetup.batteryFull();
        Robolectric.buildContentProvider(NabSyncManagerTest.ContactsProvider.class).create(ContactsContract.AUTHORITY);
        // An empty array makes the shadow resolver report no sync adapters at all.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        contact(resolver, "Ann Lee");
        contact(resolver, "Bob Ray");
        ItemsBackupScreenActivity screen = Robolectric.buildActivity(ItemsBackupScreenActivity.class).setup().get();

        TextView backUpNow = (TextView) screen.findViewById(R.id.backup_screen_backup_button);
        backUpNow.performClick();
        // Checked right after the click: the button is disabled while the backup runs, and its
        // re-enabling is the only end signal the test waits for.
        assertFalse(backUpNow.isEnabled());
        waitFor(backUpNow::isEnabled);
        assertEquals(screen.getString(R.string.contacts_backup_idle),
                ((TextView) screen.findViewById(R.id.backup_screen_status)).getText().toString());
        // Reads the /nab/storage page of StandInApplication's cloud over plain HTTP, sending no
        // token.
        String stored = IOUtils.toString(new URL(StandInApplication.standIn.getBaseUrl() + "/nab/storage"), "UTF-8");
        // The stored body doubles as the failure message; "contacts":2 matches the two contact()
        // calls.
        assertTrue(stored, stored.contains("\"contacts\":2"));
    }
}
