package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.List;
import java.util.Map;

/**
 * Holds one playlist entry as plain mutable state. No setter checks or copies its argument, so
 * stored lists, maps and paths stay shared with the caller.
 */
public class PlaylistElement {
    /**
     * Repo name, path, id, content token and cid start non-null, as empty strings and a Path built
     * from an empty string. Their getters return non-null until a setter stores null.
     */
    private String mRepoName = "";
    private Path mPath = new Path("");
    private String mId = "";
    private String mContentToken = "";
    private String mCid = "";
    /**
     * Content permission has no initial value and reads null until set, while its detail starts as
     * "NONE".
     */
    private String mContentPermission;
    private String mContentPermissionDetail = "NONE";
    private String mCiComplete = null;
    private List<Link> mLinks;
    private String mMimeType;
    private String mExtension;
    private String mFilename;
    /**
     * Size is a boxed Long and reads null when never set, so callers that unbox it must check
     * first. Order is a primitive and reads 0 when never set.
     */
    private Long mSize;
    private int mOrder;
    private String mGroupUid;
    private String mTitle;
    private String mArtist;
    private String mParentPath;
    /**
     * Protected so subclasses can reach the attribute map directly. It is null until
     * setFileAttributes is called.
     */
    protected Map<String, String> mFileAttributes;

    private boolean mIsAlbumThumb = false;

    /**
     * @param isAlbumThumb
     *            the isAlbumThumb to set
     */
    public void setAlbumThumb(boolean isAlbumThumb) {
        this.mIsAlbumThumb = isAlbumThumb;
    }

    /**
     * @return the isAlbumThumb
     */
    public boolean isAlbumThumb() {
        return mIsAlbumThumb;
    }

    /**
     * @return the groupUid
     */
    public String getGroupUid() {
        return mGroupUid;
    }

    /**
     * @param groupUid
     *            the groupUid to set
     */
    public void setGroupUid(final String groupUid) {
        this.mGroupUid = groupUid;
    }

    /**
     * @return the links
     */
    public List<Link> getLinks() {
        return mLinks;
    }

    /**
     * @param links
     *            the links to set
     */
    public void setLinks(final List<Link> links) {
        // Stores the given list itself, so later changes made by the caller show through getLinks.
        this.mLinks = links;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return mFilename;
    }

    /**
     * @param filename
     *            the filename to set
     */
    public void setFilename(final String filename) {
        this.mFilename = filename;
    }

    /**
     * @return the mimeType
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * @param mimeType
     *            the mimeType to set
     */
    public void setMimeType(final String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * @return the contentPermission
     */
    public String getContentPermission() {
        return mContentPermission;
    }

    /**
     * @param contentPermission
     *            the contentPermission to set
     */
    public void setContentPermission(final String contentPermission) {
        this.mContentPermission = contentPermission;
    }

    /**
     * @return the size
     */
    public Long getSize() {
        return mSize;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(final Long size) {
        this.mSize = size;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return mOrder;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(final int order) {
        this.mOrder = order;
    }

    /**
     * @return the mExtension
     */
    public String getExtension() {
        return mExtension;
    }

    /**
     * @param extension
     *            the extension to set
     */
    public void setExtension(final String extension) {
        this.mExtension = extension;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(final String title) {
        this.mTitle = title;
    }

    /**
     * @return the mArtist
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * @param artist
     *            the artist to set
     */
    public void setArtist(final String artist) {
        this.mArtist = artist;
    }

    /**
     * @return the repoName
     */
    public String getRepoName() {
        return mRepoName;
    }

    /**
     * @param repoName
     *            the repoName to set
     */
    public void setRepoName(final String repoName) {
        this.mRepoName = repoName;
    }

    /**
     * @return the path
     */
    public Path getPath() {
        return mPath;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(final Path path) {
        this.mPath = path;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        this.mId = id;
    }

    /**
     * @return the contentToken
     */
    public String getContentToken() {
        return mContentToken;
    }

    /**
     * @param contentToken
     *            the contentToken to set
     */
    public void setContentToken(final String contentToken) {
        this.mContentToken = contentToken;
    }

    public String getCid() {
        return mCid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public String getContentPermissionDetail() {
        return mContentPermissionDetail;
    }

    public void setContentPermissionDetail(String contentPermissionDetail) {
        mContentPermissionDetail = contentPermissionDetail;
    }

    /**
     * Keeps the caller's map as given. A null argument is accepted and is returned unchanged by
     * getFileAttributes.
     */
    public void setFileAttributes(Map<String, String> attributes) {
        this.mFileAttributes = attributes;
    }

    public Map<String, String> getFileAttributes() {
        return mFileAttributes;
    }

    public void setCiComplete(String ciComplete) {
        mCiComplete = ciComplete;
    }

    public String getCiComplete() {
        return mCiComplete;
    }

    public void setParentPath(String value) {
        mParentPath = value;
    }

    public String getParentPath() {
        return mParentPath;
    }

}
