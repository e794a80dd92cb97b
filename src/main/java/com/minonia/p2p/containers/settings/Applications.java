package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of applications: a list of {@link Application} items.
 */
public class Applications extends SettingsGroup<Application> {

	public Applications(List<Application> items) {
		super(items);
	}

	public Applications(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final Application create(JSONObject object) throws JSONException {
		return new Application(object);
	}
}
