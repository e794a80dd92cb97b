package com.minonia.cloudsdk.utils;

import android.text.TextUtils;

import com.bridato.http.UriBuilder;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DescriptionItem extends AbstractDescriptionItem {

	private static final long serialVersionUID = 1L;

	private boolean mIsNewSizeFound;

	private String mAdapterType;

	private String mChecksum;

	protected int mProgress = 0;

	protected long mId = -1;

	protected DescriptionItemState mState = DescriptionItemState.UNDEFINED;

	private String mTranscodedPath = "";

	/**
	 * Holds a flag indicating whether the current item is a favorite.
	 */
	private boolean mFavorite;

	/**
	 * Holds ContentInfoComplete.
	 */
	private String mCiComplete = null;

	/**
	 * Flag for indicatingwhether the link for viewer was found
	 */
	private boolean mLinkFound = false;

	/**
	 * file size
	 */
	private long mSize = -1;

	private String mDownloadUrl = null;

	private String mThumbnailUrl = null;

	private int mThumbnailWidth = -1;

	private int mThumbnailHeight = -1;

	private String mServer;

	private boolean mIsManualUpload = false;

	private final String mPreviewUrl = null;

	private final long mTimeStamp = System.currentTimeMillis();

	protected String mGroupUid = "";

	private String mShareUid = null;

	private String mDvServer;

	private String mShareLocation;

	private DescriptionItem$OfflineAccessItemState mOfflineAccessItemState;

	protected ContentType mContentType = new ContentType("", 0);
	protected String mIdPathFile = "";

	protected String mUri = "";

	protected String mResourceUid = "";

	protected String mExtension = "";

	protected String mAuthor = "";

	protected String mContentToken = "";

	protected String mFileType = "";

	private String mThumbNailFileName = "";
	private String mThumbNailFolderPath = "";

	private UriBuilder mUriBuilder;

	protected String mRepoName = "";

	private ContentPermission mContentPermission = new ContentPermission();

	private boolean mBackedUp = false;

	private Date mCaptureDate;

	private Date mUploadDate;

	private String mLocalFilePath;
	
	private String mFormattedSize;
	
	private String mFormattedCreationDate;

	/**
	 * This sets the brief version of detail title.
	 */
	protected String mDetailTitle;

	/**
	 * This holds the collection name for collection type.
	 */
	private String mCollectionName;

	private int mContentNumber;

	protected String mFileName;

	protected String mParentFolderPath;
	
	public DescriptionItem() {
		mSize = -1;
		mFormattedCreationDate = "";
		mDetailTitle = "info";
	}

	/**
	 * Item type label; stored and returned as given, null until set.
	 */
	public void setAdapterType(String adapterType) {
		mAdapterType = adapterType;
	}

	public String getAdapterType() {
		return mAdapterType;
	}

	/**
	 * @return the mChecksum
	 */
	public String getChecksum() {
		return mChecksum;
	}

	/**
	 * @param checksum
	 *            the mChecksum to set
	 */
	public void setChecksum(String checksum) {
		mChecksum = checksum;
	}

	public DescriptionItemState getState() {
		return mState;
	}

	public void setManualUpload(boolean isManualUpload) {
		mIsManualUpload = isManualUpload;
	}

	public boolean isManualUpload() {
		return mIsManualUpload;
	}

	/**
	 * Changes only the state; unlike the helpers below, progress keeps its current value.
	 */
	public void setState(DescriptionItemState p_state) {
		mState = p_state;
	}

	/**
	 * State and progress change together under the instance lock so a synchronized caller never
	 * sees the new state with the old progress. FAILED resets progress to 0.
	 */
	public synchronized void setFailed() {
		mState = DescriptionItemState.FAILED;
		mProgress = 0;
	}

	public synchronized void setPending() {
		mState = DescriptionItemState.PENDING;
		mProgress = 0;
	}

	/**
	 * A finished transfer is reported as 100 percent.
	 */
	public synchronized void setDownloaded() {
		mState = DescriptionItemState.DOWNLOADED;
		mProgress = 100;
	}

	public synchronized void setUploaded() {
		mState = DescriptionItemState.UPLOADED;
		mProgress = 100;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	/**
	 * Reads the size held by the content type, which is separate from the value set through
	 * setSize.
	 */
	public long getFileSize() {
		return mContentType.getSize();
	}

	public String getGroupUID() {
		return mGroupUid;
	}

	public void setGroupUID(String uid) {
		mGroupUid = uid;
	}

	/**
	 * Returns the parent path; empty by default.
	 */
	public String getParentPath() {
		return "";
	}

	/**
	 * A null name is ignored, so this field keeps its last value and is never null.
	 */
	public void setThumbNailFileName(String thumbnailName) {
		if (thumbnailName != null) {
			mThumbNailFileName = thumbnailName;
		}
	}

	public String getThumbNailFileName() {
		return mThumbNailFileName;
	}

	public void setThumbNailFolderPath(String thumbnailPath) {
		if (thumbnailPath != null) {
			mThumbNailFolderPath = thumbnailPath;
		}
	}

	public String getThumbNailFolderPath() {
		return mThumbNailFolderPath;
	}

	/**
	 * @param mUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String mUrl) {
		mDownloadUrl = mUrl;
	}

	/**
	 * @return the address the item's content is downloaded from; null until set
	 */
	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	/**
	 * The address of a preview of the item at width x height: its thumbnail address asked at that
	 * size (its "tw" and "th" parameters), or, without a thumbnail address, its download address.
	 */
	public String getPreviewUrl(int width, int height) {
		if (TextUtils.isEmpty(mThumbnailUrl)) {
			return mDownloadUrl;
		}
		return withQueryParameter(withQueryParameter(mThumbnailUrl, "tw", width), "th", height);
	}

	/**
	 * @return url with the query parameter name set to value (replaced, or added when missing)
	 */
	private static String withQueryParameter(String url, String name, int value) {
		Matcher matcher = Pattern.compile("([?&]" + name + "=)[^&#]*").matcher(url);
		if (matcher.find()) {
			return url.substring(0, matcher.start()) + matcher.group(1) + value + url.substring(matcher.end());
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + value;
	}

	/**
	 * Always returns a fixed placeholder text here.
	 */
	public String getDisplayedTitle() {
		return "Loading...";
	}

	public String getExtension() {
		return mExtension;
	}

	public void setExtension(String extension) {
		mExtension = extension;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setIdPathFile(String idPathFile) {
		mIdPathFile = idPathFile;
	}

	/**
	 * @return the path that identifies the item in its repository; empty until set
	 */
	public String getIdPathFile() {
		return mIdPathFile;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	/**
	 * The item's URI as set. When none is set and a formatter is given, the item is located by its
	 * repository path ("repo:/folder/file").
	 */
	public String getUri(DetailFormatter formatter) {
		if (formatter != null && TextUtils.isEmpty(mUri)) {
			return getSingleDescriptionItemRepoPath();
		}
		return mUri;
	}

	/**
	 * The title of a file item is its file name; items without one (such as collections) have
	 * none.
	 */
	public String getTitle() {
		return mFileName;
	}

	public String getContentToken() {
		return mContentToken;
	}

	/**
	 * The token the content server knows the item's content by.
	 */
	public void setContentToken(String contentToken) {
		mContentToken = contentToken;
	}

	public void setResourceUid(String resourceUid) {
		mResourceUid = resourceUid;
	}

	public String getResourceUid() {
		return mResourceUid;
	}

	public ContentType getContentType() {
		return mContentType;
	}

	/**
	 * Delegates to the content type, so setContentType must not be given null.
	 */
	public String getMimeType() {
		return mContentType.getType();
	}

	public void setContentType(ContentType contentType) {
		mContentType = contentType;
	}

	/**
	 * Sets the collection name for collection/albums.
	 */
	public void setCollectionName(String collectionName) {
		mCollectionName = collectionName;
	}

	/**
	 * Gets the collection name.
	 */
	public String getCollectionName() {
		return mCollectionName;
	}

	public int getNumberOfElements() {
		return 0;
	}

	public void setNumberOfElements(int elements) {
		// NYI
	}

	public String getFileType() {
		return mFileType;
	}

	public void setCaptureDate(Date date) {
		mCaptureDate = date;
	}

	public void setUploadDate(Date date) {
		mUploadDate = date;
	}

	/**
	 * Formats on first use and caches the result; the constructor sets "" so the first call always
	 * formats. If the formatter returns an empty string, it is formatted again on every call.
	 */
	public String getFormattedCreationDate(DetailFormatter formatter) {
		if (TextUtils.isEmpty(mFormattedCreationDate)) {
			mFormattedCreationDate = formatter.formatDateAndTime(mCreationDate);
		}
		return mFormattedCreationDate;
	}

	public Date getCaptureDate() {
		return mCaptureDate;
	}

	public Date getUploadDate() {
		return mUploadDate;
	}

	public String getRepoName() {
		return mRepoName;
	}

	/**
	 * The permission getters below all delegate to mContentPermission, so
	 * setContentPermission(null) makes them throw.
	 */
	public boolean getCopyrighted() {
		return mContentPermission.isCopyrigthed();
	}

	public void setContentPermission(ContentPermission contentPermission) {
		mContentPermission = contentPermission;
	}

	public ContentPermission getContentPermission() {
		return mContentPermission;
	}

	public boolean getVirus() {
		return mContentPermission.isVirus();
	}

	public boolean getShareForbidden() {
		return mContentPermission.isShareForbidden();
	}

	public boolean getBlockPending() {
		return mContentPermission.isBlockPending();
	}

	public boolean getPending() {
		return mContentPermission.isPending();
	}

	public String getTranscodedPath() {
		return mTranscodedPath;
	}

	public void setTranscodedPath(String path) {
		mTranscodedPath = path;
	}

	public void setFileName(String name) {
		mFileName = name;
	}

	public String getFileName() {
		return mFileName;
	}

	public boolean isBackedUp() {
		return mBackedUp;
	}

	public void setBackup(boolean isBackedUp) {
		mBackedUp = isBackedUp;
	}

	public String getLocalFilePath() {
		return mLocalFilePath;
	}

	public void setLocalFilePath(String path) {
		mLocalFilePath = path;
	}

	/**
	 * Sets ContentInfoComplete.
	 * 
	 * @param ciComplete
	 *            ContentInfoComplete.
	 */
	public void setCiComplete(String ciComplete) {
		mCiComplete = ciComplete;
	}

	/**
	 * Gets ContentInfoComplete.
	 * 
	 * @return ContentInfoComplete.
	 */
	public String getCiComplete() {
		return mCiComplete;
	}

	/**
	 * Sets link for viewer was found.
	 * 
	 * @param linkFound
	 *            If true, link was found.
	 */
	public void setLinkFound(boolean linkFound) {
		mLinkFound = linkFound;
	}

	/**
	 * Gets link for viewer was found.
	 * 
	 * @return If true, link was found.
	 */
	public boolean getLinkFound() {
		return mLinkFound;
	}

	/**
	 * Gets the size.
	 * 
	 * @return the size.
	 */
	public long getSize() {
		// Returns -1 until setSize is called.
		return mSize;
	}

	/**
	 * Also clears the formatted size so it no longer describes the old value.
	 */
	public void setSize(long size) {
		mSize = size;
		mFormattedSize = null;
	}
	
	/**
	 * A null or empty URL both count as not set.
	 */
	public boolean isThumbnailUrlSet() {
		return !TextUtils.isEmpty(mThumbnailUrl);
	}

	/**
	 * @return the address of the item's thumbnail; null until set
	 */
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	/**
	 * @param thumbnailUrl
	 *            the thumbnailUrl to set
	 */
	public void setThumbnailUrl(String thumbnailUrl, int thumbnailWidth, int thumbnailHeight) {

		mThumbnailUrl = thumbnailUrl;
		mThumbnailWidth = thumbnailWidth;
		mThumbnailHeight = thumbnailHeight;
	}

	/**
	 * Gets the item's timestamp. This is the time when the current object was
	 * created.
	 * 
	 * @return the time stamp.
	 */
	public long getItemCreatedTimeStamp() {

		return mTimeStamp;
	}

	/**
	 * Gets the detail title.
	 * 
	 * @return the detail title.
	 */
	public String getDetailTitle() {

		return mDetailTitle;
	}

	/**
	 * Sets the content number.
	 * 
	 */
	public void setContentNumber(int contentNumber) {
		mContentNumber = contentNumber;
	}

	/**
	 * Gets the content number, 0 if not used.
	 * 
	 */
	public int getContentNumber() {
		return mContentNumber;
	}

	public boolean getIsNewSizeFound() {
		return mIsNewSizeFound;
	}

	public void setIsNewSizeFound(boolean isNewSizeFound) {
		mIsNewSizeFound = isNewSizeFound;
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Builds "repo:path/file". With repo "r" and file "a.jpg", parent "/" gives "r:/a.jpg" and
	 * parent "/x" gives "r:/x/a.jpg". A null or blank parent also gives "r:/a.jpg" because
	 * getParentFolderPath returns "".
	 */
	public String getSingleDescriptionItemRepoPath() {
		String repoPath;
		if ("/".equals(mParentFolderPath)) {
			repoPath = getRepoName() + ":/" + getFileName();
		} else {
			repoPath = getRepoName() + ":" + getParentFolderPath() + "/" + getFileName();
		}
		return repoPath;
	}

	/**
	 * set parent folder path of item.
	 */
	public void setParentFolderPath(String parentfolderPath) {
		mParentFolderPath = parentfolderPath;
	}

	/**
	 * get parent folder path of an item
	 */
	public String getParentFolderPath() {

		// Null and whitespace-only paths are both reported as "".
		if(mParentFolderPath == null || mParentFolderPath.trim().length() == 0) {
			return "";
		} else {
			return mParentFolderPath;
		}
	}

	/**
	 * No modification date is kept for this item.
	 */
	@Override
	public Date getLastModifiedDate() {
		return null;
	}

	/**
	 * @param isFavorite true if current item is a favorite, false otherwise.
	 */
	public void setFavorite(boolean isFavorite) {
		mFavorite = isFavorite;
	}

	/**
	 * return whether this item is favorite or not.
	 */
	public boolean isFavorite() {
		return mFavorite;
	}
	
	public void setShareUid(String shareUid) {
		mShareUid = shareUid;
	}

	public String getShareUid() {
		return mShareUid;
	}

	public void setServer(String server) {
		mServer = server;
	}

	public String getServer() {
		return mServer;
	}

	/**
	 * The vault (DV) server that holds a shared item; null for the user's own items.
	 */
	public void setDvServer(String dvServer) {
		mDvServer = dvServer;
	}

	public String getDvServer() {
		return mDvServer;
	}

	/**
	 * Where a shared item (a shared folder or collection) lives in its share (the resource
	 * location); null for the user's own items.
	 */
	public void setShareLocation(String shareLocation) {
		mShareLocation = shareLocation;
	}

	public String getShareLocation() {
		return mShareLocation;
	}

	/**
	 * Where the download of the item for offline access stands; null when it was never asked.
	 */
	public void setOfflineAccessItemState(DescriptionItem$OfflineAccessItemState state) {
		mOfflineAccessItemState = state;
	}

	public DescriptionItem$OfflineAccessItemState getOfflineAccessItemState() {
		return mOfflineAccessItemState;
	}
}
