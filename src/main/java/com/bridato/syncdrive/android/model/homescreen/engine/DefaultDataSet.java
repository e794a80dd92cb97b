package com.bridato.syncdrive.android.model.homescreen.engine;

/**
 * Every section starts enabled. Only music and documents can be switched off through this class,
 * and the other flags keep their initial true.
 */
public class DefaultDataSet implements DataSet {

	boolean albumsEnabled = true;

	boolean playlistsEnabled = true;

	boolean sharesEnabled = true;

	boolean countsEnabled = true;

	boolean contactsEnabled = true;

	boolean photosEnabled = true;

	boolean videosEnabled = true;

	boolean musicEnabled = true;

	boolean documentsEnabled = true;

	boolean recentEnabled = true;

	boolean thumbnailsEnabled = true;

	@Override
	public final boolean isAlbumsEnabled() {
		return albumsEnabled;
	}

	@Override
	public final boolean isPlaylistsEnabled() {
		return playlistsEnabled;
	}

	@Override
	public final boolean isSharesEnabled() {
		return sharesEnabled;
	}

	@Override
	public final boolean isCountsEnabled() {
		return countsEnabled;
	}

	@Override
	public final boolean isContactsEnabled() {
		return contactsEnabled;
	}

	@Override
	public final boolean isPhotosEnabled() {
		return photosEnabled;
	}

	@Override
	public final boolean isVideosEnabled() {
		return videosEnabled;
	}

	@Override
	public final boolean isMusicEnabled() {
		return musicEnabled;
	}

	@Override
	public final boolean isDocumentsEnabled() {
		return documentsEnabled;
	}

	@Override
	public final boolean isThumbnailsEnabled() {
		return thumbnailsEnabled;
	}

	@Override
	public final void setMusicEnabled(boolean flag) {
		musicEnabled = flag;
	}

	@Override
	public final void setDocumentsEnabled(boolean flag) {
		documentsEnabled = flag;
	}

}
