package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings item of a ringtone (its members include "path", the sound file on the source device).
 */
public class Ringtone extends SettingsBase {

	public Ringtone() {
		super();
	}

	public Ringtone(JSONObject object) throws JSONException {
		super(object);
	}

	/**
	 * The text of a member, "" when it is missing.
	 */
	public final String getField(String name) {
		return getString(name);
	}
}
