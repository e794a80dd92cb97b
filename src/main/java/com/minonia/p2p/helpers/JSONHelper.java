/*
 * Converts the peers' containers to org.json objects and back: an item collection, a feedback
 * score and an array of item categories. Each writer has a matching reader, and both sides look up
 * the same key constants, so renaming one changes the wire form in both directions. Reading a
 * collection wraps any JSON error in P2PJsonException, while the score and category readers let
 * JSONException reach the caller.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON forms of the containers exchanged between the peers. An item collection is written as
 * {"standard": {category: item, ...}, "items": {type: [item, ...], ...}, "metadata": {key: value,
 * ...}}; items use {@link Item#toJson()}.
 */
public class JSONHelper {
	static final String STANDARD_KEY = "standard";
	static final String ITEMS_KEY = "items";
	static final String METADATA_KEY = "metadata";

	/**
	 * Member names of one category object, shared by categoriesToJson and categoriesFromJson.
	 */
	static final String NAME = "name";
	static final String TOTAL_FILES = "totalFiles";
	static final String COMPLETED_FILES = "completedFiles";
	static final String ERROR_FILES = "errorFiles";
	static final String TOTAL_BYTES = "totalBytes";
	static final String COMPLETED_BYTES = "completedBytes";

	public static JSONObject toJson(ItemCollection collection) throws JSONException {
		JSONObject json = new JSONObject();

		JSONObject standard = new JSONObject();
		// Standard items are keyed by the map's keys, so the object holds one item per key.
		for (Map.Entry<String, Item> entry : collection.getStandardItems().entrySet()) {
			standard.put(entry.getKey(), entry.getValue().toJson());
		}
		json.put(STANDARD_KEY, standard);

		JSONObject items = new JSONObject();
		for (String type : collection.getTypes()) {
			JSONArray array = new JSONArray();
			// Only the values of the type's map are written; its keys are not, so the reader
			// rebuilds the map through addItem.
			for (Item item : collection.getItems(type).values()) {
				array.put(item.toJson());
			}
			items.put(type, array);
		}
		json.put(ITEMS_KEY, items);

		// The metadata entries become one JSON object, which the reader walks key by key.
		json.put(METADATA_KEY, new JSONObject(collection.getMetadata().getEntries()));
		return json;
	}

	/**
	 * Reads the form written by toJson. Missing sections give an empty part; a section or item of
	 * the wrong shape throws P2PJsonException.
	 */
	public static ItemCollection parseItemCollection(JSONObject json) throws P2PJsonException {
		ItemCollection collection = new ItemCollection();
		try {
			// optJSONObject gives null for an absent key or a value that is not an object, so such
			// a section is skipped instead of failing.
			JSONObject standard = json.optJSONObject(STANDARD_KEY);
			if (standard != null) {
				Iterator<?> names = standard.keys();
				while (names.hasNext()) {
					String name = names.next().toString();
					// getJSONObject throws when an entry is not an object; the catch below turns
					// that into P2PJsonException.
					collection.putItem(name, new Item(standard.getJSONObject(name)));
				}
			}

			JSONObject items = json.optJSONObject(ITEMS_KEY);
			if (items != null) {
				Iterator<?> types = items.keys();
				while (types.hasNext()) {
					String type = types.next().toString();
					// getJSONArray throws when a type's value is not an array, e.g. {"items":
					// {"video": {}}} fails here.
					JSONArray array = items.getJSONArray(type);
					for (int i = 0; i < array.length(); i++) {
						collection.addItem(new Item(array.getJSONObject(i)), type);
					}
				}
			}

			JSONObject metadata = json.optJSONObject(METADATA_KEY);
			if (metadata != null) {
				Iterator<?> keys = metadata.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					collection.getMetadata().getEntries().put(key, metadata.getString(key));
				}
			}
		} catch (JSONException e) {
			throw new P2PJsonException("malformed item collection", e);
		}
		return collection;
	}

	public static JSONObject toJson(FeedbackScore score) throws JSONException {
		return score.toJson();
	}

	/**
	 * Reads a score written by toJson(FeedbackScore); every member is kept as text.
	 */
	public static FeedbackScore parseFeedbackScore(JSONObject json) throws JSONException {
		FeedbackScore score = new FeedbackScore();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			score.putString(key, json.getString(key));
		}
		return score;
	}

	/**
	 * A null array gives an empty JSON array.
	 */
	public static JSONArray categoriesToJson(ItemCategory[] categories) throws JSONException {
		JSONArray array = new JSONArray();
		if (categories != null) {
			for (ItemCategory category : categories) {
				JSONObject json = new JSONObject();
				json.put(NAME, category.getName());
				json.put(TOTAL_FILES, category.getTotalFiles());
				json.put(COMPLETED_FILES, category.getCompletedFiles());
				json.put(ERROR_FILES, category.getErrorFiles());
				json.put(TOTAL_BYTES, category.getTotalBytes());
				json.put(COMPLETED_BYTES, category.getCompletedBytes());
				array.put(json);
			}
		}
		return array;
	}

	public static ItemCategory[] categoriesFromJson(JSONArray array) throws JSONException {
		// Unlike categoriesToJson, this method does not accept a null array, because
		// array.length() is called on it first.
		ItemCategory[] categories = new ItemCategory[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// Only the name is required; through optInt and optLong, a missing or non-numeric
			// count reads as 0, e.g. {"name": "music"} gives a category whose counts are all 0.
			categories[i] = new ItemCategory(json.getString(NAME), json.optInt(TOTAL_FILES), json.optInt(COMPLETED_FILES),
					json.optInt(ERROR_FILES), json.optLong(TOTAL_BYTES), json.optLong(COMPLETED_BYTES));
		}
		return categories;
	}
}
