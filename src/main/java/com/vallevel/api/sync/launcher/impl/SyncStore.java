/*
 * Keeps the sync launcher's state in a private SQLite database and its settings in private shared
 * preferences. Links are keyed by database name and device id, anchors by database name and scope,
 * and history rows hold one JSON record each, trimmed to the newest MAX_HISTORY. Settings are
 * stored as strings under "param.<key>" for the launcher and "db.<database>.<key>" per database;
 * toValue turns them back into the type each key declares. getInstance builds one shared instance
 * per process, and every method opens the database on demand through the helper.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the sync launcher keeps between runs: the link of each device item to its server item
 * (uid, and the hashes of both sides when last in sync), the server position reached per database
 * and scope, the history of the syncs, and the launcher and database settings.
 */
public class SyncStore extends SQLiteOpenHelper {

	private static final String TAG = "SyncStore - ";
	private static final String DB_NAME = "vallevel_sync.db";
	private static final int DB_VERSION = 1;
	private static final String PREFS = "vallevel_sync_settings";
	/**
	 * addHistory keeps only this many rows, the highest _id values, after each insert.
	 */
	private static final int MAX_HISTORY = 20;

	/** Link of a device item to its server item. */
	public static class Link {
		/**
		 * With the database name this forms the primary key, so a database holds at most one link
		 * per device id.
		 */
		public long localId;
		public long parentId;
		/**
		 * Must be set before putLink, since the uid column is NOT NULL.
		 */
		public String uid;
		public String localHash;
		public String serverHash;
	}

	/**
	 * Created lazily and guarded by the synchronized getInstance.
	 */
	private static SyncStore sInstance;

	private final SharedPreferences mPrefs;

