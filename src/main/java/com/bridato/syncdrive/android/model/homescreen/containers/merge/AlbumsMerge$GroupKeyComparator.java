/*
 * Orders albums by group key alone, in the key's natural order, so albums with the same group key
 * compare as equal.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;

import java.util.Comparator;

// Inner class

class AlbumsMerge$GroupKeyComparator implements Comparator {

    final AlbumsMerge merge;

    AlbumsMerge$GroupKeyComparator(AlbumsMerge merge) {
        this.merge = merge;
    }

    public int compare(Object first,
            Object second) {

        // Casts without a check; an element that is not an Album throws ClassCastException.
        Album album1 = (com.bridato.syncdrive.android.model.homescreen.containers.Album) first;
        Album album2 = (com.bridato.syncdrive.android.model.homescreen.containers.Album) second;
        return album1.getGroupKey().compareTo(album2.getGroupKey());
    }
}
