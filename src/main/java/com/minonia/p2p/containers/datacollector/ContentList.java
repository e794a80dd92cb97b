package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The content classes of a data collection, one Content each, in the order they were added;
 * written to JSON as an array of their records.
 */
public class ContentList {
	private final List<Content> contents = new ArrayList<Content>();

	/**
	 * The live list: callers add to it and update its entries.
	 */
	public final List<Content> getContents() {
		return contents;
	}

	final void load(JSONArray array) throws JSONException {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			contents.add(new Content(array.getJSONObject(i)));
		}
	}

	final JSONArray toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (Content content : contents) {
			array.put(content.toJson());
		}
		return array;
	}
}
