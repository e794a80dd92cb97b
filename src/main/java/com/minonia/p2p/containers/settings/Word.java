package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings item of a user dictionary word.
 */
public class Word extends SettingsBase {

	public Word() {
		super();
	}

	public Word(JSONObject object) throws JSONException {
		super(object);
	}
}
