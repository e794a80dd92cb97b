package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of wallpapers: a list of {@link WallPaper} items.
 */
public class WallPapers extends SettingsGroup<WallPaper> {

	public WallPapers(List<WallPaper> items) {
		super(items);
	}

	public WallPapers(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final WallPaper create(JSONObject object) throws JSONException {
		return new WallPaper(object);
	}
}
