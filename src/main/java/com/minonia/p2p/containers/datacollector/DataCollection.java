package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.containers.NpValues;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics record of a transfer, exchanged between the phones (/getdatacollection) and
 * uploaded as dc.txt. Its top-level "values" are key/value strings (device identifiers and the
 * like); every other member of the JSON form is kept as received, so a collection passes through
 * unchanged.
 */
public class DataCollection {
	static final String VALUES_KEY = "values";

	private final JSONObject sections;
	private final Values values;

	public DataCollection() {
		this.sections = new JSONObject();
		this.values = new Values();
	}

	public DataCollection(JSONObject json) throws JSONException {
		this.sections = new JSONObject();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			if (!VALUES_KEY.equals(key)) {
				this.sections.put(key, json.get(key));
			}
		}
		JSONObject valuesJson = json.optJSONObject(VALUES_KEY);
		this.values = valuesJson != null ? new Values(valuesJson) : new Values();
	}

	/**
	 * The live top-level values.
	 */
	public final NpValues getValues() {
		return values;
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject(sections.toString());
		json.put(VALUES_KEY, values.toJson());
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

	/**
	 * The top-level values map.
	 */
	static final class Values extends NpValues {
		Values() {
			super();
		}

		Values(JSONObject json) throws JSONException {
			super(json);
		}
	}
}
