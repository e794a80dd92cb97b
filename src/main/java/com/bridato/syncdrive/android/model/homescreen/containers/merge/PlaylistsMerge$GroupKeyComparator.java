package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;

import java.util.Comparator;

// Inner class

class PlaylistsMerge$GroupKeyComparator implements Comparator {

    final PlaylistsMerge merge;

    PlaylistsMerge$GroupKeyComparator(PlaylistsMerge listmergeref) {
        merge = listmergeref;
    }

    /**
     * Orders playlists by group key alone, so playlists that share a group key compare as equal.
     */
    public int compare(Object obj1,
            Object obj2) {

        Playlist meta1 = (Playlist) obj1;
        Playlist meta2 = (Playlist) obj2;
        return meta1.getGroupKey().compareTo(meta2.getGroupKey());
    }
}
