/*
 * Checks the three pages of the contacts pager. A fake device contacts provider is registered
 * under the contacts authority, and one cloud group is inserted, before the pager is built. The
 * pager must start on item 1, and its adapter's contacts, groups and favourites lists must fill to
 * 2, 1 and 1 rows. The fake returns both contacts for any query except one whose selection
 * mentions STARRED; that query gets only Ann, which is how the favourites page ends up with one
 * row.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.nab.NabScreensTestSetup;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.fusionone.android.sync.provider.ContactsCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ContactsViewPagerTest {

    /** Test stand-in of the device's contacts: Ann (a favourite) and Bob. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Uri, projection, args and order are ignored, so only the selection decides the rows.
         * Example: a selection containing "starred" returns only row 1, Ann Lee; a null or any
         * other selection returns Ann and Bob.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            rows.addRow(new Object[] {1, "Ann Lee"});
            if (selection == null || !selection.contains(ContactsContract.Contacts.STARRED)) {
                rows.addRow(new Object[] {2, "Bob Ray"});
            }
            return rows;
        }

        /**
         * These members only satisfy ContentProvider's abstract methods; nothing in the test
         * writes to the device contacts.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /**
     * Gives -1 while a page has no adapter yet, so the wait below keeps polling instead of failing
     * on null before the page has loaded.
     */
    private static int rows(AbsContactsFragment page) {
        return page.getListAdapter() == null ? -1 : page.getListAdapter().getCount();
    }

    /** The pager opens on the contacts; its other pages list the cloud groups and the favourites. */
    @Test
    public void thePagesListContactsGroupsAndFavourites() throws Exception {
        NabScreensTestSetup.signIn();
        // Registered under ContactsContract.AUTHORITY, so the pager's device-contact queries reach
        // the fake.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ContentValues group = new ContentValues();
        group.put("wsgid", "g-work");
        group.put("account_name", "default");
        group.put("title", "Work");
        // This single group, written through the lookup URI with a wsgid, is the one row the
        // groups page should count.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, group);

        ContactsViewPager pager = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        // Checked right after setup, before any waiting: the pager already sits on item 1.
        assertEquals(1, pager.mViewPager.getCurrentItem());
        // All three lists are waited for together because each page loads on its own; the expected
        // counts are 2 contacts, 1 group and 1 favourite (Ann).
        waitFor(() -> rows(pager.mAdapter.getContactsCursor()) == 2 && rows(pager.mAdapter.getGroupsCursor()) == 1
                && rows(pager.mAdapter.getFavoritesCursor()) == 1);
        assertEquals("Contacts", pager.getSupportActionBar().getTitle());
        // The subtitle counts the two rows that the fake provider gives the contacts page.
        assertEquals("2 contacts", pager.getSupportActionBar().getSubtitle());
    }
}
