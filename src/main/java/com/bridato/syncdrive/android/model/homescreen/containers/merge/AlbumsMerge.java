package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Merges incoming albums into the current ones. Albums are matched by group key; a matched album
 * that differs takes the incoming name, count, date and thumbnails.
 */
public class AlbumsMerge extends Merge {

    final Map<TimeInterval, List<Album>> current;
    final Map<TimeInterval, List<Album>> incoming;

    public AlbumsMerge(Log log, Map<TimeInterval, List<Album>> current, Map<TimeInterval, List<Album>> incoming) {
        super(log);
        this.current = current;
        this.incoming = incoming;
    }

    @Override
    public final boolean merge() {
        return mergeMaps(current, incoming, new AlbumsMerge$GroupKeyComparator(this));
    }

    @Override
    protected <T> boolean update(T current, T incoming) {
        Album album = (Album) current;
        if (album.equals(incoming)) {
            return false;
        }
        album.copyFrom((Album) incoming);
        return true;
    }
}
