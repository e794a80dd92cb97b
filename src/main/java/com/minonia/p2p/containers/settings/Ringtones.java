package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of ringtones: a list of {@link Ringtone} items.
 */
public class Ringtones extends SettingsGroup<Ringtone> {

	public Ringtones(List<Ringtone> items) {
		super(items);
	}

	public Ringtones(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final Ringtone create(JSONObject object) throws JSONException {
		return new Ringtone(object);
	}

	/**
	 * The live list of ringtones.
	 */
	public final List<Ringtone> getRingtones() {
		return getList();
	}
}
