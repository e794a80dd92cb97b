package com.minonia.p2p.containers.settings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The settings group of email accounts, kept as received so that it is passed on unchanged.
 */
public class Emails {
	private final JSONArray array;

	public Emails(JSONArray array) {
		this.array = array;
	}

	public final JSONArray toJsonArray() throws JSONException {
		return new JSONArray(array.toString());
	}
}
