package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;

import java.io.Serializable;

public class PlaylistDefinitionParameters implements Serializable {

	public static final String LOG_TAG = "..dvext.user.req.PlaylistDefinitionParameters";
	
    private static final long serialVersionUID = 8237700208422908739L;

    /**
     * Type of the playlist.
     */
    private String mType = "";

    /**
     * Set a specific playlist id (should not co-exist with type)
     */    
    private String mSpecificPlaylistUID = "";
    
    /**
     * Index from which data are returned.
     */
    private Integer mStart = 0;
    
    /**
     * Maximum number of returned data.
     */    
    private Integer mCount = 0;
    
    /**
     * Filter out the playlists that have reached their expiration date.
     */    
    private final boolean mHideexpired;

    /**
     * Path to filter by 
     */    
    private String mPath;

    /**
     * Sorting field.
     */
    private SortInfoDto mSort;

    private String mShareUid;

    private String mShareLocation;

    private String mServer;

    /**
     * Separator used by toString after each field, including the last.
     */
    private static final String coma = "&&";
    

    /**
     * Creates PlaylistDefinitionParameters.
     */
    public PlaylistDefinitionParameters() {
        mHideexpired = false;
        mPath = "";
        mShareUid = null;
        mServer = null;
        mShareLocation = null;
    }
    

    /**
     * Set a specific playlist id (should not co-exist with type).
     * @param specificPlaylistUID String 
     * @return void
     */
    public void setSpecificPlaylistUID(String specificPlaylistUID) {
        this.mSpecificPlaylistUID = specificPlaylistUID;
    }
    
    /**
     * Return the playlist UID.
     * @return String
     */
    public String getSpecificPlaylistUID() {
        return mSpecificPlaylistUID;
    }

    /**
     * @return type of the playlist
     */
    public String getType() {
        return mType;
    }
    
    /**
     * @param mType type of the playlist
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * index from which data are returned.
     * @return Integer
     */
    public Integer getStart() {
        return mStart;
    }
    
    /**
     * @param start index from which data are returned.
     * @return void
     */
    public void setStart(Integer start) {
        this.mStart = start;
    }

    /**
     * @return maximum number of returned data
     */
    public Integer getCount() {
        return mCount;
    }
    
    /**
     * @param count maximum number of returned data
     * @return void
     */
    public void setCount(Integer count) {
        this.mCount = count;
    }

    /**
     * Filter out the playlists that have reached their expiration date.
     * @return boolean
     */
    public boolean isHideexpired() {
        return mHideexpired;
    }

    /**
     * Path to filter by.
     * @return String
     */
    public String getPath() {
        return mPath;
    }


    /**
     * Set the path filter.
     * @param path
     * @return void
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    /*
     * Hash of the string form.
     */
    @Override
    public int hashCode() {
        // Hash and equality both derive from toString, so only type, playlist UID, start, count,
        // hideexpired and path count. Sort, share UID, share location and server play no part.
        return this.toString().hashCode();
    }

    /**
     * Method used in hashcode.
     * Compute the concat strings of type, uid, start, count hideexpired and path separated by a '&&'.
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Six fields, each followed by "&&". A null start or count is printed as "null".
        return QueryParameters.getStringValue(mType) + coma + QueryParameters.getStringValue(mSpecificPlaylistUID) + coma
                + mStart + coma + mCount + coma
                + mHideexpired + coma + QueryParameters.getStringValue(mPath) + coma;
    }

    /*
     * Equal when the string forms match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PlaylistDefinitionParameters) {
            PlaylistDefinitionParameters other = (PlaylistDefinitionParameters) o;
            // Two instances are equal whenever their toString values match.
            if (this.toString().equals(other.toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns sort attribute.
     * @return SortInfoDto
     */
    public SortInfoDto getSort() {
        return mSort;
    }

    /**
     * Set Sort column.
     * @param sort A SortInfoDto.
     * @return void
     */
    public void setSort(SortInfoDto sort) {
        mSort = sort;
    }
    
    /**
     * Set a shareUid.
     *
     * @param shareUid String
     * @return void
     */
    public void setShareUid(String shareUid) {
        this.mShareUid = shareUid;
    }

    /**
     * Return the share UID.
     *
     * @return String
     */
    public String getShareUid() {
        return mShareUid;
    }

    public void setShareLocation(String shareLocation) {
        mShareLocation = shareLocation;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public boolean isShareItem() {
        // True only when mShareUid is neither null nor "".
        return ! TextUtils.isEmpty(mShareUid);
    }

    public void setServer(String server) {
        this.mServer = server;
    }

    public String getServer() {
        return mServer;
    }

}
