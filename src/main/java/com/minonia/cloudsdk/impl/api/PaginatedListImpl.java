package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;

/**
 * PaginatedListImpl implements the API {@link IPaginatedList}.
 * 
 * @see com.minonia.cloudsdk.api.IPaginatedList
 */
public class PaginatedListImpl<K extends IPDKey, T extends IPDItem<K>> implements IPaginatedList
{
    private int mTotalItems;
    private int mTotalPages;
    private int mPagesSize;
    /**
     * This page is passed to retrieveNextContent, and its index is compared with mTotalPages to
     * decide whether another page exists.
     */
    private PageImpl mCurrentPage;

    private IPageScrolling<K, T> mIPageScrolling;
    private String mOperationId;

    /**
     * {@inheritDoc}
     */
    public int getTotalNumberOfItems()
    {
        return mTotalItems;
    }

    /**
     * {@inheritDoc}
     */
    public IPage getCurrentPage()
    {
        return mCurrentPage;
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfPages()
    {
        return mTotalPages;
    }

    /**
     * Set the current page
     * @param currentPage
     *            current page
     */
    public void setCurrentPageIndex(PageImpl currentPage)
    {
        this.mCurrentPage = currentPage;
    }

    /**
     * Set the total number of items
     * @param totalItems
     *            total items
     */
    public void setTotalItems(int totalItems)
    {
        this.mTotalItems = totalItems;
    }

    /**
     * Set the total number of pages
     * @param totalpages
     *            total pages
     */
    public void setTotalPages(int totalpages)
    {
        this.mTotalPages = totalpages;
    }

    /**
     * Set the page size
     * @param pagesSize
     *            size of each page
     */
    public void setPagesSize(int pagesSize)
    {
        this.mPagesSize = pagesSize;
    }

    /**
     * Sets the reference to IPageScrolling and the operation ID
     * @param iPageScrolling
     *            listener to get next page
     * @param cursor
     *            identifier of the operation
     */
    public void setIPageScrolling(IPageScrolling<K, T> iPageScrolling, String cursor)
    {
        this.mIPageScrolling = iPageScrolling;
        // The cursor is kept as the operation id and passed back on every retrieveNextContent
        // call.
        this.mOperationId = cursor;
    }

    /**
     * {@inheritDoc}
     */
    public void nextPage(IPDPaginatedListCallback callback)
    {
        // mCurrentPage must be set before this runs whenever a scroller exists, since its index is
        // read here. More content is requested only while the index is below the page count; for
        // example, index 3 of 3 pages falls to the else branch.
        if ((mIPageScrolling != null) && (mCurrentPage.getIndex() < mTotalPages))
        {
            mIPageScrolling.retrieveNextContent(mOperationId, mPagesSize, mCurrentPage, callback);
        }
        else
        {
            if (callback != null)
            {
                // With no scroller or no further page, the callback gets this list unchanged. A
                // null callback means nothing is reported.
                callback.onSuccess(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void gotoPageAtIndex(int pageIndex, IPDPaginatedListCallback callback)
            throws PDStorageManagerException
    {
        // Always throws, whatever the index, so paging is only possible through nextPage.
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }
}
