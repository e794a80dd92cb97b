/*
 * Wallpaper item; WallPapers.create builds one from each JSON object in its array, copying every
 * member.
 */
package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings item of a wallpaper.
 */
public class WallPaper extends SettingsBase {

	public WallPaper() {
		super();
	}

	public WallPaper(JSONObject object) throws JSONException {
		super(object);
	}
}
