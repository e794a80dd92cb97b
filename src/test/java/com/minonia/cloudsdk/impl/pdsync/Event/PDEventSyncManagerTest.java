/*
 * Tests backup and restore by the calendar event sync manager against a calendar content provider
 * held in an in-memory SQLite database and against the sync test server. setUp waits for an
 * earlier test's sync services to stop, builds a SyncTestSetup, registers the provider under the
 * calendar authority and obtains the CALENDAR sync manager. tearDown waits around closing the
 * setup and then asserts that no SDK instance remains. Helpers insert calendars and events, read
 * titles back, list accounts, and run one sync to its end, while the shared callback records
 * start, errors and end codes in order.
 */
package com.minonia.cloudsdk.impl.pdsync.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdsync.EPDAccountFilter;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDContainer;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncInfoCallback;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.SyncInfo;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventItem;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventKey;
import com.minonia.cloudsdk.api.pdsync.event.PDEventSyncParameter;
import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup;
import com.vallevel.api.ApiLauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDEventSyncManagerTest {

    /**
     * The first path segment of each URI names the provider's table: calendars or events.
     */
    static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
    static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /** Test stand-in of the system calendar provider: its calendars and events tables. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Created in onCreate; SQLiteDatabase.create(null) gives an in-memory database that lasts
         * only as long as the provider.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the ones the sync reads and writes; deleted defaults to 0, so
            // inserted events count as present.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
                    + " calendar_access_level INTEGER, calendar_color INTEGER, ownerAccount TEXT, account_name TEXT, account_type TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER, rrule TEXT,"
                    + " eventTimezone TEXT, deleted INTEGER DEFAULT 0)");
            return true;
        }

        /**
         * A URI with an id segment limits the selection to that row; for example, events/5 with
         * "title='x'" becomes "_id=5 AND (title='x')", while a bare table URI passes the selection
         * through unchanged, even when it is null.
         */
        String where(Uri uri, String selection) {
            return uri.getPathSegments().size() < 2 ? selection
                    : "_id=" + uri.getPathSegments().get(1) + (selection == null ? "" : " AND (" + selection + ")");
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI, and callers parse it back with
            // ContentUris.parseId.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }
    }

    SyncTestSetup sync;
    PDEventSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>> manager;
    /**
     * Callbacks may add entries while the test thread reads the list, so a copy-on-write list is
     * used.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Records each outcome as text in the order it arrives; progress is ignored.
     */
    final IPDSyncManager$IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>> callback =
            new IPDSyncManager$IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>>() {
                public void onStart() {
                    events.add("start");
                }

                public void onProgress(IPDEventItem<IPDEventKey> item, SyncProgressInfo info) {
                }

                public void onItemError(IPDEventItem<IPDEventKey> item, PDSyncManagerException e) {
                    events.add("item error");
                }

                public void onEnd(EPDSyncResultCode result) {
                    events.add("end " + result);
                }

                public void onError(PDSyncManagerException e) {
                    events.add("error " + e.getCode());
                }
            };

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // the calendar sync services of an earlier test's app stop once it is done with them
        awaitSyncServicesStopped();
        sync = new SyncTestSetup();
        // Registers the provider under "com.android.calendar", so resolver calls to CALENDARS and
        // EVENTS reach it.
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        manager = (PDEventSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>>) CloudSDK.getInstance()
                .getPDSyncManager(null, EDataClassKey.CALENDAR);
    }

    @After
    public void tearDown() throws Exception {
        awaitSyncServicesStopped();
        sync.close();
        // a pending-count query may still have started them after the sync: it too lets them go
        awaitSyncServicesStopped();
        // Fails if the services never stopped, because an SDK instance is still present.
        assertNull(ApiLauncherFactory.getSDKInstance());
    }

    /** The calendar sync's services stop once their last user (a sync, a pending-count query) is done. */
    static void awaitSyncServicesStopped() throws InterruptedException {
        // Gives up silently after 20 s, leaving the failure to the assertion in tearDown.
        long end = System.currentTimeMillis() + 20000;
        while (ApiLauncherFactory.getSDKInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    long calendar(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("calendar_displayName", name);
        // Access level 700 and a LOCAL account on every test calendar.
        v.put("calendar_access_level", 700);
        v.put("ownerAccount", "LOCAL");
        v.put("account_name", "LOCAL");
        v.put("account_type", "LOCAL");
        // Returns the new calendar id, parsed from the inserted URI.
        return ContentUris.parseId(sync.app.getContentResolver().insert(CALENDARS, v));
    }

    void event(long calendar, String title) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendar);
        v.put("title", title);
        // Start and end are 3600000 ms apart, a one-hour event.
        v.put("dtstart", 1700000000000L);
        v.put("dtend", 1700003600000L);
        v.put("allDay", 0);
        v.put("eventTimezone", "UTC");
        sync.app.getContentResolver().insert(EVENTS, v);
    }

    List<String> titles(long calendar) {
        // Sorted by title, so callers can compare against a fixed ordered list.
        Cursor c = sync.app.getContentResolver().query(EVENTS, new String[]{"title"}, "calendar_id=" + calendar, null, "title");
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /** Runs one sync and waits (idling the main looper) until the manager has ended it. */
    void synchronize(EPDSyncProfile profile, PDEventSyncParameter parameter) throws Exception {
        // Cleared so each run's record starts empty; the wait below depends on that.
        events.clear();
        manager.synchronize(profile, parameter, callback);
        long end = System.currentTimeMillis() + 30000;
        // Loops, for up to 30 s, while nothing is recorded or the manager is still synchronizing;
        // an error raised at once, with no sync running, ends the wait immediately.
        while ((events.isEmpty() || manager.isSynchronizing()) && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // On timeout the failure message includes what was recorded.
        assertTrue("still synchronizing: " + events, !manager.isSynchronizing());
    }

    /** The id of the first calendar account the manager lists. */
    @SuppressWarnings("unchecked")
    String firstAccount() throws Exception {
        final AtomicReference<Object> accounts = new AtomicReference<>();
        manager.getAccounts(EPDAccountFilter.TYPE_ALL, true, new IPDSyncManager.IPDAccountsCallback() {
            public void onEnd(List<? extends IPDContainer> list) {
                accounts.set(list);
            }

            public void onError(PDSyncManagerException e) {
                accounts.set(e);
            }
        });
        // Returns the id of the first listed container; the manager has to answer within
        // CloudTestSetup.await.
        return ((List<IPDContainer>) CloudTestSetup.await(accounts)).get(0).getId();
    }

    @Test
    public void backupWithoutAccountOrRefusedByTheServerEndsWithTheReason() throws Exception {
        event(calendar("Home"), "Lunch");
        // The server refuses every event PUT with 401.
        sync.server.route("PUT /nab/events/items/", 401, "application/json", "");

        // An empty account id is expected to fail straight away with INVALID_PARAMETER, before any
        // start.
        synchronize(EPDSyncProfile.BACKUP, new PDEventSyncParameter(false, false, false, "", null));

        assertEquals("[error INVALID_PARAMETER]", events.toString());

        // With a real account the sync does start, and the 401 is expected as the end code
        // BAD_AUTHENTICATION rather than as onError.
        synchronize(EPDSyncProfile.BACKUP, new PDEventSyncParameter(false, false, false, firstAccount(), null));

        assertEquals("[start, end BAD_AUTHENTICATION]", events.toString());
    }

    @Test
    public void backupSendsTheAccountsEventsAndRestoreWritesTheServersItems() throws Exception {
        long home = calendar("Home");
        event(home, "Lunch");
        event(home, "Dentist");
        sync.server.route("PUT /nab/events/items/", 200, "application/json", "");
        // The storage reply reports 2 events on the server, which getInfo returns as the server
        // total.
        sync.server.route("GET /nab/storage", 200, "application/json", "{\"contacts\":0,\"events\":2}");

        synchronize(EPDSyncProfile.BACKUP, new PDEventSyncParameter(false, false, false, firstAccount(), null));

        assertEquals("[start, end OK]", events.toString());
        List<String> sent = new ArrayList<>();
        String lunch = null;
        for (int i = 0; i < sync.server.requests.size(); i++) {
            if (sync.server.requests.get(i).startsWith("PUT /nab/events/items/")) {
                // "PUT /nab/events/items/" is 22 characters, so the rest of the first such request
                // is the uid the backup gave Lunch.
                lunch = lunch != null ? lunch : sync.server.requests.get(i).substring(22);
                String body = sync.server.requestBodies.get(i);
                // Extracts the SUMMARY value up to the carriage return; for example,
                // "SUMMARY:Lunch\r\n" gives "Lunch".
                sent.add(body.substring(body.indexOf("SUMMARY:") + 8, body.indexOf('\r', body.indexOf("SUMMARY:"))));
            }
        }
        assertEquals("[Lunch, Dentist]", sent.toString());
        final AtomicReference<Object> info = new AtomicReference<>();
        manager.getInfo(new IPDSyncManager$IPDSyncInfoCallback() {
            public void onEnd(SyncInfo i) {
                info.compareAndSet(null, i.getLastSyncStatus() + " pending " + i.getPendingCount() + " on server " + i.getTotalServerCount());
            }

            public void onError(PDSyncManagerException e) {
                info.compareAndSet(null, e);
            }
        });
        // After a successful backup, the expected info is status OK, nothing pending and 2 on the
        // server.
        assertEquals("OK pending 0 on server 2", CloudTestSetup.await(info));

        long other = calendar("Other");
        // The feed holds a new event srv-1, a deletion srv-2 with no data, and Lunch under the uid
        // taken from the backup.
        sync.server.route("GET /nab/events/items?since=0", 200, "application/json", "{\"anchor\":3,\"items\":["
                + "{\"uid\":\"srv-1\",\"deleted\":false,\"data\":\"BEGIN:VEVENT\\r\\nSUMMARY:From server\\r\\n"
                + "DTSTART:20240101T100000Z\\r\\nDTEND:20240101T110000Z\\r\\nEND:VEVENT\\r\\n\"},"
                + "{\"uid\":\"srv-2\",\"deleted\":true,\"data\":null},{\"uid\":\"" + lunch + "\",\"deleted\":false,"
                + "\"data\":\"BEGIN:VEVENT\\r\\nSUMMARY:Lunch\\r\\nDTSTART:20240101T120000Z\\r\\nEND:VEVENT\\r\\n\"}]}");

        // The account is null and the target calendar id is passed as a string in the last
        // argument.
        synchronize(EPDSyncProfile.RESTORE, new PDEventSyncParameter(false, false, false, null, String.valueOf(other)));

        assertEquals("[start, end OK]", events.toString());
        // the backed-up Lunch, still in Home, is written into the other calendar too
        assertEquals("[From server, Lunch]", titles(other).toString());
    }
}
