/*
 * Holds a list of playlist definitions and a separate total count. The list starts null and the
 * count starts at 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import java.util.List;

/*
 * Class used to store a list of playlist definitions.
 */
public class PlaylistDefinitions {

	private List<PlaylistDefinition> mPlaylistDefinitions;

	private int mTotalCount;
	
	public PlaylistDefinitions() {
		setTotalCount(0);
	}

	public List<PlaylistDefinition> getPlaylistDefinitions() {
		return mPlaylistDefinitions;
	}

	public void setPlaylistDefinitions(List<PlaylistDefinition> playlistDefinitions) {
		this.mPlaylistDefinitions = playlistDefinitions;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	/**
	 * The long is cast to int, so values above Integer.MAX_VALUE wrap around. For example,
	 * 2147483648L is stored as -2147483648.
	 */
	public void setTotalCount(long mTotalCount) {
		this.mTotalCount = (int)mTotalCount;
	}
}
