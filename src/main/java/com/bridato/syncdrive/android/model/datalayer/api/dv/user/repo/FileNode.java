/*
 * Serializable holder for one file's metadata: location, name, size, dates, content token,
 * checksum, links, media tags, mime type, sharing flags and permissions. Getters and setters store
 * and return values with no checks; only getExtension computes anything, deriving the extension
 * from the name and caching it.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.util.ObjectArray;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FileNode implements Serializable
{
	/**
	 * Kept fixed so instances serialized earlier still read back after compatible field changes;
	 * Path, Link and the list placed in mLinks must be serializable too, or writing the node
	 * fails.
	 */
	private static final long serialVersionUID = -8122418257013880884L;

	protected Path mParentPath;
	protected String mName;

	protected long mSize;
	protected Date mLastModified;
	protected String mContentToken;
	protected String mExtension;
	
	private String mId;
	private String cId;
	
	private String mRepository;

	protected String mChecksum;
	
	/**
	 * Date of the file capture (picture, video).
	 */
	protected Date mCaptureDate;
	
	
	/**
	 * This list contains all links of a FileNode.
	 */
	protected List<Link> mLinks;
	

	/**
	 * the mime type of this node
	 */
	private String mMimeType;
	
	private Date mTimelineDate;
	/**
	 * Duration, width, height and the other media tags are kept as strings exactly as set, with no
	 * parsing.
	 */
	private String mDuration;
	private String mAlbum;
	private String mTrack;
	private String mWidth;
	private String mHeight;
	private String mGenre;
	private String mArtist;
	private String mTitle;

	/**
	 * Both flags are false until set.
	 */
	private boolean mFavorite;
	private boolean mShare;
	private String mContentPermissions;
	private String mContentPermissionsDetail;
	
	public List<Link> getLinks()
    {
        return this.mLinks;
    }
	
	public void setLinks(List<Link> links)
    {
        this.mLinks = links;
    }

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public Path getParentPath()
	{
		return mParentPath;
	}

	public void setParentPath(Path parentPath)
	{
		this.mParentPath = parentPath;
	}

	public long getSize()
	{
		return mSize;
	}

	public void setSize(long size)
	{
		this.mSize = size;
	}
	
	public String getChecksum()
	{
		return mChecksum;
	}

	public void setChecksum(String checksum)
	{
		this.mChecksum = checksum;
	}

	public String getContentToken()
	{
		return mContentToken;
	}

	public void setContentToken(String contentToken)
	{
		this.mContentToken = contentToken;
	}

	/**
	 * Returns the set extension, or else the one taken from the name of the node.
	 */
	public String getExtension()
	{
		// Computed once: the result, even an empty string, is cached in mExtension, so a later
		// setName does not change it, while setExtension(null) lets it be derived again; mName
		// must be non-null on that first call.
		if (mExtension == null) {
			int lastDot = mName.lastIndexOf(".");
			mExtension = "";
			// A dot at index 0 is skipped: "photo.jpg" gives "jpg" and "archive.tar.gz" gives
			// "gz", while ".profile" and "README" give "".
			if (lastDot > 0) {
				mExtension = mName.substring(lastDot + 1);
			}
		}
		return mExtension;
	}
	
	public void setExtension(String extension) {
		mExtension = extension;
	}

	public void setId(String id)
	{
		this.mId = id;
	}

	public String getId()
	{
		return mId;
	}

	public void setCid(String cid)
	{
		this.cId = cid;
	}
	
	public String getCid()
	{
		return cId;
	}
	
	public Date getLastModified()
	{
		return mLastModified;
	}

	public void setLastModified(Date lastModified)
	{
		this.mLastModified = lastModified;
	}

	public Date getCaptureDate() {
		return mCaptureDate;
	}

	public void setCaptureDate(Date captureDate) {
		mCaptureDate = captureDate;
	}

	public void setRepository(String repository)
	{
		this.mRepository = repository;
	}

	public String getRepository()
	{
		return mRepository;
	}

	public void setTimelineDate(Date timelineDate)
	{
		mTimelineDate = timelineDate;
	}

	public void setMimeType(String mimeType)
	{
		mMimeType = mimeType;
	}

	public void setAlbum(String album)
	{
		mAlbum = album;
	}

	public void setWidth(String width)
	{
		mWidth = width;
	}

	public void setHeight(String height)
	{
		mHeight = height;
	}

	public void setArtist(String artist)
	{
		mArtist = artist;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setTrack(String track)
	{
		mTrack = track;
	}

	public void setGenre(String genre)
	{
		mGenre = genre;
	}

	public void setDuration(String duration)
	{
		mDuration = duration;
	}
    
    public String getMimeType()
	{
    	return mMimeType;
	}

	public String getDuration() {
		return mDuration;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getTrack() {
		return mTrack;
	}

	public String getWidth() {
		return mWidth;
	}

	public String getHeight() {
		return mHeight;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getTitle() {
		return mTitle;
	}

	public Date getTimelineDate()
	{
		return mTimelineDate;
	}
	
    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.mFavorite = favorite;
    }
    
    public boolean isShare() {
        return mShare;
    }

    public void setShare(boolean share) {
        this.mShare = share;
    }
    
    public String getContentPermissions() {
		return mContentPermissions;
	}

	public void setContentPermissions(String contentPermissions) {
		this.mContentPermissions = contentPermissions;
	}

	public String getContentPermissionsDetail() {
		return mContentPermissionsDetail;
	}

	public void setContentPermissionsDetail(String contentPermissionsDetail) {
		this.mContentPermissionsDetail = contentPermissionsDetail;
	}

    @Override
    public String toString() {
        // Only the repository, content token and links are printed; name, id and size are left
        // out.
        return String.format("mRepository=%s, mContentToken=%s, links=%s",
                mRepository, mContentToken, mLinks);
    }
}
