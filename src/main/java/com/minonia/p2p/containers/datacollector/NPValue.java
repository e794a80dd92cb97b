package com.minonia.p2p.containers.datacollector;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key/value entry of the "MCTAdditional" list, with its string members ("key", "value",
 * "time_zone" ...) next to the common record members.
 */
public class NPValue extends Base {
	/**
	 * Assigned by the constructors or by fromJson (which runs before field initializers).
	 */
	private Map<String, String> members;

	public NPValue(String key, String value) {
		super();
		this.members = new LinkedHashMap<String, String>();
		this.members.put("key", key == null ? "" : key);
		this.members.put("value", value == null ? "" : value);
	}

	public NPValue(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected final void fromJson(JSONObject json) throws JSONException {
		this.members = new LinkedHashMap<String, String>();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			if (!OPCO_KEY.equals(key) && !ORIGIN_KEY.equals(key) && !SESSION_ID_KEY.equals(key)) {
				this.members.put(key, json.getString(key));
			}
		}
	}

	/**
	 * The member's text, "" when it is missing.
	 */
	public final String getString(String name) {
		String value = members.get(name);
		return value == null ? "" : value;
	}

	/**
	 * Stores the member; null is stored as "".
	 */
	public final void setString(String name, String value) {
		members.put(name, value == null ? "" : value);
	}

	/**
	 * The entry as one record: the common members ("opco", "origin", "session_id") followed by its
	 * own ("key", "value", "time_zone" ...). A copy: changing it leaves the entry as it is.
	 */
	public final Map<String, String> getProperties() {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put(OPCO_KEY, getOpco());
		properties.put(ORIGIN_KEY, getOrigin());
		properties.put(SESSION_ID_KEY, getSessionId());
		properties.putAll(members);
		return properties;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		for (Map.Entry<String, String> member : members.entrySet()) {
			json.put(member.getKey(), member.getValue());
		}
		return json;
	}
}
