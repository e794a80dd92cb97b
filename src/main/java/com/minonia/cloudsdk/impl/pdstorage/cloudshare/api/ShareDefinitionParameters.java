package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains optional filtering information available with all request
 * methods that make use of date ranges, loading direction, or identifiable
 * keys.
 */
public class ShareDefinitionParameters implements Serializable {

    /**
     * Keeping this fixed lets older serialized forms still be read; changing it makes them
     * unreadable. Enum values serialize by name, so renaming a LoadingType constant also breaks
     * reading them.
     */
    private static final long serialVersionUID = 2954496618104303942L;
    private String mPrevUid;
    /**
     * Defaults to 0 when never set. No setter in this class validates or clamps its value.
     */
    private int mCount;
    private String mFilter;
    /**
     * The setters store the caller's Date as is, so changing that Date afterwards also changes
     * this object.
     */
    private Date mSince;
    private Date mUntil;
    private String mFilterUid;
    /**
     * Starts at 0 unless setOffsetPosition is called.
     */
    private int mOffsetPosition = 0;
    /**
     * Indicates whether to load more data and in which direction.
     */
    private LoadingType mLoadingType;
    /**
     * @see #isMovingTowardsTop()
     */
    private boolean mMovingTowardsTop;
    /**
     * @see #getFilterName()
     */
    private String mFilterName;

    /** Internal group space identifier */
    public static final String GROUP_SPACE   = "groupspace";
    /** Value of direction wherein the shares received by others are indicated. */
    public static final String IN_BOUND_DIRECTION = "inbound";
    /** Value of direction wherein the share unviewed received by others are indicated. */
    public static final String UNVIEWED_IN_BOUND_DIRECTION = "unviewed";
    /** Value of direction wherein own shares are indicated. */
    public static final String OUT_BOUND_DIRECTION = "outbound";

    /**
     * @return Gets the type of loading needed. This can indicate more data is
     *         needed at the top or bottom indicating whether the user has
     *         navigated to the top or the bottom of the data for this service.
     *         Moving to the bottom of the data for a group space might involve
     *         setting a new offset position and pulling down more data starting
     *         from the offset until the limit. Loading new data on top may
     *         cause a push of data on top and thus a change of offset position
     *         as well.
     *
     * @see #setLoadingType(LoadingType)
     */
    public LoadingType getLoadingType() {
        // Returns null when no loading type was ever set.
        return mLoadingType;
    }

    /**
     * The type of loading mode - indication of how the loading of data is done
     * for the given service.
     */
    public static enum LoadingType {
        /** Indicate load more running at the top of the data render */
        RUN_AT_TOP,
        /** Indicate load more running at bottom of reached data */
        RUN_AT_BOTTOM,
        /** Read the page from the cache and ask the server only for what the cache lacks */
        RELOAD_CURRENT_PAGE_IF_REQUIRED,
        /** Read the page from the cache only, at the offset position */
        CACHE_ONLY,
        /** Drop the cached shares of the filter and read the page again from the server */
        MARK_ALL_DIRTY
    }

    /**
     * @param loadingType Set the type of loading needed for the service. This
     *                    can indicate more data is needed at the top or bottom
     *                    indicating whether the user has navigated to the top
     *                    or the bottom of the data for this service. Moving to
     *                    the bottom of the data for shares received might
     *                    involve setting a new offset position and pulling down
     *                    more data starting from the offset until the limit.
     *                    Loading new data on top may cause a push of data on
     *                    top and thus a change of offset position as well.
     */
    public void setLoadingType(LoadingType loadingType) {
        // Stored separately from mMovingTowardsTop. Nothing here keeps the two consistent, so
        // callers set both.
        mLoadingType = loadingType;
    }

    /**
     * @return Returns the filter String
     */
    public String getFilter() {
        return this.mFilter;
    }

    /**
     * @param filter Sets the filter String
     */
    public void setFilter(String filter) {
        this.mFilter = filter;
    }

    /**
     * @return Returns the since date
     */
    public Date getSince() {
        return this.mSince;
    }

    /**
     * @param since the since date to set
     */
    public void setSince(Date since) {
        this.mSince = since;
    }

