package com.minonia.cloudsdk.api;

/**
 * A result delivered page by page. The current page is available at once; nextPage asks for the
 * following one and reports it through the callback.
 */
public interface IPaginatedList {

    public int getTotalNumberOfItems();

    public IPage getCurrentPage();

    public int getNumberOfPages();

    /**
     * Requests the page after the current one. When there is none, the callback receives this list
     * unchanged.
     */
    public void nextPage(IPDPaginatedListCallback callback);
}
