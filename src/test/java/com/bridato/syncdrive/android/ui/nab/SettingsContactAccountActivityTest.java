/*
 * Tests the contacts backup settings screens after the contacts-sync sign-in. setUp registers two
 * contact accounts of a type with a contacts sync adapter, and tearDown closes the sync engine.
 * One test walks from NabSettingsActivity to the data-classes screen and on to
 * SettingsContactAccountActivity. Robolectric only records each started intent and result, so the
 * test builds each screen and hands results back by hand, then checks what OK stored in the
 * nab_sync preferences and the settings table. The other test registers PhoneBooks under the SIM
 * and contacts authorities and checks the data values the import inserted through it.
 */
package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.fusionone.android.sync.provider.Settings$SettingsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SettingsContactAccountActivityTest {

    /** Test stand-in of the SIM's phone book ("icc") and of the device's contacts, which records what is written. */
    public static class PhoneBooks extends ContentProvider {
        /**
         * Static, so the instances registered under both authorities append to one list; it
         * outlives a test and must be cleared before use, as the import test does.
         */
        static final List<ContentValues> written = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same two columns; only the icc authority yields the two SIM rows,
         * and any other authority sees an empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"name", "number"});
            if ("icc".equals(uri.getAuthority())) {
                rows.addRow(new Object[] {"Ann Lee", "5550101"});
                rows.addRow(new Object[] {"Bob Ray", "5550102"});
            }
            return rows;
        }

        public Uri insert(Uri uri, ContentValues values) {
            written.add(values);
            // The id appended is the list's new size, so the first insert returns id 1 and the
            // second id 2, giving distinct, growing ids.
            return ContentUris.withAppendedId(uri, written.size());
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A field initializer, so it runs for each test instance, after Robolectric has set up the
     * application.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NabScreensTestSetup.signIn();
        // two contact accounts on the device, both of a type that syncs contacts
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType(ContactsContract.AUTHORITY, "com.example", true, true)});
        // Both accounts share the sync adapter's type, so both count as contact accounts on the
        // accounts screen.
        shadowOf(AccountManager.get(context)).addAccount(new Account("ann@example.com", "com.example"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("bob@example.com", "com.example"));
    }

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /**
     * Builds the screen from the given intent and polls until its gK list is VISIBLE, so callers
     * can read the list's children.
     */
    private static SettingsContactAccountActivity accountsScreen(Intent intent) throws Exception {
        SettingsContactAccountActivity screen = Robolectric.buildActivity(SettingsContactAccountActivity.class, intent)
                .setup().get();
        ListView list = (ListView) screen.findViewById(R.id.gK);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * "What to back up": contacts with automatic backup, one of the two contact accounts
     * left out; OK stores the contacts class and hands the choices to the contacts sync.
     */
    @Test
    public void contactsAndTheChosenAccountsAreStored() throws Exception {
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class).setup().get();
        // screens the sign-in's own threads started for a result before this one are passed over
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
            continue;
        }
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        SettingsDataclassesActivity whatToBackUp = Robolectric.buildActivity(SettingsDataclassesActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        // Child 0 is the contacts row; the test clicks its checkbox and its instant-upload
        // control, and auto_sync being true is checked at the end.
        View contactsRow = ((ListView) whatToBackUp.findViewById(android.R.id.list)).getChildAt(0);
        contactsRow.findViewById(R.id.dataclass_checkbox).performClick();
        contactsRow.findViewById(R.id.dataclass_instant_upload).performClick();

        contactsRow.findViewById(R.id.dataclass_accounts_link).performClick();
        // The accounts link only records a start for a result; the accounts screen is then built
        // from that recorded intent.
        ShadowActivity.IntentForResult chooseAccounts = shadowOf(whatToBackUp).getNextStartedActivityForResult();
        SettingsContactAccountActivity accounts = accountsScreen(chooseAccounts.intent);
        ((ListView) accounts.findViewById(R.id.gK)).getChildAt(1).findViewById(R.id.bK).performClick();
        // Back sets the screen's result, and the result code and intent are then fed by hand into
        // the data-classes screen.
        accounts.onBackPressed();
        shadowOf(whatToBackUp).receiveResult(chooseAccounts.intent, shadowOf(accounts).getResultCode(),
                shadowOf(accounts).getResultIntent());

        // The data-classes screen's OK button; storing happens asynchronously, so the test waits
        // for the preference key to appear.
        whatToBackUp.findViewById(android.R.id.button1).performClick();
        waitFor(() -> context.getSharedPreferences("nab_sync", 0).contains("excluded_accounts"));
        assertEquals(Integer.valueOf(1), Settings$SettingsTable.getIntSetting(context.getContentResolver(), "contacts.sync"));
        // The excluded set holds entries formatted as type/name, and only the second account, the
        // one clicked, is in it.
        assertEquals("[com.example/bob@example.com]",
                context.getSharedPreferences("nab_sync", 0).getStringSet("excluded_accounts", null).toString());
        assertTrue(context.getSharedPreferences("nab_sync", 0).getBoolean("auto_sync", false));
    }

    /** With the SIM ready, "Import SIM contacts" copies the SIM's contacts into the device's contacts. */
    @Test
    public void importSimContactsCopiesTheSimsContacts() throws Exception {
        // Registering PhoneBooks under both authorities sends the SIM read and the contact writes
        // through the same recording provider.
        Robolectric.buildContentProvider(PhoneBooks.class).create("icc");
        Robolectric.buildContentProvider(PhoneBooks.class).create(ContactsContract.AUTHORITY);
        PhoneBooks.written.clear();
        // The SIM is marked ready before the screen is built.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        SettingsContactAccountActivity screen = accountsScreen(new Intent());
        ListView list = (ListView) screen.findViewById(R.id.gK);
        // The list's last child is the footer row that starts the SIM import.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        // Runs what the footer click queued on the main looper before the bp view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bp).performClick();

        CheckBox done = (CheckBox) footer.findViewById(R.id.bK);
        // The footer's bK checkbox becoming checked is taken as the end of the import.
        waitFor(done::isChecked);
        List<String> written = new ArrayList<>(); // the names and numbers of the new contacts' data rows
        // Only rows carrying DATA1 are kept, so the expected list alternates name and number for
        // each SIM row, in the SIM's row order.
        for (ContentValues row : PhoneBooks.written) {
            if (row.containsKey(ContactsContract.Data.DATA1)) {
                written.add(row.getAsString(ContactsContract.Data.DATA1));
            }
        }
        assertEquals("[Ann Lee, 5550101, Bob Ray, 5550102]", written.toString());
    }
}
