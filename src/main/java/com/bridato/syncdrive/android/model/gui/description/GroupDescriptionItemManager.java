package com.bridato.syncdrive.android.model.gui.description;

import com.minonia.containers.GroupDescriptionItem;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands group items (albums, playlists) from one screen to the next: the caller stores the item
 * under keyOf(item) and puts only the key in the intent ("group_description_item_key"); the opened
 * screen gets the item back with get(key).
 */
@Singleton
public class GroupDescriptionItemManager {

    private final Map<String, GroupDescriptionItem> items = new HashMap<String, GroupDescriptionItem>();

    @Inject
    public GroupDescriptionItemManager() {
    }

    /**
     * The key of a group: its group uid, or, for a group without one, the item's identity.
     */
    public static String keyOf(GroupDescriptionItem item) {
        String groupUid = item.getGroupUID();
        return groupUid != null ? "group:" + groupUid : "item:" + System.identityHashCode(item);
    }

    public final synchronized void put(String key, GroupDescriptionItem item) {
        items.put(key, item);
    }

    /**
     * The item stored under the key, or null when none is.
     */
    public final synchronized GroupDescriptionItem get(String key) {
        return items.get(key);
    }

    public final synchronized void clear() {
        items.clear();
    }
}
