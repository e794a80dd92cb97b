/*
 * Parses and rebuilds the settings document, one JSON array member per group: alarm clocks,
 * bookmarks, ringtones, user dictionary, wallpapers, applications, emails and wifis. Each group
 * object is built from its array and writes itself back through toJsonArray. A group is null when
 * its member is absent. toJson skips null groups, so a parse followed by toJson leaves absent
 * members absent and does not emit empty arrays for them.
 */
package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root object to parse settings. It parses child objects based on their member names.
 */
public class Settings {
	/**
	 * Member names used both when parsing and in toJson. Changing one renames that member in both
	 * directions.
	 */
	private final String alarmClocksKey = "alarmclocks";
	private final String bookmarksKey = "bookmarks";
	private final String ringtonesKey = "ringtones";
	private final String userDictionaryKey = "userdictionary";
	private final String wallPapersKey = "wallpapers";
	private final String applicationsKey = "applications";
	private final String emailsKey = "emails";
	private final String wifisKey = "wifis";

	private final AlarmClocks alarmClocks;
	private final Bookmarks bookmarks;
	private final Ringtones ringtones;
	private final UserDictionary userDictionary;
	private final WallPapers wallPapers;
	private final Applications applications;
	private final Emails emails;
	private Wifis wifis;

	/**
	 * optJSONArray returns null when a member is missing or is not an array, so either case leaves
	 * that group null instead of throwing.
	 */
	public Settings(JSONObject object) throws JSONException {
		JSONArray jArray;

		jArray = object.optJSONArray(this.alarmClocksKey);
		this.alarmClocks = jArray != null ? new AlarmClocks(jArray) : null;

		jArray = object.optJSONArray(this.bookmarksKey);
		this.bookmarks = jArray != null ? new Bookmarks(jArray) : null;

		jArray = object.optJSONArray(this.ringtonesKey);
		this.ringtones = jArray != null ? new Ringtones(jArray) : null;

		jArray = object.optJSONArray(this.userDictionaryKey);
		this.userDictionary = jArray != null ? new UserDictionary(jArray) : null;

		jArray = object.optJSONArray(this.wallPapersKey);
		this.wallPapers = jArray != null ? new WallPapers(jArray) : null;

		jArray = object.optJSONArray(this.applicationsKey);
		this.applications = jArray != null ? new Applications(jArray) : null;

		jArray = object.optJSONArray(this.emailsKey);
		this.emails = jArray != null ? new Emails(jArray) : null;

		jArray = object.optJSONArray(this.wifisKey);
		this.wifis = jArray != null ? new Wifis(jArray) : null;
	}

	/**
	 * A settings group that lists its items.
	 */
	public interface Listable<T> {
		/**
		 * Exposes the items of a group as a list.
		 */
		List<T> getList();
	}

	/**
	 * Any group may be null; toJson leaves null groups out.
	 */
	public Settings(
		AlarmClocks alarmClocks,
		Bookmarks bookmarks,
		Ringtones ringtones,
		UserDictionary userDictionary,
		WallPapers wallPapers,
		Applications applications,
		Emails emails,
		Wifis wifis
	) {
		this.alarmClocks = alarmClocks;
		this.bookmarks = bookmarks;
		this.ringtones = ringtones;
		this.userDictionary = userDictionary;
		this.wallPapers = wallPapers;
		this.applications = applications;
		this.emails = emails;
		this.wifis = wifis;
	}

	/**
	 * Member order follows the checks below, but JSONObject does not keep insertion order in its
	 * output.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (this.alarmClocks != null) {
			json.put(this.alarmClocksKey, this.alarmClocks.toJsonArray());
		}
		if (this.bookmarks != null) {
			json.put(this.bookmarksKey, this.bookmarks.toJsonArray());
		}
		if (this.ringtones != null) {
			json.put(this.ringtonesKey, this.ringtones.toJsonArray());
		}
		if (this.userDictionary != null) {
			json.put(this.userDictionaryKey, this.userDictionary.toJsonArray());
		}
		if (this.wallPapers != null) {
			json.put(this.wallPapersKey, this.wallPapers.toJsonArray());
		}
		if (this.applications != null) {
			json.put(this.applicationsKey, this.applications.toJsonArray());
		}
		if (this.emails != null) {
			json.put(this.emailsKey, this.emails.toJsonArray());
		}
		if (this.wifis != null) {
			json.put(this.wifisKey, this.wifis.toJsonArray());
		}
		return json;
	}

	@Override
	public String toString() {
		String res;
		// If serialization fails, the default Object.toString result is returned, so logging a
		// Settings never throws.
		try {
			res = this.toJson().toString();
		} catch (JSONException e) {
			res = super.toString();
		}
		return res;
	}

	/**
	 * Get bookmarks object.
	 * 
	 * @return Bookmarks object
	 */
	public final Bookmarks getBookmarks() {
		// Null when the parsed object had no "bookmarks" array. The same holds for the other
		// getters and their members.
		return this.bookmarks;
	}

	/**
	 * Get userdictionary object.
	 * 
	 * @return UserDictionary object
	 */
	public final UserDictionary getUserDictionary() {
		return this.userDictionary;
	}

	/**
	 * Get wallpapers object.
	 * 
	 * @return WallPapers object
	 */
	public final WallPapers getWallPapers() {
		return this.wallPapers;
	}

	/**
	 * Get ringtones object.
	 * 
	 * @return Ringtones object
	 */
	public final Ringtones getRingtones() {
		return this.ringtones;
	}

	/**
	 * Get applications object.
	 * 
	 * @return Applications object
	 */
	public final Applications getApplications() {
		return this.applications;
	}

	/**
	 * Get wifis object.
	 * 
	 * @return Wifis object
	 */
	public final Wifis getWifis() {
		return this.wifis;
	}
}
