package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Merges incoming playlists into the current ones. Playlists are matched by group key; a matched
 * playlist that differs takes the incoming name, count, date and thumbnails.
 */
public class PlaylistsMerge extends Merge {

    final Map<TimeInterval, List<Playlist>> current;
    final Map<TimeInterval, List<Playlist>> incoming;

    public PlaylistsMerge(Log log, Map<TimeInterval, List<Playlist>> current, Map<TimeInterval, List<Playlist>> incoming) {
        super(log);
        this.current = current;
        this.incoming = incoming;
    }

    @Override
    public final boolean merge() {
        return mergeMaps(current, incoming, new PlaylistsMerge$GroupKeyComparator(this));
    }

    @Override
    protected <T> boolean update(T current, T incoming) {
        Playlist playlist = (Playlist) current;
        if (playlist.equals(incoming)) {
            return false;
        }
        playlist.copyFrom((Playlist) incoming);
        return true;
    }
}
