/*
 * Keeps a list of key/value entries for data collection, each entry also carrying opco, origin,
 * session id and a time zone column. Values are looked up and stored by key through findByKey, and
 * appendValue builds ";"-joined values on top of getValue and setValue. The opco, origin and
 * session id setters only copy into entries already in the list, so add the values first and call
 * those setters afterwards. updateTimeZone makes sure a "timezone" entry exists and then stamps
 * every entry's time_zone column. toJson writes the entries under "MCTAdditional", and fromJson
 * reads them back from there.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPValues extends Base {
	/**
	 * Column layout of one entry: each name has the string type and a size, for example 36 for
	 * session_id and 250 for value.
	 */
	public static final DcColumnInfo[] DEFAULT_COLUMNS = {
		new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("origin", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true),
		new DcColumnInfo("key", DcColumnTypes.STRING, 50, true),
		new DcColumnInfo("value", DcColumnTypes.STRING, 250, true),
		new DcColumnInfo("time_zone", DcColumnTypes.STRING, 20, true)
	};

	/**
	 * Entries in insertion order. addValue can add the same key twice, and findByKey then only
	 * ever sees the first one.
	 */
	List<NPValue> values;

	public final List<NPValue> getValues() {
		return this.values;
	}

	@Override
	public final void reset() {
		super.reset();
		this.values.clear();
	}

	/**
	 * Copies the value into each entry present at this moment. Entries added later keep whatever
	 * value they were created with.
	 */
	@Override
	public final void setOpco(String value) {
		for (NPValue mctAdditional : this.values) {
			mctAdditional.setOpco(value);
		}
	}

	@Override
	public final void setOrigin(String origin) {
		for (NPValue mctAdditional : this.values) {
			mctAdditional.setOrigin(origin);
		}
	}

	@Override
	public final void setSessionId(String sessionId) {
		for (NPValue mctAdditional : this.values) {
			mctAdditional.setSessionId(sessionId);
		}
	}

	/**
	 * Linear scan that returns the first entry whose "key" matches, or null when there is none.
	 */
	private NPValue findByKey(String key) {
		for (NPValue mctAdditional : this.values) {
			if (mctAdditional.getString("key").equals(key)) {
				return mctAdditional;
			}
		}
		return null;
	}

	/**
	 * A missing key gives "" rather than null, which is what appendValue and updateTimeZone rely
	 * on.
	 */
	public final String getValue(String key) {
		NPValue mctAdditional = this.findByKey(key);
		return mctAdditional == null ? "" : mctAdditional.getString("value");
	}

	/**
	 * Updates the first entry with this key, writing both "value" and "addvalue". Only when no
	 * entry has the key does it append a new one.
	 */
	public final void setValue(String key, String value) {
		NPValue mctAdditional = this.findByKey(key);

		if (mctAdditional == null) {
			this.values.add(new NPValue(key, value));
		} else {
			mctAdditional.setString("value", value);
			mctAdditional.setString("addvalue", value);
		}
	}

	public final void addValue(String key, String value) {
		this.values.add(new NPValue(key, value));
	}

	public NPValues(JSONObject json) throws JSONException {
		super(json);
	}

	public NPValues() {
		super();
		this.values = new ArrayList<NPValue>();
	}

	public final void setTimezone(String value) {
		// Stored under "timezone", the key that updateTimeZone reads back.
		this.setValue("timezone", value);
	}

	public final void setClientMode(String value) {
		this.setValue("clientmode", value);
	}

	public final void setAppType(String value) {
		this.setValue("apptype", value);
	}

	/**
	 * Adds value to the key's entry, after a ";" when the entry already holds something (the
	 * appended parts may contain commas, e.g. "Wallpapers,3;Ringtones,2").
	 */
	public final void appendValue(String key, String value) {
		String current = this.getValue(key);
		this.setValue(key, current.isEmpty() ? value : current + ";" + value);
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();

		JSONArray array = new JSONArray();
		for (NPValue mctAdditional : this.values) {
			array.put(mctAdditional.toJson());
		}
		json.put("MCTAdditional", array);

		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) throws JSONException {
		// A missing or non-array "MCTAdditional" still yields an empty list, so the loops
		// elsewhere never meet a null list.
		JSONArray array = json.optJSONArray("MCTAdditional");
		if (array != null) {
			this.values = new ArrayList<NPValue>();
			for (int i = 0; i < array.length(); i++) {
				this.values.add(new NPValue(array.getJSONObject(i)));
			}
		} else {
			this.values = new ArrayList<NPValue>();
		}
	}

	public final void updateTimeZone() {
		String value = this.getValue("timezone");
		// getValue returns an empty string when no time zone was stored
		if (value == null || value.isEmpty()) {
			value = TimeZone.getDefault().getID();
			this.setValue("timezone", value);
		}
		// For example, a default ID of "Europe/Berlin" becomes the non-daylight short name "CET",
		// and every entry gets that name, whatever the entry's key.
		TimeZone timeZone = TimeZone.getTimeZone(value);
		for (NPValue mctAdditional : this.values) {
			mctAdditional.setString("time_zone", timeZone.getDisplayName(false, TimeZone.SHORT));
		}
	}
}
