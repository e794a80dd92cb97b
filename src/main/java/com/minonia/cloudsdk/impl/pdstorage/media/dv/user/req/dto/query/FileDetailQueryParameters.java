/*
 * Carries the settings of a single file detail request on top of the inherited branch list and
 * header. Each value is stored and read exactly as given, with no checks between fields, and the
 * only derived answer is isShareItem. The defaults matter to callers that set only a few values:
 * most strings start empty or null, tw and th start at 0, both flags about preview and original
 * links start false, and path encoding starts true.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.QueryParameters;

/**
 * FileDetailQueryParameters entity
 */
public class FileDetailQueryParameters extends QueryParameters {

    private static final long serialVersionUID = 1726518524208449338L;

    /**
     * Public and without a setter here, so it is assigned directly and stays null until then.
     */
    public String mVersionUid;

    private String mContentToken = "";

    private int mTw = 0;

    private int mTh = 0;

    private String mTypeOfItem = "";

    private boolean mOnlyPreview = false;

    private boolean mIsOriginalLink = false;

    private String mShareUid = null;

    private String mServer = null;

    /**
     * Starts true, so it reads as encoded unless setIsPathEncoded(false) is called.
     */
    private boolean mIsPathEncoded = true;

    public String getVersionUid() {
        return mVersionUid;
    }

    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(final String contentToken) {
        this.mContentToken = contentToken;
    }

    public int getTw() {
        return mTw;
    }

    public void setTw(final int tw) {
        this.mTw = tw;
    }

    public int getTh() {
        return mTh;
    }

    public void setTh(final int th) {
        this.mTh = th;
    }

    /**
     * @return the typeOfItem
     */
    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    /**
     * @param typeOfItem
     *            the typeOfItem to set
     */
    public void setTypeOfItem(final String typeOfItem) {
        this.mTypeOfItem = typeOfItem;
    }

    /**
     * @return the onlyPreview
     */
    public boolean isOnlyPreview() {
        return mOnlyPreview;
    }

    /**
     * @param onlyPreview
     *            is only preview
     */
    public void setOnlyPreview(final boolean onlyPreview) {
        this.mOnlyPreview = onlyPreview;
    }

    /**
     * 
     * @return is it the original link
     */
    public boolean isOriginalLink() {
        return mIsOriginalLink;
    }

    /**
     * @param isOriginalLink
     *            original link or not
     */
    public void setOriginalLink(final boolean isOriginalLink) {
        this.mIsOriginalLink = isOriginalLink;
    }

    /**
     * @param shareUid
     *            shared uid
     */
    public void setShareUid(final String shareUid) {
        this.mShareUid = shareUid;
    }

    /**
     * @return shared uid
     */
    public String getShareUid() {
        return mShareUid;
    }

    /**
     * @return is share item
     */
    public boolean isShareItem() {
        // True only when a share uid was set to a non-empty string; null and "" both count as not
        // shared.
        return !TextUtils.isEmpty(mShareUid);
    }

    /**
     * @param server
     *            server
     */
    public void setServer(final String server) {
        this.mServer = server;
    }

    /**
     * @return server
     */
    public String getServer() {
        return mServer;
    }

    public boolean isPathEncoded() {
        return mIsPathEncoded;
    }

    public void setIsPathEncoded(boolean isPathEncoded) {
        this.mIsPathEncoded = isPathEncoded;
    }

}
