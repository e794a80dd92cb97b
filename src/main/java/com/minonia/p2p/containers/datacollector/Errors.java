package com.minonia.p2p.containers.datacollector;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error codes a transfer met, each with the number of times it was added (e.g. 205 transfer
 * cancelled, 1003 the app crashed in an earlier session); written to JSON as an object of
 * code to count.
 */
public class Errors {
	private final Map<Integer, Integer> errorMap = new LinkedHashMap<Integer, Integer>();

	/**
	 * The live map of error code to count.
	 */
	public final Map<Integer, Integer> getErrorMap() {
		return errorMap;
	}

	/**
	 * Counts one more occurrence of the code.
	 */
	public final void addError(int code) {
		Integer count = errorMap.get(code);
		errorMap.put(code, count == null ? 1 : count + 1);
	}

	final void load(JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			try {
				errorMap.put(Integer.valueOf(key.trim()), json.optInt(key, 1));
			} catch (NumberFormatException e) {
				// not an error code: skipped
			}
		}
	}

	final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<Integer, Integer> error : errorMap.entrySet()) {
			json.put(String.valueOf(error.getKey()), error.getValue().intValue());
		}
		return json;
	}
}
