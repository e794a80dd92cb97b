/*
 * Keeps an on/off flag for each home screen section and two comma-separated config strings.
 * Setting either config reparses both together: when they name any section, each named section is
 * turned on and the others off. setMusicEnabled and setDocumentsEnabled change a single flag
 * directly, and the next config change can overwrite it.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Every section starts enabled. The server's primary and secondary configs, and then the
 * engine's loadDataSetConfig, switch sections on and off.
 */
public class DefaultDataSet implements DataSet {

	boolean albumsEnabled = true;

	boolean playlistsEnabled = true;

	boolean sharesEnabled = true;

	/**
	 * applyConfigs never touches this flag or the recent and thumbnail flags, so a config cannot
	 * switch these off.
	 */
	boolean countsEnabled = true;

	boolean contactsEnabled = true;

	boolean photosEnabled = true;

	boolean videosEnabled = true;

	boolean musicEnabled = true;

	boolean documentsEnabled = true;

	boolean callsEnabled = true;

	boolean messagesEnabled = true;

	boolean recentEnabled = true;

	boolean thumbnailsEnabled = true;

	String primaryConfig;

	String secondaryConfig;

	@Override
	public final boolean hasAlbums() {
		return albumsEnabled;
	}

	@Override
	public final boolean hasPlaylists() {
		return playlistsEnabled;
	}

	@Override
	public final boolean hasShares() {
		return sharesEnabled;
	}

	@Override
	public final boolean isCountsEnabled() {
		return countsEnabled;
	}

	@Override
	public final boolean hasContacts() {
		return contactsEnabled;
	}

	@Override
	public final boolean hasImages() {
		return photosEnabled;
	}

	@Override
	public final boolean hasVideos() {
		return videosEnabled;
	}

	@Override
	public final boolean hasMusic() {
		return musicEnabled;
	}

	@Override
	public final boolean hasDocuments() {
		return documentsEnabled;
	}

	@Override
	public final boolean hasCalls() {
		return callsEnabled;
	}

	@Override
	public final boolean hasMessages() {
		return messagesEnabled;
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

	@Override
	public final void setPrimaryConfig(String config) {
		primaryConfig = config;
		// Example: primary "Photos, music" with no secondary turns photos and music on and the
		// other eight named sections off; a later secondary "videos" turns videos on as well,
		// since both strings are read again.
		applyConfigs();
	}

	@Override
	public final void setSecondaryConfig(String config) {
		secondaryConfig = config;
		applyConfigs();
	}

	/**
	 * With neither config set the flags are left as they are. Otherwise a section is shown exactly
	 * when one of the two configs names it (case-insensitive, comma-separated).
	 */
	private void applyConfigs() {
		Set<String> keys = new HashSet<String>();
		for (String config : new String[] { primaryConfig, secondaryConfig }) {
			if (config != null) {
				for (String key : config.split(",")) {
					// Blank pieces, as in "photos,,music" or a trailing comma, add no key.
					if (key.trim().length() > 0) {
						keys.add(key.trim().toLowerCase(Locale.US));
					}
				}
			}
		}
		// Configs holding only commas or spaces count as unset, so the flags keep their previous
		// values.
		if (keys.isEmpty()) {
			return;
		}
		// Any key other than these ten section names is ignored.
		photosEnabled = keys.contains("photos");
		videosEnabled = keys.contains("videos");
		musicEnabled = keys.contains("music");
		documentsEnabled = keys.contains("documents");
		albumsEnabled = keys.contains("albums");
		playlistsEnabled = keys.contains("playlists");
		contactsEnabled = keys.contains("contacts");
		messagesEnabled = keys.contains("messages");
		callsEnabled = keys.contains("calls");
		sharesEnabled = keys.contains("shares");
	}

}