	private SyncStore(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The store of the application; one for every SDK instance. */
	public static synchronized SyncStore getInstance(Context context) {
		if (sInstance == null) {
			// The application context is preferred so the singleton does not hold a shorter-lived
			// context; the given one is used only when no application context is returned.
			sInstance = new SyncStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_map (db TEXT NOT NULL, local_id INTEGER NOT NULL, parent_id INTEGER, uid TEXT NOT NULL,"
				+ " local_hash TEXT, server_hash TEXT, PRIMARY KEY (db, local_id))");
		// Indexes links by server uid within a database.
		db.execSQL("CREATE INDEX item_map_uid ON item_map (db, uid)");
		db.execSQL("CREATE TABLE anchors (db TEXT NOT NULL, scope TEXT NOT NULL, anchor INTEGER NOT NULL, PRIMARY KEY (db, scope))");
		// The record column holds the JSON written by addHistory; the date is copied into its own
		// column.
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, record TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables and recreates them, so links, anchors and
		// history are lost while the preference settings stay.
		db.execSQL("DROP TABLE IF EXISTS item_map");
		db.execSQL("DROP TABLE IF EXISTS anchors");
		db.execSQL("DROP TABLE IF EXISTS history");
		onCreate(db);
	}

	// --- links ---

	/** The links of a database, by device item id. */
	public Map<Long, Link> getLinks(SyncDatabase database) {
		Map<Long, Link> links = new HashMap<Long, Link>();
		// Only the rows of one database are read; the primary key keeps at most one row per device
		// id, so no map entry is overwritten.
		Cursor c = getReadableDatabase().query("item_map", new String[] { "local_id", "parent_id", "uid", "local_hash", "server_hash" }, "db=?",
				new String[] { database.name() }, null, null, null);
		try {
			while (c.moveToNext()) {
				Link link = new Link();
				link.localId = c.getLong(0);
				link.parentId = c.getLong(1);
				link.uid = c.getString(2);
				link.localHash = c.getString(3);
				link.serverHash = c.getString(4);
				links.put(link.localId, link);
			}
		} finally {
			c.close();
		}
		return links;
	}

	public void putLink(SyncDatabase database, Link link) {
		ContentValues values = new ContentValues(6);
		values.put("db", database.name());
		values.put("local_id", link.localId);
		values.put("parent_id", link.parentId);
		values.put("uid", link.uid);
		values.put("local_hash", link.localHash);
		values.put("server_hash", link.serverHash);
		// CONFLICT_REPLACE makes this an insert or update: a second link for the same database and
		// device id replaces the first row.
		getWritableDatabase().insertWithOnConflict("item_map", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void removeLink(SyncDatabase database, long localId) {
		// Removing a link that does not exist deletes nothing and raises no error.
		getWritableDatabase().delete("item_map", "db=? AND local_id=?", new String[] { database.name(), String.valueOf(localId) });
	}

	// --- anchors ---

	/** Server position reached by the last sync of the database and scope; 0 when none. */
	public long getAnchor(SyncDatabase database, String scope) {
		Cursor c = getReadableDatabase().query("anchors", new String[] { "anchor" }, "db=? AND scope=?", new String[] { database.name(), scope },
				null, null, null);
		try {
			// No row yields 0, so the first sync of a database and scope starts from position 0.
			return c.moveToFirst() ? c.getLong(0) : 0L;
		} finally {
			c.close();
		}
	}

	public void putAnchor(SyncDatabase database, String scope, long anchor) {
		ContentValues values = new ContentValues(3);
		values.put("db", database.name());
		values.put("scope", scope);
		values.put("anchor", anchor);
		// Replaces the row of the same database and scope, so only the latest position is kept.
		getWritableDatabase().insertWithOnConflict("anchors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// --- history ---

	public void addHistory(SyncHistory history) {
		try {
			JSONObject o = new JSONObject();
			o.put("date", history.Date);
			// Enums are saved by name() and read back with valueOf in getHistory; a record naming
			// a constant that no longer exists is skipped there.
			o.put("status", history.Status.name());
			o.put("suspended", history.Suspended);
			o.put("profile", history.Profile.name());
			o.put("type", history.Type.name());
			JSONArray dbs = new JSONArray();
			for (SyncHistory.DatabaseHistory d : history.Databases) {
				JSONObject jd = new JSONObject();
				jd.put("name", d.DatabaseName.name());
				jd.put("client", items(d.ClientHistory));
				jd.put("server", items(d.ServerHistory));
				jd.put("total", d.NumberItemsInSyncTotal);
				JSONArray sources = new JSONArray();
				// Each source account is saved with its name, type, display name, read-write flag
				// and count, which getHistory uses to rebuild the SyncAccount key.
				for (Map.Entry<SyncAccount, Integer> e : d.NumberItemsInSyncBySource.entrySet()) {
					JSONObject js = new JSONObject();
					js.put("name", e.getKey().getAccountName());
					js.put("type", e.getKey().getAccountType());
					js.put("display", e.getKey().getAccountDisplayName());
					js.put("rw", e.getKey().isReadWrite());
					js.put("count", e.getValue().intValue());
					sources.put(js);
				}
				jd.put("sources", sources);
				dbs.put(jd);
			}
			o.put("databases", dbs);
			ContentValues values = new ContentValues(2);
			values.put("date", history.Date);
			values.put("record", o.toString());
			SQLiteDatabase db = getWritableDatabase();
			// The insert comes only after the whole JSON record is built, so a JSONException
			// leaves the table unchanged.
			db.insert("history", null, values);
			// AUTOINCREMENT ids grow with insert order, so keeping the 20 highest keeps the
			// newest; the 21st insert deletes the oldest row.
			db.execSQL("DELETE FROM history WHERE _id NOT IN (SELECT _id FROM history ORDER BY _id DESC LIMIT ?)",
					new Object[] {MAX_HISTORY});
		} catch (JSONException e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "addHistory", e);
		}
	}

	/**
	 * Writes the three counts of one side; the overload below reads them back into an existing
	 * object.
	 */
	private static JSONObject items(SyncHistory.ItemsHistory h) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("added", h.NumberAdded);
		o.put("replaced", h.NumberReplaced);
		o.put("deleted", h.NumberDeleted);
		return o;
	}

	private static void items(JSONObject o, SyncHistory.ItemsHistory h) {
		// optInt yields 0 for a missing key, so an incomplete record reads as zero counts.
		h.NumberAdded = o.optInt("added");
		h.NumberReplaced = o.optInt("replaced");
		h.NumberDeleted = o.optInt("deleted");
	}

	/** The recorded syncs, the most recent first. */
	public List<SyncHistory> getHistory() {
		List<SyncHistory> list = new ArrayList<SyncHistory>();
		// Ordering by _id descending gives the newest record first.
		Cursor c = getReadableDatabase().query("history", new String[] { "record" }, null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				try {
					JSONObject o = new JSONObject(c.getString(0));
					SyncHistory h = new SyncHistory();
					h.Date = o.getLong("date");
					h.Status = SyncRetCode.valueOf(o.getString("status"));
					h.Suspended = o.optBoolean("suspended");
					h.Profile = SyncProfile.valueOf(o.getString("profile"));
					h.Type = SyncType.valueOf(o.getString("type"));
					JSONArray dbs = o.getJSONArray("databases");
					h.Databases = new SyncHistory.DatabaseHistory[dbs.length()];
					for (int i = 0; i < dbs.length(); i++) {
						JSONObject jd = dbs.getJSONObject(i);
						SyncHistory.DatabaseHistory d = new SyncHistory.DatabaseHistory();
						d.DatabaseName = SyncDatabase.valueOf(jd.getString("name"));
						items(jd.getJSONObject("client"), d.ClientHistory);
						items(jd.getJSONObject("server"), d.ServerHistory);
						d.NumberItemsInSyncTotal = jd.optInt("total");
						JSONArray sources = jd.optJSONArray("sources");
						for (int j = 0; sources != null && j < sources.length(); j++) {
							JSONObject js = sources.getJSONObject(j);
							// A JSON null name or type becomes Java null, a missing display name
							// becomes null and a missing rw flag becomes true.
							d.NumberItemsInSyncBySource.put(new SyncAccount(js.isNull("name") ? null : js.getString("name"),
									js.isNull("type") ? null : js.getString("type"), js.optString("display", null), js.optBoolean("rw", true)),
									js.optInt("count"));
						}
						h.Databases[i] = d;
					}
					list.add(h);
				} catch (JSONException | IllegalArgumentException e) {
					Log.w(CoreConfig.LOG_TAG, TAG + "unreadable history record: " + e);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	// --- settings ---

	/** The launcher settings stored, over the given defaults. */
	public Map<SyncConfigKey, Object> getSyncParameters(Map<String, String> defaults) {
		Map<SyncConfigKey, Object> params = new EnumMap<SyncConfigKey, Object>(SyncConfigKey.class);
		for (SyncConfigKey key : SyncConfigKey.values()) {
			// A stored value wins over the default, which is looked up by the key's name, e.g. a
			// configured "SERVER_URL" parameter.
			String value = mPrefs.getString("param." + key.name(), defaults.get(key.name()));
			Object typed = toValue(key.getValueType(), value);
			// Keys with no value, or with a value toValue cannot convert, are left out of the map.
			if (typed != null) {
				params.put(key, typed);
			}
		}
		// SYNC_TRANSFER_MODE falls back to ALL when neither a stored nor a default value converts.
		if (!params.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE)) {
			params.put(SyncConfigKey.SYNC_TRANSFER_MODE, com.vallevel.api.sync.launcher.SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
		}
		return params;
	}

	public void setSyncParameters(Map<SyncConfigKey, Object> params) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (SyncConfigKey key : SyncConfigKey.values()) {
			Object value = params.get(key);
			// Every key missing or null in the map is removed, so the call replaces all launcher
			// settings rather than merging.
			if (value == null) {
				editor.remove("param." + key.name());
			} else {
				// Enums are stored by name so that Enum.valueOf in toValue reads them back.
				editor.putString("param." + key.name(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
			}
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public Map<SyncDatabaseConfigKey, Object> getDatabaseConfiguration(SyncDatabase database) {
		Map<SyncDatabaseConfigKey, Object> config = new EnumMap<SyncDatabaseConfigKey, Object>(SyncDatabaseConfigKey.class);
		for (SyncDatabaseConfigKey key : SyncDatabaseConfigKey.values()) {
			// Database settings have no defaults: a key never stored gives no entry.
			Object typed = toValue(key.getValueType(), mPrefs.getString("db." + database.name() + "." + key.name(), null));
			if (typed != null) {
				config.put(key, typed);
			}
		}
		return config;
	}

	public void setDatabaseConfiguration(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> config) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (SyncDatabaseConfigKey key : SyncDatabaseConfigKey.values()) {
			// A null map removes every setting of the database.
			Object value = config != null ? config.get(key) : null;
			if (value == null) {
				editor.remove("db." + database.name() + "." + key.name());
			} else {
				editor.putString("db." + database.name() + "." + key.name(), value.toString());
			}
		}
		editor.commit();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toValue(Class<?> type, String value) {
		if (value == null) {
			return null;
		}
		try {
			if (type.isEnum()) {
				// Enum.valueOf throws IllegalArgumentException for an unknown name, and
				// Integer.valueOf or Long.valueOf throw NumberFormatException, a subclass, so all
				// three land in the catch below.
				return Enum.valueOf((Class<? extends Enum>) type, value);
			} else if (type == Integer.class) {
				return Integer.valueOf(value);
			} else if (type == Long.class) {
				return Long.valueOf(value);
			}
			// Any other declared type is returned as the stored string.
			return value;
		} catch (IllegalArgumentException e) {
			Log.w(CoreConfig.LOG_TAG, TAG + "bad stored value " + value + " for " + type.getSimpleName());
			return null;
		}
	}

	/** Forgets links, positions, history and database settings; the launcher settings stay. */
	public void reset() {
		// Rows are deleted and the tables kept, unlike onUpgrade.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("item_map", null, null);
		db.delete("anchors", null, null);
		db.delete("history", null, null);
		SharedPreferences.Editor editor = mPrefs.edit();
		// Only keys beginning "db." are removed, so the "param." launcher settings survive a
		// reset.
		for (String key : mPrefs.getAll().keySet()) {
			if (key.startsWith("db.")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
