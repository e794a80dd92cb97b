package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.p2p.containers.ItemCategory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the categories of the transfer progress list: contacts, messages, call logs, the media
 * and documents, then the apps and settings; categories not in this order come last, by name.
 */
public class ItemCategorySortComparator implements Comparator<ItemCategory> {

    static final List<String> ORDER = Arrays.asList("contacts.sync", "messages.sync", "calllogs.sync",
            "photos.sync", "videos.sync", "music.sync", "document.sync", "applications", "wallpapers",
            "ringtones", "bookmarks", "userdictionary", "wifi");

    @Override
    public int compare(ItemCategory first, ItemCategory second) {
        int firstIndex = indexOf(first.getName());
        int secondIndex = indexOf(second.getName());
        if (firstIndex != secondIndex) {
            return firstIndex < secondIndex ? -1 : 1;
        }
        return String.valueOf(first.getName()).compareTo(String.valueOf(second.getName()));
    }

    private static int indexOf(String name) {
        int index = ORDER.indexOf(name);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
