package com.minonia.p2p.containers.datacollector;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of a data collection (the application, the device, the account, the network, a
 * content class ...): named values kept as text, written to JSON as one object of strings. The
 * record's origin and session id are values of it too ("origin", "session_id"), so the live map
 * that getProperties returns is the record as it is reported.
 */
public class Section {
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public Section() {
	}

	public Section(JSONObject json) {
		load(json);
	}

	/**
	 * Reads every member of json as text; a JSON null reads as "".
	 */
	final void load(JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			Object value = json.opt(key);
			properties.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
		}
	}

	/**
	 * The live values.
	 */
	public final Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * The value's text, "" when it is missing.
	 */
	public final String getValue(String key) {
		String value = properties.get(key);
		return value == null ? "" : value;
	}

	/**
	 * The value read as a whole number; 0 when it is missing or is no number.
	 */
	public final int getInt(String key) {
		try {
			return Integer.parseInt(getValue(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Stores the value; null is stored as "".
	 */
	public final void setValue(String key, String value) {
		properties.put(key, value == null ? "" : value);
	}

	public final void setValue(String key, int value) {
		properties.put(key, String.valueOf(value));
	}

	public final void setValue(String key, long value) {
		properties.put(key, String.valueOf(value));
	}

	final void setOrigin(String origin) {
		setValue(Base.ORIGIN_KEY, origin);
	}

	final void setSessionId(String sessionId) {
		setValue(Base.SESSION_ID_KEY, sessionId);
	}

	/**
	 * True when the record holds a value besides its opco, origin and session id.
	 */
	final boolean hasValues() {
		for (String key : properties.keySet()) {
			if (!Base.OPCO_KEY.equals(key) && !Base.ORIGIN_KEY.equals(key) && !Base.SESSION_ID_KEY.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> property : properties.entrySet()) {
			json.put(property.getKey(), property.getValue());
		}
		return json;
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
