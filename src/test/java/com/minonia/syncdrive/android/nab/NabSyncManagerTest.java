/*
 * Tests the NAB contacts sync against a loopback HTTP server and an in-memory contacts provider.
 * setUp registers ContactsProvider under the contacts authority, reports a connected Wi-Fi network
 * and routes the server's item listing and storage endpoints. It then builds a NabManager whose
 * battery state never pauses and inserts two contacts. Each test authenticates, starts a sync and
 * waits for the shared NabResultHandler to store its first outcome in result; sent() then reads
 * back the vCards the server received. tearDown closes the sync engine instance, so its state does
 * not reach the next test.
 */
package com.minonia.syncdrive.android.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bridato.rest.LoopbackServer;
import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.LogImpl;
import com.vallevel.api.ApiLauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NabSyncManagerTest {

    /** Test stand-in of the system contacts provider: raw contacts and their data rows. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * In-memory database opened in onCreate and held for the provider's lifetime; each URI's
         * first path segment names the table.
         */
        SQLiteDatabase db;

        /**
         * Creates only raw_contacts and data, the two tables the tests touch; a URI naming any
         * other table fails in SQLite.
         */
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                    + " account_type TEXT, deleted INTEGER DEFAULT 0, display_name TEXT)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                    + " contact_id INTEGER, mimetype TEXT");
            // Adds data1 to data15, the generic text columns that contact data rows use.
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            db.execSQL(data.append(')').toString());
            return true;
        }

        /** The selection, narrowed to the row an id in the URI names. */
        String where(Uri uri, String selection) {
            // A URI such as .../data/5 has two segments and becomes "_id=5", joined with AND to
            // any caller selection in parentheses; a URI like .../data keeps the selection
            // unchanged, null included.
            return uri.getPathSegments().size() < 2 ? selection
                    : "_id=" + uri.getPathSegments().get(1) + (selection == null ? "" : " AND (" + selection + ")");
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment is the table, e.g. raw_contacts for RawContacts.CONTENT_URI.
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI, which contact() parses back with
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

    final Context context = RuntimeEnvironment.getApplication();
    LoopbackServer server;
    NabManager nab;
    /**
     * Holds only the first outcome, because the handler writes it with compareAndSet from null and
     * ignores later callbacks.
     */
    final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Filled by the sync listener and read by the tests once the sync is over.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registers the provider under ContactsContract.AUTHORITY, so the content resolver routes
        // contacts URIs to it.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        // Reports an active, connected Wi-Fi network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        server = new LoopbackServer();
        // Default listing with anchor 1 and no server items, so a sync only sends local contacts
        // unless a test routes another listing.
        server.route("GET /nab/contacts/items", 200, "application/json", "{\"anchor\":1,\"items\":[]}");
        server.route("GET /nab/storage", 200, "application/json", "{\"contacts\":2,\"events\":0}");
        // the battery counts as fine: the app's own pause reasons are off
        UploadQueueState queueState = new UploadQueueState();
        queueState.setSyncDriveSpecificPauseReasonsEnabled(false);
        BatteryState battery = new BatteryState(context, new LogImpl(), new ApiConfigManager(context, new LogImpl()), queueState);
        // The battery state is registered before NabManager receives it.
        battery.register();
        // The auth and config providers yield null; the server URL and token come from
        // authenticate() in each test.
        nab = new NabManager(context, new LogImpl(), battery, ModelTestSetup.<com.minonia.auth.AuthenticationManager>provider(
                null), ModelTestSetup.<ApiConfigManager>provider(null), new NabUtil(context));
        nab.getNabSyncManager().addListener(new NabSyncManager$NabSyncListener() {
            public void onSyncStateChanged() {
                events.add("sync state changed");
            }
        });
        // Inserted in this order, which the first test relies on when it checks the sent bodies.
        contact("Ann", "Lee");
        contact("Bob", "Ray");
    }

    @After
    public void tearDown() throws Exception {
        // the sync engine outlives a test: its sync state is forgotten, as at a logout
        ApiLauncherFactory.closeInstance(context, true);
        server.stop();
    }

    /**
     * Inserts a raw contact and one structured-name data row linked to it by the new raw id;
     * contact_id is 1 for both contacts.
     */
    private void contact(String given, String family) {
        ContentValues raw = new ContentValues();
        raw.put("contact_id", 1);
        raw.put("display_name", given + " " + family);
        long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", id);
        name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", given + " " + family);
        name.put("data2", given);
        name.put("data3", family);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
    }

    /**
     * Turns either callback into a string in result, e.g. "SYNCHRONIZE done" for the sync action
     * or "failed " followed by the error code.
     */
    private final NabResultHandler handler = new NabResultHandler() {
        public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
            result.compareAndSet(null, action + " done");
        }

        public void onNabCallFail(NabException e) {
            result.compareAndSet(null, "failed " + e.getErrorCode());
        }
    };

    /**
     * Collects the body of each PUT to the items path while holding the server's lock, the same
     * lock the custom handler in cancelSyncStopsTheBackup holds while it records a request.
     */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        synchronized (server) {
            for (int i = 0; i < server.requests.size(); i++) {
                if (server.requests.get(i).startsWith("PUT /nab/contacts/items/")) {
                    sent.add(server.requestBodies.get(i));
                }
            }
        }
        return sent;
    }

    /** A contacts backup started for the NAB server sends every contact's vCard and ends successfully. */
    @Test
    public void startSyncSendsTheContactsToTheServer() throws Exception {
        // Each item upload gets an empty 200.
        server.route("PUT /nab/contacts/items/", 200, "application/json", "");
        nab.authenticate(server.url("/nab"), "token-1");
        nab.getNabSyncManager().startSync(null, handler);
        // await blocks until the handler fills result.
        assertEquals("SYNCHRONIZE done", com.minonia.cloudsdk.CloudTestSetup.await(result));
        List<String> sent = sent();
        assertEquals(2, sent.size());
        // The bodies arrive in the order the contacts were inserted.
        assertTrue(sent.toString(), sent.get(0).contains("Ann") && sent.get(1).contains("Bob"));
        assertTrue(events.toString(), events.contains("sync state changed"));
        // isSyncing is already false once the result is in.
        assertTrue(!nab.getNabSyncManager().isSyncing());
    }

    /** A contact of the server with a birthday comes to a device east of UTC with the same day. */
    @Test
    public void syncKeepsTheDayOfAServerContactsBirthday() throws Exception {
        // The default zone is saved and put back in finally, because the JVM default is shared
        // with the other tests.
        TimeZone zone = TimeZone.getDefault();
        // In a zone ahead of UTC, local midnight of a day is still the previous day in UTC, so a
        // date passed through a UTC conversion could lose a day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            server.route("PUT /nab/contacts/items/", 200, "application/json", "");
            // The server now returns one item whose vCard carries BDAY 1990-05-12.
            server.route("GET /nab/contacts/items", 200, "application/json", "{\"anchor\":2,\"items\":[{\"uid\":\"c1\","
                    + "\"data\":\"BEGIN:VCARD\\r\\nVERSION:3.0\\r\\nN:Day;Cy\\r\\nFN:Cy Day\\r\\nBDAY:1990-05-12\\r\\nEND:VCARD\\r\\n\"}]}");
            nab.authenticate(server.url("/nab"), "token-1");
            nab.getNabSyncManager().startSync(null, handler);
            assertEquals("SYNCHRONIZE done", com.minonia.cloudsdk.CloudTestSetup.await(result));
            // Reads data1 of the event rows, where the birthday date is stored.
            Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"}, "mimetype=?",
                    new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null);
            assertTrue(c.moveToFirst());
            assertEquals("1990-05-12", c.getString(0));
            c.close();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A contacts backup cancelled while it sends stops before the next contact and reports the cancel. */
    @Test
    public void cancelSyncStopsTheBackup() throws Exception {
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Replaces the items handler: it records each request the way sent() reads them, under the
        // same lock, signals the first arrival, then holds the response until release or 20
        // seconds.
        server.server.createContext("/nab/contacts/items/", exchange -> {
            synchronized (server) {
                server.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                server.requestBodies.add(new String(org.apache.commons.io.IOUtils.toByteArray(exchange.getRequestBody()), "UTF-8"));
            }
            first.countDown();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        nab.authenticate(server.url("/nab"), "token-1");
        nab.getNabSyncManager().startSync(null, handler);
        // Waits until the first PUT is held inside the handler, so the cancel lands in the middle
        // of sending.
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.getCount() == 0;
            }
        });
        nab.getNabSyncManager().cancelSync();
        Thread.sleep(1000); // the cancel goes to the sync engine through a background task
        // Lets the held PUT finish only after the cancel, so the engine sees the cancel before the
        // next contact.
        release.countDown();
        assertEquals("failed " + OperationResult.RESULT_CANCELLED, com.minonia.cloudsdk.CloudTestSetup.await(result));
        // Only the first contact reached the server.
        assertEquals(1, sent().size());
    }
}
