package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of wifi networks: a list of {@link Wifi} items.
 */
public class Wifis extends SettingsGroup<Wifi> {

	public Wifis(List<Wifi> items) {
		super(items);
	}

	public Wifis(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final Wifi create(JSONObject object) throws JSONException {
		return new Wifi(object);
	}
}
