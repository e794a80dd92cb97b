/*
 * Keeps the local SQLite record of a content transfer in two tables. The collection table has one
 * row per file, holding its type, paths, size, progress and a status of pending, error,
 * transferred or na. The standard table has one summary row per data type, such as contacts or a
 * settings list, with an item count. syncCollection merges an incoming ItemCollection into these
 * tables; callers then take pending rows, mark them transferred or failed, and read per-type
 * totals. Settings are stored separately as JSON in a cache file, and saving them adds standard
 * rows for their non-empty lists.
 */
package com.minonia.mct.sdk.content.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.Ringtones;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.helpers.Utils;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DB implements TransferConstants {
    final Context context;
    /**
     * Opened writable in the constructor and stays open until close() is called.
     */
    SQLiteDatabase database;
    /**
     * Static, so one lock is shared by every DB instance; because it is reentrant, a thread that
     * holds it can take it again.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    public DB(final Context context) {
        // Delegates with a zero flag.
        this(context, (byte) 0);
    }

    public DB(final Context context, byte dropTables) {
        this.context = context;
        database = (new DBHelper(this.context)).getWritableDatabase();
    }

    public final void close() {
        this.database.close();
    }

    private void execute(String sql) {
        Mct.getInstance();
        this.database.execSQL(sql);
    }

    private void execute(String sql, Object[] bindArgs) {
        Mct.getInstance();
        this.database.execSQL(sql, bindArgs);
    }

    private Cursor rawQuery(String sql, String[] args) {
        Mct.getInstance();
        return this.database.rawQuery(sql, args);
    }

    private long insertRow(String table, ContentValues values) {
        Mct.getInstance();
        return this.database.insert(table, null, values);
    }

    /**
     * Merges an incoming collection: items whose type and path are not yet stored get new rows,
     * and the standard table is replaced completely. The writes run under the static lock in one
     * transaction; an exception after the transaction starts is caught, which leaves it unmarked,
     * so endTransaction rolls the writes back.
     */
    public final void syncCollection(ItemCollection collection) {
        try {
            // Snapshot of the stored rows, taken before locking and used below to skip items that
            // already exist; getCollection takes and releases the lock itself.
            ItemCollection localCol = this.getCollection(null, null);

            acquireLock(20);

            // Ids are stored as text, so they are cast to integer to get the numeric maximum; a
            // text comparison would rank "9" above "10".
            Cursor maxIdCursor = this.rawQuery("SELECT MAX ( CAST(" + "id" + " AS INTEGER)) FROM " + "collection", (String[]) null);
            int nextId = 0;

            String[] types;
            if (maxIdCursor != null) {
                if (maxIdCursor.moveToNext()) {
                    nextId = maxIdCursor.getInt(0);
                    // New ids continue one past the highest stored id, e.g. a maximum of 41 gives
                    // 42, 43 and so on. On an empty table MAX yields NULL, which getInt reads as
                    // 0. In that case, or when the maximum is 0 or below, nextId stays at or below
                    // 0 and new items keep the ids they arrived with.
                    if (nextId > 0) {
                        ++nextId;
                    }
                }

                maxIdCursor.close();
            }

            types = collection.getTypes();
            this.database.beginTransaction();
            int typeCount = types.length;

            for (int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
                Iterator entries = collection.getItems(types[typeIndex]).entrySet().iterator();

                while (entries.hasNext()) {
                    Entry entry = (Entry) entries.next();
                    Item item = (Item) entry.getValue();
                    // only items that are not stored locally yet are added
                    if (localCol.findItem(types[typeIndex], item.getPath()) == null) {
                        if (nextId > 0) {
                            item.setId(String.valueOf(nextId));
                            ++nextId;
                        }

                        this.upsertCollectionItem(item, types[typeIndex]);
                    }
                }
            }

            // The standard table is cleared and refilled from the incoming map, so its rows
            // reflect only the latest collection.
            this.execute("DELETE from standard");
            Iterator standardEntries = collection.getStandardItems().entrySet().iterator();

            while (standardEntries.hasNext()) {
                Entry standardEntry = (Entry) standardEntries.next();
                this.insertStandard((String) standardEntry.getKey(), (Item) standardEntry.getValue());
            }

            // This metadata entry holds a count of contacts that cannot be transferred. It is
            // stored as its own standard row only when it parses to a number above zero; a
            // non-numeric value throws and is caught below.
            if (collection.getMetadata() != null && collection.getMetadata().getEntries() != null && collection.getMetadata().getEntries().containsKey("contacts.sync.nonTransferrable")) {
                String nonTransferrableValue = collection.getMetadata().getEntries().get("contacts.sync.nonTransferrable");

                try {
                    int nonTransferrableCount = Integer.parseInt(nonTransferrableValue);
                    Mct.getInstance();
                    if (nonTransferrableCount > 0) {
                        this.insertStandard("contacts.sync.nonTransferrable", new Item("contacts.sync.nonTransferrable", "", "pending", 0L, nonTransferrableCount));
                    }
                } catch (Exception e) {
                    Mct.getInstance();
                }
            }

            // Rows left in error by an earlier run are reset to pending in both tables, so they
            // are retried together with the new rows.
            this.updateStatus("error", "pending");
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            this.database.endTransaction();
            unlock();
        }
    }

    /**
     * Deletes collection rows whose local path is empty or no longer names an existing regular
     * file, all in one transaction. The rows come from getCollection(null, null), so any status is
     * checked.
     */
    public final void removeMissingFiles() {
        ItemCollection collection = this.getCollection(null, null);
        String[] types = collection.getTypes();
        this.database.beginTransaction();

        try {
            int typeCount = types.length;

            for (int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
                String type = types[typeIndex];
                Iterator entries = collection.getItems(type).entrySet().iterator();

                while (entries.hasNext()) {
                    Entry entry = (Entry) entries.next();
                    Item item = (Item) entry.getValue();
                    String localpath = item.getPath();
                    boolean removeRow = false;
                    if (!TextUtils.isEmpty(localpath)) {
                        File file = new File(localpath);
                        // isFile is false for directories, so a path that now names a folder is
                        // removed too.
                        if (!file.isFile() || !file.exists()) {
                            removeRow = true;
                        }
                    } else {
                        removeRow = true;
                    }

                    if (removeRow) {
                        // A row without a path is matched with IS NULL, as null can't be bound.
                        String[] whereArgs = localpath != null ? new String[]{localpath} : null;
                        Mct.getInstance();
                        // The delete matches on path alone, so every row with that path goes,
                        // whatever its type.
                        this.database.delete("collection", localpath != null ? "localpath=?" : "localpath IS NULL", whereArgs);
                        Mct.getInstance();
                    }
                }
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Adds one summary row for a type from the item's count, path and size; status always starts
     * pending and progress at zero.
     */
    private boolean insertStandard(String type, Item item) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("count", Integer.valueOf(item.getCount()));
        values.put("status", "pending");
        values.put("localpath", item.getPath());
        values.put("length", Long.valueOf(item.getSize()));
        values.put("progress", Integer.valueOf(0));
        return 1L == this.insertRow("standard", values);
    }

    /**
     * Groups every collection row in error or pending by its type column; standard rows are not
     * included. Example: two pending photos and one failed video give {photos: [2 items], videos:
     * [1 item]}.
     */
    public final Map<String, List<Item>> getPendingItemsByType() {
        Map<String, List<Item>> result = new HashMap();
        String query = String.format("SELECT * FROM collection WHERE %s = '%s' OR %s = '%s'", new Object[]{"status", "error", "status", "pending"});
        Cursor cursor = this.rawQuery(query, (String[]) null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Item item = readItem(cursor);
                String type = cursor.getString(cursor.getColumnIndex("type"));
                List list;
                // The first item of a type creates that type's list.
                if (result.containsKey(type)) {
                    list = (List) result.get(type);
                    list.add(item);
                } else {
                    list = new ArrayList();
                    list.add(item);
                    result.put(type, list);
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Adds up the pending and error rows of both tables. A standard row counts as one here,
     * whatever its count column holds.
     */
    public final int countPending() {
        int count = 0;
        String query = String.format("SELECT COUNT(*) FROM standard WHERE %s = '%s' OR %s = '%s'", new Object[]{"status", "error", "status", "pending"});
        Cursor cursor = this.rawQuery(query, (String[]) null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        query = String.format("SELECT COUNT(*) FROM collection WHERE %s = '%s' OR %s = '%s'", new Object[]{"status", "error", "status", "pending"});
        cursor = this.rawQuery(query, (String[]) null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count += cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Builds an Item from a collection row using localpath and the parsed modified date;
     * getColumnIndex returns -1 for a column the cursor lacks.
     */
    private static Item readItem(Cursor cursor) {
        return new Item(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("localpath")), cursor.getString(cursor.getColumnIndex("mimetype")), cursor.getString(cursor.getColumnIndex("status")), cursor.getLong(cursor.getColumnIndex("length")), Utils.parseDate(cursor.getString(cursor.getColumnIndex("modified"))));
    }

    /**
     * Returns one category per distinct type whose status is not na. Types listed in
     * isStandardType read their summary row; all other types aggregate their collection rows.
     */
    public final AllTransferableCategories getTransferableCategories() {
        AllTransferableCategories tcs = new AllTransferableCategories();
        List<String> types = new ArrayList();
        String[] tables = new String[]{"standard", "collection"};

        // Types are gathered from both tables before any totals are read.
        for (int tableIndex = 0; tableIndex < 2; ++tableIndex) {
            String table = tables[tableIndex];
            Cursor cursor = this.rawQuery(String.format("SELECT distinct type from %s WHERE status <> '%s'", table, "na"), (String[]) null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    types.add(cursor.getString(0));
                }

                cursor.close();
            }
        }

        Iterator typeIterator = types.iterator();

        while (typeIterator.hasNext()) {
            String type = (String) typeIterator.next();
            TransferableCategory tc;
            // The table to query is chosen by isStandardType, not by the table the type was found
            // in.
            if (isStandardType(type)) {
                tc = null;
                String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s <> '%s'", new Object[]{"standard", "type", "status", "na"});
                Cursor cursor = this.rawQuery(query, new String[]{type});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        long length = cursor.getLong(cursor.getColumnIndex("length"));
                        long progress = cursor.getLong(cursor.getColumnIndex("progress"));
                        int count = cursor.getInt(cursor.getColumnIndex("count"));
                        // The last argument is the bytes remaining. Example: length 500 and
                        // progress 500 give 0 remaining, and the check below then counts all of
                        // the row's files as transferred.
                        tc = new TransferableCategory(type, count, length, length - progress);
                        if (length == progress) {
                            tc.setTransferredFiles(count);
                        }
                    }

                    cursor.close();
                }
            } else {
                tc = null;
                // Returns file count, total bytes and remaining bytes. Example: rows of 100 and
                // 300 bytes with progress 100 and 0 give 2, 400 and 300.
                String query = "SELECT COUNT(*), SUM(length), SUM(length) - SUM(progress) FROM collection WHERE type = ? AND  status <> 'na'";
                Cursor cursor = this.rawQuery(query, new String[]{type});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        tc = new TransferableCategory(type, cursor.getInt(0), cursor.getLong(1), cursor.getLong(2));
                    }

                    cursor.close();
                }

                if (tc != null) {
                    // Rows in error are counted with transferred ones, so this number covers every
                    // finished attempt.
                    query = "SELECT COUNT(*) FROM collection WHERE type = ? AND (" + "status" + " = '" + "transferred" + "' OR " + "status" + " = '" + "error" + "')";
                    cursor = this.rawQuery(query, new String[]{type});
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            tc.setTransferredFiles(cursor.getInt(0));
                        }

                        cursor.close();
                    }
                }
            }

            if (tc != null) {
                tcs.add(tc);
            }
        }

        return tcs;
    }

    /**
     * Reads collection rows into an ItemCollection while holding the lock. With no path, it reads
     * all rows, optionally filtered by status. With a path, it reads only the rows directly inside
     * that folder and records its subfolders in the metadata. Standard rows filtered by status are
     * added in both cases, and any exception is swallowed, returning whatever was gathered so far.
     */
    public final ItemCollection getCollection(String selectedPath, String status) {
        ItemCollection collection = new ItemCollection();

        try {
            acquireLock(20);
            String selection = null;
            String[] selectionArgs = null;
            String distinctFields = null;
            if (TextUtils.isEmpty(selectedPath)) {
                distinctFields = "*";
                if (TextUtils.isEmpty(status)) {
                    selection = null;
                } else {
                    selection = "status=?";
                    selectionArgs = new String[]{status};
                }
            } else {
                // Normalises the folder to a leading and trailing slash, e.g. "music" becomes
                // "/music/".
                if (!selectedPath.startsWith("/")) {
                    selectedPath = "/" + selectedPath;
                }

                if (!selectedPath.endsWith("/")) {
                    selectedPath = selectedPath + "/";
                }

                StringBuilder sp = new StringBuilder();
                // escape LIKE wildcards in the path
                String escapedPath = selectedPath.replace("\\", "\\\\");
                escapedPath = escapedPath.replace("_", "\\_");
                escapedPath = escapedPath.replace("%", "\\%");
                if (!selectedPath.equals(escapedPath)) {
                    Mct.getInstance();
                }

                // The trailing % makes LIKE match everything below the folder, e.g. "/music/%".
                String selParam = sp.append(escapedPath).append("%").toString();
                // folder depth is the number of slashes in the path
                int ind = selectedPath.length() - selectedPath.replace("/", "").length();
                String levelSl = String.valueOf(ind);
                // Subfolder rows have exactly one more slash than direct files.
                this.loadSubfolders(collection, selParam, ind + 1);
                // numsl is worked out per row as the slash count of serverpath. Keeping only rows
                // whose count equals the folder's selects direct children: "/music/a.mp3" has 2
                // slashes and matches "/music/", while "/music/rock/b.mp3" has 3 and does not.
                distinctFields = "*," + "(length(" + "serverpath" + ") - length(replace(" + "serverpath" + ", '/', ''))) as numsl";
                selection = "serverpath" + " LIKE ? escape '\\' AND numsl=" + levelSl;
                selectionArgs = new String[]{selParam};
            }

            String query;
            if (selection == null) {
                query = String.format("select %s from collection", new Object[]{distinctFields});
            } else {
                query = String.format("select %s from collection where %s", new Object[]{distinctFields, selection});
            }

            Mct.getInstance();
            Cursor cursor = this.rawQuery(query, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Item item = readItem(cursor);
                    collection.addItem(item, cursor.getString(cursor.getColumnIndex("type")));
                }

                cursor.close();
            }

            // When a path is given, status does not filter the collection rows, but it still
            // filters the standard rows.
            collection.getStandardItems().putAll(this.getStandardItems(status));
        } catch (Exception e) {

        } finally {
            unlock();
        }

        return collection;
    }

    public final Item getItemById(String id) {
        Item item = null;
        String query = String.format("SELECT * FROM collection WHERE %s = ?", new Object[]{"id"});
        Cursor cursor = this.rawQuery(query, new String[]{id});
        if (cursor != null) {
            // Returns null when no row has the id.
            if (cursor.moveToFirst()) {
                item = readItem(cursor);
            }
            cursor.close();
        }

        return item;
    }

    /**
     * Returns the first standard row for the type, or null. The Item is built with the type as its
     * first argument.
     */
    public final Item getStandardItem(String type) {
        Item item = null;
        String query = String.format("SELECT * FROM standard WHERE %s = ?", new Object[]{"type"});
        Cursor cursor = this.rawQuery(query, new String[]{type});
        if (cursor != null) {
            cursor.moveToFirst();
            // Emptiness is tested with getCount rather than with the result of moveToFirst.
            if (cursor.getCount() > 0) {
                item = new Item(type, cursor.getString(cursor.getColumnIndex("localpath")), cursor.getString(cursor.getColumnIndex("status")), cursor.getLong(cursor.getColumnIndex("length")), cursor.getInt(cursor.getColumnIndex("count")));
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Keyed by type, so if two rows share a type, the later one replaces the earlier.
     */
    public final Map<String, Item> getStandardItems(String status) {
        Map<String, Item> standardCollection = new HashMap();
        String query;
        String[] queryArgs = null;
        if (!TextUtils.isEmpty(status)) {
            query = String.format("SELECT * FROM standard WHERE %s = ?", new Object[]{"status"});
            queryArgs = new String[]{status};
        } else {
            query = "SELECT * FROM standard";
        }

        Cursor cursor = this.rawQuery(query, queryArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String sc = cursor.getString(cursor.getColumnIndex("type"));
                standardCollection.put(sc, new Item(sc, cursor.getString(cursor.getColumnIndex("localpath")), cursor.getString(cursor.getColumnIndex("status")), cursor.getLong(cursor.getColumnIndex("length")), cursor.getInt(cursor.getColumnIndex("count"))));
            }

            cursor.close();
        }

        return standardCollection;
    }

    /**
     * Stores each folder one level below the selected path as a key with an empty value in the
     * collection's metadata entries. rtrim with the path's own non-slash characters strips from
     * the right up to the last slash. Example: with levelSl 3, the row "/music/rock/a.mp3" yields
     * "/music/rock/".
     */
    private void loadSubfolders(ItemCollection collection, String selParam, int levelSl) {
        Map<String, String> subfolders = collection.getMetadata().getEntries();
        String distinctFields = "distinct rtrim(" + "serverpath" + ", replace(" + "serverpath" + ", '/', '' ) ) as subfolder, " + "(length(" + "serverpath" + ") - length(replace(" + "serverpath" + ", '/', ''))) as numsl";
        String selection = "serverpath" + " LIKE ? escape '\\' AND numsl=" + String.valueOf(levelSl);
        String[] selectionArgs = new String[]{selParam};
        String query = String.format("select %s from collection where %s", new Object[]{distinctFields, selection});
        Mct.getInstance();
        Cursor c = this.rawQuery(query, selectionArgs);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String subfolder = c.getString(0);
                    subfolders.put(subfolder, "");
                }
            } finally {
                // A failure to close the cursor is ignored, so it cannot hide an exception from
                // the loop.
                try {
                    c.close();
                } catch (Exception e) {
                }

            }
        }

    }

    /**
     * Inserts a new pending row with zero progress, using the item path for both serverpath and
     * localpath. Insert returns -1 on failure, so the result is false only then.
     */
    public final boolean upsertCollectionItem(Item item, String type) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("type", type);
        values.put("status", "pending");
        values.put("mimetype", item.getMimetype());
        values.put("serverpath", item.getPath());
        values.put("localpath", item.getPath());
        values.put("length", Long.valueOf(item.getSize()));
        values.put("progress", Integer.valueOf(0));
        values.put("modified", Utils.formatDate(item.getModified()));
        return this.insertRow("collection", values) != -1L;
    }

    public final void clearAll() {
        this.execute("DELETE from collection");
        this.execute("DELETE from standard");
    }

    /**
     * Lists categories whose status is not na. Standard rows pass their count and length twice,
     * with 0 between. Collection types pass the row count, the transferred and error counts, total
     * length and total progress.
     */
    public final List<ItemCategory> getItemCategories() {
        List<ItemCategory> ics = new ArrayList();

        Cursor priCursor = this.rawQuery(String.format("SELECT * FROM standard WHERE %s != '%s'", "status", "na"), (String[]) null);
        if (priCursor != null) {
            while (priCursor.moveToNext()) {
                String type = priCursor.getString(priCursor.getColumnIndex("type"));
                int count = priCursor.getInt(priCursor.getColumnIndex("count"));
                long totalSize = priCursor.getLong(priCursor.getColumnIndex("length"));
                ics.add(new ItemCategory(type, count, count, 0, totalSize, totalSize));
            }

            priCursor.close();
        }

        priCursor = this.rawQuery(String.format("SELECT type, COUNT(*), SUM(length), SUM(progress) FROM collection WHERE %s != '%s' GROUP BY type", "status", "na"), (String[]) null);
        if (priCursor != null) {
            while (priCursor.moveToNext()) {
                String type = priCursor.getString(0);
                // Collection rows of type ringtones are left out of this list.
                if (!"ringtones".equals(type)) {
                    // Runs two extra count queries for each collection type.
                    ics.add(new ItemCategory(type, priCursor.getInt(1), this.countByStatus(type, "transferred"), this.countByStatus(type, "error"), priCursor.getLong(2), priCursor.getLong(3)));
                }
            }

            priCursor.close();
        }

        return ics;
    }

    /**
     * Counts the collection rows of one type that have the given status; it returns 0 when the
     * cursor is null or empty.
     */
    private int countByStatus(String type, String status) {
        int count = 0;
        String query = String.format("SELECT Count(*) FROM collection WHERE %s = ? AND %s = ?", new Object[]{"type", "status"});
        Cursor cursor = this.rawQuery(query, new String[]{type, status});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Moves every row in both tables from one status to another. The values are pasted into the
     * SQL, and the shown caller passes only constants.
     */
    private void updateStatus(String status, String newStatus) {
        String[] tables = new String[]{"standard", "collection"};

        for (int tableIndex = 0; tableIndex < tables.length; ++tableIndex) {
            String table = tables[tableIndex];
            this.execute(String.format("UPDATE %s set %s = '%s' WHERE %s = '%s'", new Object[]{table, "status", newStatus, "status", status}));
        }

    }

    /**
     * Standard types update their summary row; every other type updates its file row by id.
     */
    public final void markTransferred(String type, Item item) {
        if (isStandardType(type)) {
            this.updateStandardStatus(item, true);
        } else {
            this.updateCollectionStatus(item, true);
        }

    }

    public final void markFailed(String type, Item item) {
        if (isStandardType(type)) {
            this.updateStandardStatus(item, false);
        } else {
            this.updateCollectionStatus(item, false);
        }

    }

    private void updateCollectionStatus(Item item, boolean completed) {
        // Progress is set to the full size on failure as well as on success. The row therefore
        // drops out of the remaining bytes, e.g. a 300-byte row with progress 0 now adds 0 to
        // SUM(length) - SUM(progress).
        String query = "UPDATE collection set " + "status" + " = '" + (completed ? "transferred" : "error") + "', " + "progress" + " = " + item.getSize() + " WHERE " + "id" + " = ?";
        this.execute(query, new Object[]{item.getId()});
    }

    private void updateStandardStatus(Item item, boolean completed) {
        String progressValue = completed ? "transferred" : "error";
        // The standard row is matched by comparing its type column with item.getId().
        this.execute(String.format("UPDATE standard set %s = '%s', %s = '%d' WHERE %s = ?", new Object[]{"status", progressValue, "progress", Long.valueOf(item.getSize()), "type"}), new Object[]{item.getId()});
    }

    /**
     * Picks one pending row, ordered by type and then by length ascending, so the smallest file of
     * the first type in sort order comes first; it returns null when none are pending. The Item
     * carries serverpath, with empty mimetype and status and no date.
     */
    public final ItemInfo getNextPendingItem() {
        ItemInfo itemInfo = null;
        String query = "SELECT * from collection where status = 'pending' ORDER by type, length LIMIT 1";
        Cursor cursor = this.rawQuery(query, (String[]) null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                Item item = new Item(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("serverpath")), "", "", cursor.getLong(cursor.getColumnIndex("length")), null);
                itemInfo = new ItemInfo(item, cursor.getString(cursor.getColumnIndex("type")));
            }

            cursor.close();
        }

        return itemInfo;
    }

    /**
     * Same row shape as getNextPendingItem, covering every pending row in no fixed order.
     */
    public final List<ItemInfo> getPendingItems() {
        List<ItemInfo> pendingItems = new ArrayList();
        String query = "SELECT * from collection WHERE status = 'pending'";
        Cursor cursor = this.rawQuery(query, (String[]) null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Item item = new Item(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("serverpath")), "", "", cursor.getLong(cursor.getColumnIndex("length")), null);
                ItemInfo info = new ItemInfo(item, cursor.getString(cursor.getColumnIndex("type")));
                pendingItems.add(info);
            }

            cursor.close();
        }

        return pendingItems;
    }

    /**
     * Rebuilds the pending totals. Every row not yet transferred, including error and na rows,
     * goes back to pending. When filterDays is positive, those modified before the cutoff become
     * na; field 6 is Calendar.DAY_OF_YEAR, so 30 means 30 days ago.
     */
    public final List<TransferableCategory> refreshCategories(int filterDays, boolean includeTransferred) {
        this.execute("UPDATE collection SET status = 'pending' where status<>'transferred'");
        if (filterDays > 0) {
            Calendar date = Calendar.getInstance();
            date.add(6, filterDays * -1);
            this.execute("UPDATE collection SET status = 'na' WHERE status<>'transferred' AND modified < '" + Utils.formatDate(date.getTime()) + "'");
        }

        HashMap categories = new HashMap();
        // Per type: pending file count, total bytes and bytes left.
        String query = "SELECT type, COUNT(*), SUM(length), SUM(length) - SUM(progress) FROM collection WHERE status = 'pending' GROUP BY type";
        Cursor cursor = this.rawQuery(query, null);
        TransferableCategory tc;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                tc = new TransferableCategory(cursor.getString(0), cursor.getInt(1), cursor.getLong(2), cursor.getLong(3));
                categories.put(tc.getName(), tc);
            }

            cursor.close();
        }

        // Transferred counts are added to the pending categories. A type that has only transferred
        // rows appears only when includeTransferred is set, with 0 pending files and its
        // transferred byte total.
        query = "SELECT type, COUNT(*), SUM(length) FROM collection WHERE status = 'transferred' GROUP BY type";
        cursor = this.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                if (categories.containsKey(type)) {
                    tc = (TransferableCategory) categories.get(type);
                    tc.setTransferredFiles(cursor.getInt(1));
                } else if (includeTransferred) {
                    tc = new TransferableCategory(type, 0, cursor.getLong(2), 0L);
                    tc.setTransferredFiles(cursor.getInt(1));
                    categories.put(tc.getName(), tc);
                }
            }

            cursor.close();
        }

        // The list follows HashMap order, which is not fixed.
        List<TransferableCategory> list = new ArrayList(categories.values());
        return list;
    }

    /**
     * Returns every row in both tables to pending with zero progress, including transferred and na
     * rows.
     */
    public final void resetPending() {
        String[] tables = new String[]{"standard", "collection"};

        for (int tableIndex = 0; tableIndex < tables.length; ++tableIndex) {
            String table = tables[tableIndex];
            this.execute(String.format("UPDATE %s set %s = '%s', %s = 0", table, "status", "pending", "progress"));
        }

    }

    /**
     * Types named here live in the standard table; any other type, null included, belongs to
     * collection.
     */
    public static boolean isStandardType(String type) {
        return "contacts.sync".equals(type) || "contacts.sync.nonTransferrable".equals(type) || "calllogs.sync".equals(type) || "sms.sync".equals(type) || "mms.sync".equals(type) || "messages.sync".equals(type) || "mms.sync.attachments".equals(type) || "userdictionary".equals(type) || "ringtones".equals(type) || "wifi".equals(type) || "bookmarks".equals(type) || "wallpapers".equals(type) || "applications".equals(type);
    }

    /**
     * Selecting a type makes its rows pending and deselecting makes them na; transferred rows are
     * never touched. For collection types, a positive days value then sets rows modified before
     * now minus days back to na.
     */
    public final void setTypeStatus(String type, boolean selected, int days) {
        String progressValue;
        if (selected) {
            progressValue = "pending";
        } else {
            progressValue = "na";
        }

        String table = "collection";
        if (isStandardType(type)) {
            table = "standard";
        }

        this.execute(String.format("UPDATE %s set status = '%s' WHERE type = ? AND status <> '%s'", table, progressValue, "transferred"), new Object[]{type});
        if (selected && days > 0 && !isStandardType(type)) {
            StringBuilder query = new StringBuilder("UPDATE collection SET status = 'na' WHERE type=? AND status<>'transferred' AND modified < '");
            Calendar date = Calendar.getInstance();
            date.add(6, days * -1);
            query.append(Utils.formatDate(date.getTime())).append("'");
            this.execute(query.toString(), new Object[]{type});
        }

    }

    /**
     * Reads settings.txt from the cache directory; returns null if the file cannot be read or its
     * JSON does not parse.
     */
    public static Settings loadSettings(Context context) {
        Settings settings = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(new File(context.getCacheDir(), "settings.txt"));
            JSONObject jObj = new JSONObject(MinoniaIOUtils.readToString(fis));
            settings = new Settings(jObj);
            fis.close();
        } catch (JSONException e) {

        } catch (IOException e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return settings;
    }

    public final Settings getSettings() {
        return loadSettings(this.context);
    }

    public final void markRingtonesPending() {
        Settings settings = loadSettings(this.context);
        if (settings != null && settings.getRingtones() != null) {
            Ringtones ringtones = settings.getRingtones();
            // The ringtone rows are updated only if the lock is obtained within the wait;
            // otherwise the method does nothing.
            if (acquireLock(20)) {
                this.database.beginTransaction();

                try {
                    Iterator ringtoneIterator = ringtones.getRingtones().iterator();

                    while (ringtoneIterator.hasNext()) {
                        Ringtone ring = (Ringtone) ringtoneIterator.next();
                        // Each path is escaped with sqlEscapeString because it is placed into the
                        // SQL text.
                        this.execute("UPDATE standard SET status = 'pending' WHERE localpath = " + DatabaseUtils.sqlEscapeString(new String(ring.getField("path"))));
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                    unlock();
                }
            }
        }

    }

    /**
     * Writes the settings as JSON, then makes sure each non-empty settings list has a standard
     * row. A write failure throws before the rows are added, so none are added then.
     */
    public final void saveSettings(Settings settings) {
        if (settings != null) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(this.context.getCacheDir(), "settings.txt"));
                writer.write(settings.toJson().toString());
                writer.flush();
                writer.close();
                this.addListableIfAbsent("ringtones", settings.getRingtones());
                this.addListableIfAbsent("bookmarks", settings.getBookmarks());
                this.addListableIfAbsent("userdictionary", settings.getUserDictionary());
                this.addListableIfAbsent("applications", settings.getApplications());
                this.addListableIfAbsent("wallpapers", settings.getWallPapers());
                this.addListableIfAbsent("wifi", settings.getWifis());
            } catch (JSONException e) {
                Mct.getInstance();
                (new StringBuilder("populate failed: ")).append(e.getMessage());
            } catch (IOException e) {
                Mct.getInstance();
                (new StringBuilder("populate failed: ")).append(e.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Inserts a pending row counted by the list size only if the type has no row yet; an existing
     * row keeps its old count and status.
     */
    private void addListableIfAbsent(final String type, final Settings.Listable<?> listable) {
        if (listable != null && !listable.getList().isEmpty()) {
            Item item = this.getStandardItem(type);
            if (item == null) {
                this.insertStandard(type, new Item(type, "", "pending", 0L, listable.getList().size()));
            }
        }

    }

    public static boolean isSettingsCategory(String category) {
        // category must not be null, as equals is called on it.
        return category.equals("wallpapers") || category.equals("bookmarks") || category.equals("userdictionary") || category.equals("applications") || category.equals("wifi") || category.equals("ringtones");
    }

    /**
     * Called from finally blocks even when the lock was not obtained; the
     * IllegalMonitorStateException from releasing a lock this thread does not hold is caught.
     */
    private static void unlock() {
        try {
            lock.unlock();
        } catch (IllegalMonitorStateException e) {
            Mct.getInstance();
        }

    }

    /**
     * Waits up to 20 seconds for the shared lock; it returns false on a timeout or an interrupt.
     */
    private static boolean acquireLock(int timeoutSeconds) {
        boolean success = false;

        try {
            success = lock.tryLock(20L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

        }

        return success;
    }
}
