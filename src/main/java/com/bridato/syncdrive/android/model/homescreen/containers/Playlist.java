/*
 * Album variant typed ContainerType.playlist, always non-editable and carrying a song-group
 * description; its key, equality and copyFrom behave as in Album.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.minonia.containers.SongGroupsDescriptionItem;

import java.util.Date;
import java.util.List;

public class Playlist extends Album {
	public Playlist(String name, int count, Date date, String groupKey,
			List<Thumbnail> thumbnails, SongGroupsDescriptionItem description) {
		super(ContainerType.playlist, name, count, date, groupKey, thumbnails, description,
				false);
	}
}
