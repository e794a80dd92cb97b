package com.minonia.p2p.containers.settings;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of one settings item (an application, a bookmark, a wifi network ...): a set of named
 * members kept in a JSON object, which is also the item's transfer form.
 */
public abstract class SettingsBase {
	private final JSONObject values;

	protected SettingsBase() {
		this.values = new JSONObject();
	}

	/**
	 * Copies every member of object.
	 */
	protected SettingsBase(JSONObject object) throws JSONException {
		this();
		Iterator<?> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			values.put(key, object.get(key));
		}
	}

	/**
	 * The member's text, or "" when it is missing.
	 */
	public final String getString(String name) {
		return values.optString(name, "");
	}

	/**
	 * Stores the member as text; null removes it.
	 */
	public final void setString(String name, String value) {
		if (value == null) {
			values.remove(name);
		} else {
			try {
				values.put(name, value);
			} catch (JSONException e) {
				// a non-null name and a String value cannot be rejected
			}
		}
	}

	/**
	 * The member as a number (numeric text is parsed), or -1 when it is missing or not a number.
	 */
	public final int getInt(String name) {
		return values.optInt(name, -1);
	}

	public final void setInt(String name, int value) {
		try {
			values.put(name, value);
		} catch (JSONException e) {
			// a non-null name and an int value cannot be rejected
		}
	}

	/**
	 * Binary data of a member, stored as Base64 text; an empty array when it is missing.
	 */
	public final byte[] getBytes(String name) {
		return Base64.decodeBase64(getString(name).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Stores binary data as Base64 text; null removes the member.
	 */
	public final void setBytes(String name, byte[] value) {
		setString(name, value == null ? null : new String(Base64.encodeBase64(value), StandardCharsets.US_ASCII));
	}

	/**
	 * A copy of the members.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject(values.toString());
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
