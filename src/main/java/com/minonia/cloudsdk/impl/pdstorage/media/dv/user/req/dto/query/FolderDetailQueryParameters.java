package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.QueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;

/**
 * FolderDetailQueryParameters entity
 */
public class FolderDetailQueryParameters extends QueryParameters {

    private static final long serialVersionUID = 5503378989414835904L;

    public static final String FILTER_FOLDERS = "folder";

    private String mVersionUid;

    private String mTypeOfItem;

    private boolean mShowDeleted = false;

    private SortInfoDto mSort;

    private Integer mCount;

    private Integer mPage;

    private SearchQueryItem mSearchQuery;

    private String mRepoName;

    private String mShareUid = null;

    private String mShareLocation = null;

    private String mSubFolderLinks = null;

    private String mServer = null;

    private String mFilter = null;

    private boolean mRetrieveClientAttributes = false;

    /**
     * Page and count start at 0 and the version uid as empty, with fresh sort and search objects,
     * so the key built by getContents starts from a fixed baseline.
     */
    public FolderDetailQueryParameters() {
        mShowDeleted = false;
        mSort = new SortInfoDto();
        mCount = 0;
        mPage = 0;
        mSearchQuery = new SearchQueryItem();
        mVersionUid = "";
    }

    /**
     * @return the versionUid
     */
    public String getVersionUid() {
        return mVersionUid;
    }

    /**
     * @param versionUid
     *            the versionUid to set
     */
    public void setVersionUid(final String versionUid) {
        this.mVersionUid = versionUid;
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
     * @param repoName
     *            the repoName to set
     */
    public void setRepoName(final String repoName) {
        this.mRepoName = repoName;
    }

    /**
     * @return the showDeleted
     */
    public boolean isShowDeleted() {
        return mShowDeleted;
    }

    /**
     * @param showDeleted
     *            the showDeleted to set
     */
    public void setShowDeleted(final boolean showDeleted) {
        this.mShowDeleted = showDeleted;
    }

    public SortInfoDto getSort() {
        return mSort;
    }

    public void setSort(final SortInfoDto sort) {
        this.mSort = sort;
    }

    /**
     * @return the count
     */
    public Integer getCount() {
        return mCount;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(final Integer count) {
        this.mCount = count;
    }

    /**
     * @return the page
     */
    public Integer getPage() {
        return mPage;
    }

    /**
     * @param page
     *            the page to set
     */
    public void setPage(final Integer page) {
        this.mPage = page;
    }

    public SearchQueryItem getSearchQuery() {
        return mSearchQuery;
    }

    public void setSearchQuery(final SearchQueryItem searchQuery) {
        this.mSearchQuery = searchQuery;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Uses a StringBuilder instead of a String concatenation
        final StringBuilder builder = getContents();
        final int len = builder.length();
        for (int i = 0; i < len; i++) {
            hash = (hash * 31) + builder.charAt(i);
        }
        return hash;
    }

    /**
     * appends representation of all members to a StringBuilder
     *
     * @return StringBuilder
     */
    private StringBuilder getContents() {
        // Builds the key that drives hashCode, equals and toString. Type of item, share uid, share
        // location, sub-folder links, server, filter and the client-attributes flag are not part
        // of it, so two instances that differ only in those fields compare equal.
        final StringBuilder builder = new StringBuilder(96);
        // Builds FolderDetailQueryParameters hash
        builder.append('#');
        // A null page or count is written as -1, so null and -1 produce the same key.
        builder.append(mPage == null ? -1 : mPage);
        builder.append('#');
        builder.append(mCount == null ? -1 : mCount);
        builder.append('#');
        builder.append(mShowDeleted ? 1 : 0);
        builder.append('#');
        if (mSort != null) {
            mSort.appendSortInfoDto(builder);
        }
        builder.append('#');
        if (!TextUtils.isEmpty(mVersionUid)) {
            builder.append(mVersionUid);
        }
        builder.append('#');
        if (mSearchQuery != null) {
            builder.append(mSearchQuery.toString());
        }
        builder.append('#');
        // Each branch is prefixed with '$' and the list is closed with one more '$'. An empty list
        // therefore gives "$", while a null list adds nothing.
        if (mListOfBranches != null) {
            for (final Path path : mListOfBranches) {
                builder.append('$');
                builder.append(path.toString());
            }
            builder.append('$');
        }
        builder.append('#');
        // The repo name is only read here; this class has no getter for it.
        if (!TextUtils.isEmpty(mRepoName)) {
            builder.append(mRepoName);
        }
        return builder;
    }

    @Override
    public String toString() {
        return getContents().toString();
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
     * @param sharedLocation
     *            shared location
     */
    public void setShareLocation(final String sharedLocation) {
        this.mShareLocation = sharedLocation;
    }

    /**
     * @return shared location
     */
    public String getShareLocation() {
        return mShareLocation;
    }

    /**
     * @return is share item
     */
    public boolean isShareItem() {
        return !TextUtils.isEmpty(mShareUid);
    }

    /**
     * @return is shared sub folder
     */
    public boolean isSharedSubFolder() {
        return !TextUtils.isEmpty(mSubFolderLinks);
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

    /**
     * Sets the links list for Shared Folders for the nodes
     *
     * @param subFolderLinks
     *            links
     */
    public void setSubFolderLinks(final String subFolderLinks) {
        this.mSubFolderLinks = subFolderLinks;
    }

    /**
     * @return links for Shared Folders
     */
    public String getSubFolderLinks() {
        return mSubFolderLinks;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals;
        if (obj instanceof FolderDetailQueryParameters) {
            // Equality is decided by comparing the keys built by getContents.
            equals = ((FolderDetailQueryParameters) obj).getContents().toString()
                    .equals(getContents().toString());
        } else {
            equals = false;
        }
        return equals;
    }

    /**
     * sets the filter
     *
     * @param filter
     *            filter
     */
    public void setFilter(final String filter) {
        this.mFilter = filter;
    }

    /**
     * @return filter
     */
    public String getFilter() {
        return mFilter;
    }

    public void setRetrieveClientAttributes(boolean retrieveClientAttributes) {
        this.mRetrieveClientAttributes = retrieveClientAttributes;
    }

    public boolean isRetrieveClientAttributes() {
        return mRetrieveClientAttributes;
    }

}
