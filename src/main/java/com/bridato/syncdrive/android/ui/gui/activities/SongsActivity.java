package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

/**
 * The songs of one playlist (extras adapter_type SONG_WITH_SPECIFIC_PLAYLIST, collection_name,
 * playlist_name), opened for a result from the home screen.
 */
public class SongsActivity extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        return pages(new Page(R.string.music_songs_title, adapterType, 0));
    }

    @Override
    protected boolean hasSlidingMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Object getScreenTag() {
        return "PlaylistSongs";
    }
}
