package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of bookmarks: a list of {@link Bookmark} items.
 */
public class Bookmarks extends SettingsGroup<Bookmark> {

	public Bookmarks(List<Bookmark> items) {
		super(items);
	}

	public Bookmarks(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final Bookmark create(JSONObject object) throws JSONException {
		return new Bookmark(object);
	}
}
