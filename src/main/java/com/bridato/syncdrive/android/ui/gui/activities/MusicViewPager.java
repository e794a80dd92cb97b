/*
 * Builds the music screen from five fixed pages, ignoring the adapter type it is handed, and tags
 * the screen "Music" for every caller.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.QueryDto;

import java.util.List;

/**
 * The music in the cloud: playlists, albums, songs, artists and genres as pages (songs is page 2).
 */
public class MusicViewPager extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        // Pages are listed in this order, so songs sits at index 2; albums alone passes 1 as the
        // last Page argument, the value GridActivity uses where ListActivity uses 0.
        return pages(new Page(R.string.music_playlists_title, QueryDto.TYPE_PLAYLISTS, 0),
                new Page(R.string.music_albums_title, QueryDto.TYPE_ALBUMS, 1),
                new Page(R.string.music_songs_title, QueryDto.TYPE_SONG, 0),
                new Page(R.string.music_artists_title, QueryDto.TYPE_ARTISTS, 0),
                new Page(R.string.music_genres_title, QueryDto.TYPE_GENRES, 0));
    }

    @Override
    protected Object getScreenTag() {
        return "Music";
    }
}
