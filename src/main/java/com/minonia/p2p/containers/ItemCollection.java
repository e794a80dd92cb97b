package com.minonia.p2p.containers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The inventory of one device. "Standard" items are the whole-category items (contacts.sync,
 * calllogs.sync, sms.sync, settings ...) keyed by category name; collection items are single files
 * (photos, videos ...) grouped by type and keyed by path. The metadata holds extra entries such as
 * the subfolders of a listed folder. {@link com.minonia.p2p.helpers.JSONHelper} converts it to
 * JSON and back.
 */
public class ItemCollection {
	private final HashMap<String, Item> standardItems = new HashMap<String, Item>();
	private final Map<String, HashMap<String, Item>> items = new LinkedHashMap<String, HashMap<String, Item>>();
	private final Additional metadata = new Additional();

	/**
	 * The standard item of a category, or null.
	 */
	public final Item getItem(String name) {
		return standardItems.get(name);
	}

	/**
	 * Sets the standard item of a category, replacing any earlier one.
	 */
	public final void putItem(String name, Item item) {
		standardItems.put(name, item);
	}

	/**
	 * The live map of standard items by category name.
	 */
	public final HashMap<String, Item> getStandardItems() {
		return standardItems;
	}

	/**
	 * Sets the count of the standard item of a category. An unknown category is left alone.
	 */
	public final void setItemCount(String name, int count) {
		Item item = standardItems.get(name);
		if (item != null) {
			item.setCount(count);
		}
	}

	/**
	 * Adds a file item under its type. Items are keyed by path (by id when the path is empty), so
	 * adding the same path twice keeps the last one.
	 */
	public final void addItem(Item item, String type) {
		HashMap<String, Item> group = items.get(type);
		if (group == null) {
			group = new HashMap<String, Item>();
			items.put(type, group);
		}
		group.put(keyOf(item), item);
	}

	/**
	 * The file item of the given type stored under path, or null.
	 */
	public final Item findItem(String type, String path) {
		HashMap<String, Item> group = items.get(type);
		return group == null || path == null ? null : group.get(path);
	}

	/**
	 * The live map of file items of a type, keyed by path; an empty map for an unknown type.
	 */
	public final HashMap<String, Item> getItems(String type) {
		HashMap<String, Item> group = items.get(type);
		return group == null ? new HashMap<String, Item>() : group;
	}

	/**
	 * The types that hold file items, in the order they were first added.
	 */
	public final String[] getTypes() {
		return items.keySet().toArray(new String[items.size()]);
	}

	public final Additional getMetadata() {
		return metadata;
	}

	private static String keyOf(Item item) {
		String path = item.getPath();
		return path == null || path.length() == 0 ? item.getId() : path;
	}
}
