package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Icon of an application setting: its members (for example the encoded image and its format) in
 * a JSON object. toString gives the JSON text that {@link #Icon(JSONObject)} reads back.
 */
public class Icon extends SettingsBase {

	public Icon() {
		super();
	}

	public Icon(JSONObject object) throws JSONException {
		super(object);
	}
}
