package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;

import java.util.Comparator;

// Inner class

class PlaylistsMerge$GroupKeyComparator implements Comparator {

    final PlaylistsMerge merge;

    PlaylistsMerge$GroupKeyComparator(PlaylistsMerge merge) {
        this.merge = merge;
    }

    /**
     * Orders playlists by group key alone, so playlists that share a group key compare as equal.
     */
    public int compare(Object first,
            Object second) {

        Playlist playlist1 = (Playlist) first;
        Playlist playlist2 = (Playlist) second;
        return playlist1.getGroupKey().compareTo(playlist2.getGroupKey());
    }
}