    /**
     * @return Returns the until date
     */
    public Date getUntil() {
        return this.mUntil;
    }

    /**
     * @param until Set the until date
     */
    public void setUntil(Date until) {
        this.mUntil = until;
    }

    /**
     * @param count
     *            Specifies the number of items to be returned in the result,
     *            which is usually mapped to the limit parameter on the
     *            enterprise gateway.
     */
    public void setCount(int count) {
        // Zero or negative counts are stored as given.
        this.mCount = count;
    }

    /**
     * @return Return the count of elements to be returned in the response,
     *         which is normally mapped to the limit parameter in most of the
     *         enterprise gateway methods.
     */
    public int getCount() {
        return this.mCount;
    }

    /**
     * @param prevUid
     *            The uid of the earliest shown item from the sequence of items
     *            in the result.
     */
    public void setPrevUid(String prevUid) {
        this.mPrevUid = prevUid;
    }

    /**
     * @return Return the uid of the earliest shown item from the sequence of
     *         items in the result.
     */
    public String getPrevUid() {
        return this.mPrevUid;
    }

    /**
     * @param movingTowardsTop
     *            Indicate we are loading more data towards the top of the
     *            sequence of items in the result.
     */
    public void setMovingTowardsTop(boolean movingTowardsTop) {
        this.mMovingTowardsTop = movingTowardsTop;
    }

    /**
     * @return This returns true if it is expected to load more data towards the
     *         top, otherwise towards the bottom of the result. In this context
     *         the top side is the one based, seen from the user interface
     *         perspective, wherein new data as been added chronologically, or
     *         wherein the natural scroll reveals those first before older
     *         information.
     *
     * @see #setLoadingType(LoadingType)
     */
    public boolean isMovingTowardsTop() {
        // Returns false, which means towards the bottom, when never set.
        return this.mMovingTowardsTop;
    }

    /**
     * @param filterUid
     *            Set the filter identifier.
     */
    public void setFilterUid(String filterUid) {
        // For the groupspace filter, GROUP_SPACE holds the same text as the filter name.
        this.mFilterUid = filterUid;
    }

    /**
     * @return Returns the filter identifier either for filter such as
     *         {@value #GROUP_SPACE}
     */
    public String getFilterUid() {
        return this.mFilterUid;
    }

    /**
     * @param filterName
     *            Set the filter name which is any of below, <code><br>
     *            addrbkcontgroups,<br>
     *            myshares,<br>
     *            myallshares,<br>
     *            sharedwithme,<br>
     *            unviewed,<br>
     *            groupspace </code> <br>while sharedwithme, addrbkcontgroups and
     *            groupspace filters also provide UID parameter as ".../&lt;UID&gt;"
     */
    public void setFilterName(String filterName) {
        // Any string, including null, is accepted. The listed names are not checked.
        this.mFilterName = filterName;
    }

    /**
     * @return This is the filter name / identifier which can being one of below
     *         , <code><br>
     *         addrbkcontgroups,<br>
     *         myshares,<br>
     *         myallshares,<br>
     *         sharedwithme,<br>
     *         unviewed,<br>
     *         groupspace </code> while sharedwithme, addrbkcontgroups and
     *         groupspace filters also provide UID parameter as ".../&lt;UID&gt;"
     */
    public String getFilterName() {
        return this.mFilterName;
    }

    /**
     * @param offsetPosition
     *            Set the offset position of the data. The implementation
     *            consumer may decide which second offset position there are it
     *            and what does the number mean. One of the things that can do
     *            with the offset is to load more data with a given offset at
     *            the bottom page of the list view, the
     *            other is that offset can be used in conjunction with the
     *            {@link #setCount(int)} if we just want to ask for few
     *            contiguous entities less than a predefined count, another
     *            way is using the until-since properties to
     *            specify within what period of time we hit the returned
     *            elements.
     */
    public void setOffsetPosition(int offsetPosition) {
        // Negative offsets are stored as given.
        this.mOffsetPosition = offsetPosition;
    }

    /**
     *
     * @return The current position offset of the elements, to receive more
     *         information about offset look at
     *         {@link #setOffsetPosition(int)}
     */
    public int getOffsetPosition() {
        return mOffsetPosition;
    }
}
