package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of settings items of one kind, transferred as a JSON array of the items' objects.
 */
public abstract class SettingsGroup<T extends SettingsBase> implements Settings.Listable<T> {
	private final List<T> items = new ArrayList<T>();

	protected SettingsGroup(List<T> items) {
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * Every element of array must be a JSON object.
	 */
	protected SettingsGroup(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			items.add(create(array.getJSONObject(i)));
		}
	}

	/**
	 * Builds one item from its JSON object.
	 */
	protected abstract T create(JSONObject object) throws JSONException;

	/**
	 * The live list of items.
	 */
	@Override
	public final List<T> getList() {
		return items;
	}

	public final JSONArray toJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		for (T item : items) {
			array.put(item.toJson());
		}
		return array;
	}
}
