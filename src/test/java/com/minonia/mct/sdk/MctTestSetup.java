/*
 * Builds the Android environment the content-transfer tests need under Robolectric: each instance
 * registers a new set of SQLite-backed content providers under the contacts, SMS, MMS, call-log
 * and media authorities, and offers helpers that seed them and external storage. Registration goes
 * by authority, so a later instance's providers replace an earlier one's, which the tests use to
 * give a second phone empty providers. configure hands the peer-to-peer storage manager and the
 * excluded list to Mct. otherPhone gives a context with its own databases and cache but shared
 * providers and storage. FakeProvider creates tables and columns as the calling code first names
 * them.
 */
package com.minonia.mct.sdk;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the content-transfer tests (not a test): in-memory stand-ins for the system
 * providers the transfer reads and writes (Robolectric has none: contacts, SMS, MMS, call log,
 * media), seeding helpers, and the SDK configured the way the application configures it.
 */
public class MctTestSetup {

    /**
     * Every helper and the rows reader go through this application's content resolver.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final Log log = new LogImpl();
    /** The categories configure tells the SDK to leave out. */
    public final List<String> excluded = new ArrayList<>();
    public final FakeProvider contacts = register("com.android.contacts", new ContactsProvider());
    public final FakeProvider sms = register("sms", new FakeProvider("root",
            "address TEXT, body TEXT, subject TEXT, type INTEGER, date INTEGER, read INTEGER, seen INTEGER"));
    public final FakeProvider mms = register("mms", new FakeProvider("root", "msg_box INTEGER, date INTEGER"));
    public final FakeProvider calls = register("call_log", new FakeProvider("calls",
            "number TEXT, name TEXT, type INTEGER, date INTEGER, duration INTEGER, new INTEGER"));
    public final FakeProvider media = register("media", new FakeProvider());

    public MctTestSetup() {
        // Granted so that code checking these phone permissions finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
    }

