/*
 * Callbacks HomeAdapter fires when a row is tapped, each with the model its holder has bound at
 * that moment. Animated and plain album rows get separate methods, though both pass an Album.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;

public interface HomeAdapterClickListener {
    void onAlbumClick(Album album);
    void onPlaylistClick(Playlist playlist);
    void onShareClick(Share share);
    void onHeadingClick(Heading heading);
    void onCountClick(Count count);

    void onAnimatedAlbumClick(Album album);
}
