package com.minonia.p2p.containers.settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings group of user dictionary words: a list of {@link Word} items.
 */
public class UserDictionary extends SettingsGroup<Word> {

	public UserDictionary(List<Word> items) {
		super(items);
	}

	public UserDictionary(JSONArray array) throws JSONException {
		super(array);
	}

	@Override
	protected final Word create(JSONObject object) throws JSONException {
		return new Word(object);
	}
}
