/*
 * Holds the metadata of one stored file: its name, parent path, size, checksum, dates, ids,
 * repository, links and content token, its media details such as album, track or width, and its
 * favorite and share flags. It is a plain bean where each setter stores its argument and the
 * matching getter returns it unchanged. The one exception is the extension, which getExtension
 * works out from the name on first use and then caches in its own field.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

import com.minonia.util.ObjectArray;

import java.util.Date;
import java.util.List;

public class FileNode 
{  

	protected String mName;
	
	protected Path mParentPath;
	
	protected long mSize;

	protected String mChecksum;
	
	protected Date mLastModified;

	protected Date mCaptureDate;
	protected String mExtension;
	private String cId;
	private String mId;
	private String mRepository;
	private Date mTimelineDate;
	
	/**
	 * setLinks stores the caller's list reference. The field stays null if it is never set, and
	 * toString then prints links=null.
	 */
	protected List<Link> mLinks;
	
	protected String mContentToken;

	private String mMimeType;

	private String mDuration;

	private String mAlbum;
	private String mTrack;

	/**
	 * Width and height are kept only as strings here. Link also parses its width and height into
	 * ints.
	 */
	private String mWidth;

	private String mHeight;

	private String mGenre;
	private String mArtist;
	private String mTitle;

	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean mFavorite;

	private boolean mShare;

    private String mContentPermissions;

    private String mContentPermissionsDetail;


	public List<Link> getLinks() {
		return mLinks;
	}
	
	public void setLinks(List<Link> links) {
		mLinks = links;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public Path getParentPath() {
		return mParentPath;
	}

	public void setParentPath(Path mParentPath) {
		this.mParentPath = mParentPath;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public String getChecksum() {
		return mChecksum;
	}

	public void setChecksum(String mChecksum) {
		this.mChecksum = mChecksum;
	}

	public String getContentToken() {
		return mContentToken;
	}

	public void setContentToken(String mContentToken) {
		this.mContentToken = mContentToken;
	}

	/**
	 * When no extension has been set, this takes the text after the last dot of mName. For
	 * example, "photo.jpg" gives "jpg" and "a.tar.gz" gives "gz". "README" gives "" because there
	 * is no dot, and ".profile" gives "" because a dot at index 0 does not count. mName must be
	 * non-null when the extension is first derived.
	 */
	public String getExtension() {
	    if (mExtension == null) {
	        int icpe =  mName.lastIndexOf(".");
	        // The result is cached in mExtension, so a later setName does not change what this
	        // returns.
	        mExtension = icpe <= 0 ? "" :
	            mName.substring(icpe + 1);
	    }
		return mExtension;
	}

	/**
	 * A non-null value here takes priority over deriving the extension from the name. Passing null
	 * makes the next getExtension call derive it again from the current name.
	 */
	public void setExtension(String mExtension) {
		this.mExtension = mExtension;
	}

	public void setId(String id) {
		this.mId = id;
	}
	
	public String getId() {
		return mId;
	}

	public void setCid(String cid) {
		this.cId = cid;
	}
	
	public String getCid() {
		return cId;
	}
	
	public Date getLastModified() {
		return mLastModified;
	}

	public void setLastModified(Date mLastModified) {
		this.mLastModified = mLastModified;
	}

	public Date getCaptureDate() {
		return mCaptureDate;
	}

	public void setCaptureDate(Date mCaptureDate) {
		this.mCaptureDate = mCaptureDate;
	}

	public void setRepository(String mRepository) {
		this.mRepository = mRepository;
	}
	
	public String getRepository() {
		return mRepository;
	}

	public void setTimelineDate(Date mTimelineDate) {
		this.mTimelineDate = mTimelineDate;
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public void setAlbum(String mAlbum) {
		this.mAlbum = mAlbum;
	}

	public void setWidth(String mWidth) {
		this.mWidth = mWidth;
	}

	public void setHeight(String mHeight) {
		this.mHeight = mHeight;
	}

	public void setArtist(String mArtist) {
		this.mArtist = mArtist;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setTrack(String mTrack) {
		this.mTrack = mTrack;
	}

	public void setGenre(String mGenre) {
		this.mGenre = mGenre;
	}

	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	public String getMimeType() {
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

	public Date getTimelineDate() {
		return mTimelineDate;
	}

	public boolean isFavorite() {
		return mFavorite;
	}
	
	public void setFavorite(boolean mFavorite) {
		this.mFavorite = mFavorite;
	}

	public boolean isShare() {
		return mShare;
	}
	
	public void setShare(boolean mShare) {
		this.mShare = mShare;
	}

    public String getContentPermissions() {
        return mContentPermissions;
    }


    public void setContentPermissions(String mContentPermissions) {
        this.mContentPermissions = mContentPermissions;
    }

	public String getContentPermissionsDetail() {
        return mContentPermissionsDetail;
    }


    public void setContentPermissionsDetail(String mContentPermissionsDetail) {
        this.mContentPermissionsDetail = mContentPermissionsDetail;
    }


    /**
     * Prints only the repository, the content token and the links. Two nodes with different names
     * or sizes can therefore give the same text.
     */
    @Override
	public String toString() {
		return String.format("mRepository=%s, mContentToken=%s, links=%s",
				mRepository, mContentToken, mLinks);
	}
	

}
