package com.minonia.p2p.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local application version as announced to a peer: in the "X-Application-Version" header
 * and as the "applicationVersion" member of the inventory JSON.
 */
public class ApplicationVersion {
	public static final String JSON_KEY = "applicationVersion";

	private final Version version;

	public ApplicationVersion(Version version) {
		this.version = version;
	}

	public final Version getVersion() {
		return version;
	}

	/**
	 * Adds the version to json and returns json.
	 */
	public final JSONObject addToJson(JSONObject json) throws JSONException {
		json.put(JSON_KEY, version.toString());
		return json;
	}
}
