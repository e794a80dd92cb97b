package com.minonia.p2p.containers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra key/value entries of an {@link ItemCollection}: the subfolders of a listed folder (as keys
 * with empty values) and properties such as "contacts.sync.nonTransferrable".
 */
public class Additional {
	private final Map<String, String> entries = new LinkedHashMap<String, String>();

	/**
	 * The live map; changes made by callers change the collection.
	 */
	public final Map<String, String> getEntries() {
		return entries;
	}
}