    private static FakeProvider register(String authority, FakeProvider provider) {
        // From here on, content URIs with this authority resolve to the given provider.
        ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    /**
     * Mct configured as SyncDrive.initMobileContentTransfer does (aggregated contacts, no legacy
     * export), with the peer-to-peer manager under its type and the given extra managers.
     */
    public Mct configure(Map<String, RemoteStorageManager> others) {
        return configure(app, others);
    }

    /** The same on another phone (see otherPhone). */
    public Mct configure(Context phone, Map<String, RemoteStorageManager> others) {
        return configure(phone, others, null);
    }

    /** The same with the store routers the application reads from its configuration. */
    public Mct configure(Context phone, Map<String, RemoteStorageManager> others, RoutersList routers) {
        Map<String, RemoteStorageManager> managers = new HashMap<>();
        RemoteStorageManager p2p = new PeerToPeerRemoteStorageManager(log);
        managers.put(p2p.getType(), p2p);
        // Added after the peer-to-peer manager, so an entry in others under the same type replaces
        // it.
        managers.putAll(others);
        Mct mct = Mct.getInstance();
        // excluded is passed at this call, so categories must be added to it before configure, as
        // the tests do.
        mct.configure(phone, log, managers, new FileOutputStreamFactoryImpl(new StreamOutputCollection()), "SyncDrive", routers, true, false,
                excluded);
        return mct;
    }

    /**
     * Seeds one raw contact with no account plus two data rows, a structured name and a mobile
     * number, and returns the raw contact id, which ContactsProvider also makes its contact id.
     * The name must contain a space: it is split into given and family name at indexes 0 and 1, so
     * a single word throws ArrayIndexOutOfBoundsException.
     */
    public long addContact(String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        // The provider returns the inserted URI with the row id appended, which parseId reads
        // back.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // StructuredName.DISPLAY_NAME is the data1 column, which ContactsProvider copies onto the
        // raw contact's display_name; the given and family name columns are added on first insert.
        n.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        n.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.split(" ")[0]);
        n.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.split(" ")[1]);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // Phone.NUMBER is data1 as well, the one value column the data table declares.
        p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        p.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);
        return id;
    }

    /**
     * Inserts into the root table of the SMS provider, always marked read; type and date are
     * stored as given.
     */
    public void addSms(String address, String body, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", date);
        v.put("read", 1);
        app.getContentResolver().insert(Uri.parse("content://sms"), v);
    }

    /**
     * Inserts into the calls table with new set to 0.
     */
    public void addCall(String number, int type, long date, int duration) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", duration);
        v.put("new", 0);
        app.getContentResolver().insert(Uri.parse("content://call_log/calls"), v);
    }

    /** A file under external storage; a photo is also listed in the media store. */
    public File addFile(String path, String content, boolean photo) throws IOException {
        // path is relative to external storage; parent folders are created first so nested paths
        // such as DCIM/a.jpg work.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        if (photo) {
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            // Only _data is stored, holding the absolute path; a non-photo file exists only on
            // disk.
            app.getContentResolver().insert(Uri.parse("content://media/external/images/media"), v);
        }
        return file;
    }

    /** The other phone: the same app with its own databases and cache folder. */
    public Context otherPhone(String name) {
        // The phone's folder sits beside the app's files folder, so phones built with different
        // names keep separate databases and caches.
        final File root = new File(app.getFilesDir().getParentFile(), name);
        // All other calls, content resolver and broadcasts included, go to the app, so both phones
        // share providers and external storage.
        return new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String db) {
                File dir = new File(root, "databases");
                dir.mkdirs();
                return new File(dir, db);
            }

            @Override
            public File getCacheDir() {
                File dir = new File(root, "cache");
                dir.mkdirs();
                return dir;
            }

            // Returning the wrapper keeps these overrides for code that switches to the
            // application context; returning the app would give back the shared folders.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    /** Waits up to 30 s for the condition, idling the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that is already true returns at
        // once without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs work posted to the main thread, which the condition may depend on, then sleeps
            // 20 ms between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Rows of a provider table as "column=value" maps. */
    public List<Map<String, String>> rows(String uri) {
        List<Map<String, String>> rows = new ArrayList<>();
        // All columns, ordered by _id, so rows come back in insertion order.
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, "_id");
        while (c.moveToNext()) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Each value is read as a string, so an integer such as type yields "1"; a SQL
                // NULL comes back as null.
                row.put(c.getColumnName(i), c.getString(i));
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /** Records what an extraction or a download reports. */
    public static class Progress implements ContentProgress {
        /**
         * One entry per category that onComplete reports, such as contacts.sync=2; both onError
         * overloads add to errors.
         */
        public final List<String> completed = new ArrayList<>();
        public final List<Exception> errors = new ArrayList<>();

        public void onProgress(ProgressInfo info) {
        }

        public void onError(Exception e) {
            errors.add(e);
        }

        public void onComplete() {
        }

        public void onProgress(String label, ProgressInfo info) {
        }

        public void onError(String label, Exception e) {
            errors.add(e);
        }

        public void onComplete(String label, long count) {
            completed.add(label + "=" + count);
        }

        public void onStep() {
        }
    }

    /**
     * One system provider: an SQLite table per URI path (numeric segments are row ids, an empty
     * path is table "root"); columns are added as the code names them.
     */
    public static class FakeProvider extends ContentProvider {
        /**
         * Matches SQLite's missing-column message with or without a table prefix: "no such column:
         * data.mimetype" yields mimetype.
         */
        private static final Pattern MISSING = Pattern.compile("no such column: (?:\\w+\\.)?(\\w+)");
        /**
         * create(null) opens an in-memory database, one per provider instance, so nothing carries
         * over to a new MctTestSetup.
         */
        public final SQLiteDatabase db = SQLiteDatabase.create(null);

        public FakeProvider() {
        }

        /** A provider whose table has typed columns, for comparisons with string arguments. */
        public FakeProvider(String table, String columns) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        static String table(Uri uri) {
            StringBuilder sb = new StringBuilder();
            for (String s : uri.getPathSegments()) {
                if (!s.matches("\\d+")) {
                    sb.append(sb.length() > 0 ? "_" : "").append(s);
                }
            }
            return sb.length() == 0 ? "root" : sb.toString();
        }

        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last == null || !last.matches("\\d+")) {
                return selection;
            }
            return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
        }

        /** Runs the statement, adding each column SQLite reports missing. */
        private <T> T run(String table, Callable<T> statement) {
            // Makes sure the table exists with only _id; IF NOT EXISTS also leaves
            // ContactsProvider's contacts view in place.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            // Each missing column costs one retry: after 41 added columns, a 42nd failure is
            // rethrown.
            for (int i = 0; ; i++) {
                try {
                    return statement.call();
                } catch (SQLiteException e) {
                    Matcher m = MISSING.matcher(String.valueOf(e.getMessage()));
                    // Any other SQLite error, or one whose message doesn't match, is thrown
                    // unchanged.
                    if (i > 40 || !m.find()) {
                        throw e;
                    }
                    // Added without a type, so the column stores values as they come.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + m.group(1));
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // Callable.call declares Exception, but query, insert, update and delete can't
                    // throw checked exceptions, so those are wrapped.
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Adds, untyped, each named column the table lacks, so an insert or update with new keys
         * succeeds; an insert naming an unknown column fails with a message MISSING doesn't match.
         */
        void addColumns(String table, Iterable<String> names) {
            List<String> have = new ArrayList<>();
            // Column 1 of table_info holds the column name.
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                have.add(c.getString(1));
            }
            c.close();
            for (String name : names) {
                // Keys that aren't plain word characters are skipped and left to fail in the
                // statement.
                if (name.matches("\\w+") && !have.contains(name)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
                }
            }
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args,
                            final String sort) {
            final String table = table(uri);
            return run(table, new Callable<Cursor>() {
                @Override
                public Cursor call() {
                    Cursor c = db.query(table, projection, where(uri, selection), args, null, null, sort);
                    // Runs the query now, inside run, so a missing column is handled there rather
                    // than on the caller's first read.
                    c.getCount();
                    return c;
                }
            });
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            final String table = table(uri);
            long row = run(table, new Callable<Long>() {
                @Override
                public Long call() {
                    addColumns(table, values.keySet());
                    return db.insertOrThrow(table, null, values);
                }
            });
            return ContentUris.withAppendedId(uri, row);
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            final String table = table(uri);
            return run(table, new Callable<Integer>() {
                @Override
                public Integer call() {
                    addColumns(table, values.keySet());
                    return db.update(table, values, where(uri, selection), args);
                }
            });
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            final String table = table(uri);
            return run(table, new Callable<Integer>() {
                @Override
                public Integer call() {
                    return db.delete(table, where(uri, selection), args);
                }
            });
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * The contacts provider: each raw contact is its own aggregate (contact_id = _id), named by its
     * structured name; data rows carry the contact_id of their raw contact.
     */
    static class ContactsProvider extends FakeProvider {
        ContactsProvider() {
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, display_name TEXT)");
            // data declares only data1; other columns, such as those for the name parts, are added
            // on first insert.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            // The view hides raw contacts marked deleted and exposes display_name under both
            // display_name and display_name_primary.
            db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name,"
                    + " display_name AS display_name_primary FROM raw_contacts WHERE deleted = 0");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            if ("data".equals(table)) {
                // Unboxed, so a data row without raw_contact_id throws NullPointerException; the
                // caller's ContentValues gains contact_id.
                long raw = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                values.put("contact_id", raw);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    // The structured name's data1 is its display name, copied onto the raw contact
                    // so the contacts view shows it.
                    db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                            new Object[] {values.getAsString("data1"), raw});
                }
            }
            Uri result = super.insert(uri, values);
            if ("raw_contacts".equals(table)) {
                // Runs after the row exists; only rows still lacking contact_id get their own _id,
                // so an explicit contact_id is kept.
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE contact_id IS NULL");
            }
            return result;
        }
    }
}
