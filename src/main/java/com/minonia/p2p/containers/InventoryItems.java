package com.minonia.p2p.containers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inventory filter posted to /setInventoryFilter: the categories the client wants listed, as
 * {"items": ["contacts.sync", ...]}.
 */
public class InventoryItems {
	static final String ITEMS_KEY = "items";

	private final List<String> categories = new ArrayList<String>();

	/**
	 * A missing "items" member gives an empty filter; a member that is not an array throws.
	 */
	public InventoryItems(JSONObject json) throws JSONException {
		if (json.has(ITEMS_KEY)) {
			JSONArray array = json.getJSONArray(ITEMS_KEY);
			for (int i = 0; i < array.length(); i++) {
				categories.add(array.getString(i));
			}
		}
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (String category : categories) {
			array.put(category);
		}
		json.put(ITEMS_KEY, array);
		return json;
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
