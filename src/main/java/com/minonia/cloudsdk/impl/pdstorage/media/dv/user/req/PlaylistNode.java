/*
 * Holds a result node for playlists: its links, its list of PlaylistElement items and a separate
 * total count. Each is set and read through plain accessors, with no copying or validation.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;

import java.util.List;

public class PlaylistNode {

    protected List<Link> mLinks;
    protected List<PlaylistElement> mPlaylistElements;

    private int mTotalCount = 0;

    public void setLinks(final List<Link> links) {
        this.mLinks = links;
    }

    public void setPlaylistElements(final List<PlaylistElement> playlistElements) {
        this.mPlaylistElements = playlistElements;
    }

    public List<PlaylistElement> getPlaylistElements() {
        return mPlaylistElements;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * @param totalCount
     *            the totalCount to set
     */
    public void setTotalCount(final int totalCount) {
        this.mTotalCount = totalCount;
    }

    /**
     * @param totalCount
     *            the totalCount to set
     */
    public void setTotalCount(final long totalCount) {
        // The long overload narrows with a plain cast, keeping only the low 32 bits: 4294967301
        // becomes 5, and 3000000000 becomes -1294967296.
        this.mTotalCount = (int) totalCount;
    }

}
