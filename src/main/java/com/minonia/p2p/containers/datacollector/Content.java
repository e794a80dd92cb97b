package com.minonia.p2p.containers.datacollector;

import org.json.JSONObject;

/**
 * The figures of one content class of a transfer (contacts, images, wallpapers ...): its "name",
 * what the source offers ("total_items", "total_bytes"), what the user selected
 * ("selected_items", "selected_bytes") and how the transfer went ("transferred_items",
 * "transferred_bytes", "failed_items", "failed_bytes").
 */
public class Content extends Section {

	public Content(String name, int totalItems, long totalBytes, int transferredItems, long transferredBytes,
			int failedItems, long failedBytes, long selectedBytes, int selectedItems) {
		super();
		setValue("name", name);
		setValue("total_items", totalItems);
		setValue("total_bytes", totalBytes);
		setValue("transferred_items", transferredItems);
		setValue("transferred_bytes", transferredBytes);
		setValue("failed_items", failedItems);
		setValue("failed_bytes", failedBytes);
		setValue("selected_bytes", selectedBytes);
		setValue("selected_items", selectedItems);
	}

	public Content(JSONObject json) {
		super(json);
	}
}
