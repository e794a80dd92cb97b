package com.minonia.p2p.containers.settings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The settings group of alarm clocks, kept as received so that it is passed on unchanged.
 */
public class AlarmClocks {
	private final JSONArray array;

	public AlarmClocks(JSONArray array) {
		this.array = array;
	}

	public final JSONArray toJsonArray() throws JSONException {
		return new JSONArray(array.toString());
	}
}
