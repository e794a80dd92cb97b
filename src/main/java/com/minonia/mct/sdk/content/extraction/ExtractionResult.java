package com.minonia.mct.sdk.content.extraction;

import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;

/**
 * What one local extraction produced: the inventory of files and standard categories, and the
 * settings read from the device.
 */
public class ExtractionResult {

    private final ItemCollection itemCollection;
    private final Settings settings;

    public ExtractionResult(ItemCollection itemCollection, Settings settings) {
        this.itemCollection = itemCollection != null ? itemCollection : new ItemCollection();
        this.settings = settings;
    }

    /**
     * The inventory with one pending standard item per settings category that holds entries, its
     * count being the number of entries (for example "bookmarks" with 12). A category already in
     * the inventory is kept as it is.
     */
    public final ItemCollection toItemCollection() {
        if (settings != null) {
            putSettings("bookmarks", settings.getBookmarks());
            putSettings("ringtones", settings.getRingtones());
            putSettings("userdictionary", settings.getUserDictionary());
            putSettings("wallpapers", settings.getWallPapers());
            putSettings("applications", settings.getApplications());
            putSettings("wifi", settings.getWifis());
        }
        return itemCollection;
    }

    private void putSettings(String type, Settings.Listable<?> group) {
        if (group != null && !group.getList().isEmpty() && itemCollection.getItem(type) == null) {
            itemCollection.putItem(type, new Item(type, "", "pending", 0L, group.getList().size()));
        }
    }
}
