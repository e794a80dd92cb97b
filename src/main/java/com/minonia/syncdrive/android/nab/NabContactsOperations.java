/*
 * Runs two contacts jobs on background threads and reports their outcome on the main thread.
 * importSimContacts reads the SIM phone book, checks each entry against the device's phone
 * numbers, inserts the missing ones and posts progress for each contact, then a result map.
 * addGroupContact creates a cloud group when no group id is given, adds the memberships that are
 * not there yet and stores a fresh member count for the group. Both send their final outcome
 * through post, which ignores a null handler and calls either the failure or the success callback.
 * Only the SIM import is guarded against running twice at once.
 */
package com.minonia.syncdrive.android.nab;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.fusionone.android.sync.provider.ContactsCloud;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contacts work of the contacts backup done on the device: the import of the SIM card's contacts
 * into the device's contacts, and the cloud contact groups kept by the cloud contacts provider
 * (new groups, members added). Runs on its own thread; results reach the handler on the main
 * thread.
 */
class NabContactsOperations {

    /**
     * This tag is used for log lines and also as the name of both worker threads.
     */
    static final String TAG = "NabContactsOperations";

    /** The SIM's phone book (ADN records: name, number). */
    static final Uri SIM_CONTACTS_URI = Uri.parse("content://icc/adn");

    private final Context context;
    private final Log log;
    /**
     * Every callback, both progress and final result, is queued on this main-looper handler, so
     * handlers run on the UI thread in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This flag is true while a SIM import runs; it is set by compareAndSet and cleared in the
     * worker's finally block.
     */
    private final AtomicBoolean importRunning = new AtomicBoolean(false);

    NabContactsOperations(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * Copies the SIM's contacts that the device's contacts do not hold yet (same name and number)
     * into the device's contacts. The handler hears the progress and then "nab_contacts_to_import"
     * (SIM contacts found) and "nab_contacts_imported" (contacts added), both Long.
     *
     * @throws NabException RESULT_NOT_COMPLETED when an import is already running
     */
    void importSimContacts(final Map<String, Object> parameters, final NabResultHandlerEx handler) throws NabException {
        // compareAndSet lets only one caller start an import; a second call made while one runs
        // fails at once instead of queueing.
        if (!importRunning.compareAndSet(false, true)) {
            throw new NabException(OperationResult.RESULT_NOT_COMPLETED);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runSimImport(handler);
                } finally {
                    // The flag is cleared even if runSimImport throws, so a crash does not block
                    // later imports.
                    importRunning.set(false);
                }
            }
        }, TAG).start();
    }

    private void runSimImport(final NabResultHandlerEx handler) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<String[]> simContacts = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            // A null cursor or a RuntimeException leaves the list empty or partly filled, and the
            // import then goes on with whatever was read.
            cursor = resolver.query(SIM_CONTACTS_URI, null, null, null, null);
            if (cursor != null) {
                int nameColumn = cursor.getColumnIndex("name");
                int numberColumn = cursor.getColumnIndex("number");
                while (cursor.moveToNext()) {
                    String name = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                    String number = numberColumn >= 0 ? cursor.getString(numberColumn) : null;
                    // Rows with neither a name nor a number are dropped; a row with only one of
                    // them is kept.
                    if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(number)) {
                        simContacts.add(new String[] {name, number});
                    }
                }
            }
        } catch (RuntimeException e) {
            // A read failure is only logged; with nothing read, the import still reports success
            // with both counts at 0.
            log.w(TAG, "SIM contacts cannot be read: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The total is fixed before any insert, so every progress call uses the same denominator:
        // three SIM contacts give (1,3), (2,3), (3,3).
        final long total = simContacts.size();
        long imported = 0;
        long done = 0;
        try {
            for (String[] simContact : simContacts) {
                if (!existsOnDevice(resolver, simContact[0], simContact[1])) {
                    insertContact(resolver, simContact[0], simContact[1]);
                    imported++;
                }
                done++;
                final long progress = done;
                // The progress text is the contact's name, or its number when the name is missing.
                final String message = simContact[0] != null ? simContact[0] : simContact[1];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onNabCallProgress(progress, total, message);
                    }
                });
            }
        } catch (Exception e) {
            log.e(TAG, "SIM contacts import failed: ", e);
            post(handler, NabActions.IMPORT_SIM_CONTACTS, null, new NabException(OperationResult.RESULT_FAILED));
            return;
        }
        // Both counts are Long: for example 5 found and 2 new gives 5 and 2.
        Map<String, Object> results = new HashMap<String, Object>();
        results.put("nab_contacts_to_import", Long.valueOf(total));
        results.put("nab_contacts_imported", Long.valueOf(imported));
        post(handler, NabActions.IMPORT_SIM_CONTACTS, results, null);
    }

    private static boolean existsOnDevice(ContentResolver resolver, String name, String number) {
        // With no number there is nothing to look up, so SIM contacts that have only a name are
        // always inserted.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] {number}, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                // An empty SIM name matches any device contact with that number; otherwise the
                // display name must be equal, so ("Ann", 555) is not matched by a contact "Bob"
                // with 555.
                if (TextUtils.isEmpty(name) || TextUtils.equals(name, cursor.getString(0))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private static void insertContact(ContentResolver resolver, String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The raw contact has no account name or type, so it belongs to no sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        if (!TextUtils.isEmpty(name)) {
            // withValueBackReference uses the id created by operation 0 of the same batch, so the
            // name and phone rows attach to the new raw contact.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }
        if (!TextUtils.isEmpty(number)) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // applyBatch sends all rows in one call; its failure propagates to the catch in
        // runSimImport.
        resolver.applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /**
     * Adds contacts to a cloud contact group. Parameters: "wsgid" (the group; a new group named
     * "groupName" in the account "accountName" is made when it is missing), "ids" (the contacts'
     * ids), "createdGroup" (true for a group that already exists). Reports ADD_GROUP_CONTACT, or
     * ADD_GROUPS for a new group, with the group's "wsgid" and the count of contacts "added".
     */
    void addGroupContact(final Map<String, Object> parameters, final NabResultHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> results = addToGroup(parameters);
                    // The action is taken from the map that addToGroup built, so the map given to
                    // the handler also contains the "action" entry.
                    post(handler, (NabActions) results.get("action"), results, null);
                } catch (RuntimeException e) {
                    log.e(TAG, "contacts cannot be added to the group: ", e);
                    post(handler, NabActions.ADD_GROUP_CONTACT, null, new NabException(OperationResult.RESULT_FAILED));
                }
            }
        }, TAG).start();
    }

    private Map<String, Object> addToGroup(Map<String, Object> parameters) {
        ContentResolver resolver = context.getContentResolver();
        String wsgid = (String) parameters.get("wsgid");
        boolean createdGroup = Boolean.TRUE.equals(parameters.get("createdGroup"));
        // A missing or empty "wsgid" means a new group: it gets a random UUID, the name "default"
        // when no account name is given, and a member count of 0 until it is updated below.
        if (TextUtils.isEmpty(wsgid)) {
            wsgid = UUID.randomUUID().toString();
            String accountName = (String) parameters.get("accountName");
            ContentValues group = new ContentValues();
            group.put("wsgid", wsgid);
            group.put("account_name", TextUtils.isEmpty(accountName) ? "default" : accountName);
            group.put("title", (String) parameters.get("groupName"));
            group.put("member_count", 0);
            resolver.insert(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, group);
            // A new group always reports ADD_GROUPS, whatever "createdGroup" said.
            createdGroup = false;
        }
        int added = 0;
        Object ids = parameters.get("ids");
        // A value that is not a Collection adds nobody; each id is turned into a string with
        // String.valueOf.
        if (ids instanceof Collection) {
            for (Object id : (Collection<?>) ids) {
                String guid = String.valueOf(id);
                Cursor existing = resolver.query(ContactsCloud.GroupsMembership.CONTENT_URI, new String[] {"_id"},
                        "group_guid=? AND guid=?", new String[] {wsgid, guid}, null);
                // A membership is inserted only when the query finds no row for this group and id,
                // which keeps existing members from being added twice.
                boolean member = existing != null && existing.getCount() > 0;
                if (existing != null) {
                    existing.close();
                }
                if (!member) {
                    ContentValues membership = new ContentValues();
                    membership.put("group_guid", wsgid);
                    membership.put("guid", guid);
                    resolver.insert(ContactsCloud.GroupsMembership.CONTENT_URI, membership);
                    added++;
                }
            }
        }
        Cursor members = resolver.query(ContactsCloud.GroupsMembership.CONTENT_URI, new String[] {"_id"},
                "group_guid=?", new String[] {wsgid}, null);
        // The stored count covers all members, not just the new ones: a group with 4 members that
        // gains 2 stores 6. If the query returns null, the number added is used instead.
        int memberCount = members != null ? members.getCount() : added;
        if (members != null) {
            members.close();
        }
        ContentValues count = new ContentValues();
        count.put("member_count", memberCount);
        resolver.update(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, count, "wsgid=?", new String[] {wsgid});

        Map<String, Object> results = new HashMap<String, Object>();
        // ADD_GROUP_CONTACT is reported only when the caller set "createdGroup" to true and gave
        // an id; any other case reports ADD_GROUPS.
        results.put("action", createdGroup ? NabActions.ADD_GROUP_CONTACT : NabActions.ADD_GROUPS);
        results.put("wsgid", wsgid);
        results.put("added", Integer.valueOf(added));
        return results;
    }

    private void post(final NabResultHandler handler, final NabActions action, final Map<String, Object> results,
            final NabException error) {
        // Without a handler the outcome is dropped silently and nothing is queued.
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error takes precedence: when error is set, only onNabCallFail runs and the
                // action and results are ignored.
                if (error != null) {
                    handler.onNabCallFail(error);
                } else {
                    handler.onNabCallSuccess(action, results);
                }
            }
        });
    }
}
