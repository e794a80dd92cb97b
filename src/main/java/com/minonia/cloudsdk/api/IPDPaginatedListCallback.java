package com.minonia.cloudsdk.api;

import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;

/**
 * Receives the pages fetched for an IPaginatedList: the page counts first, then each item as it
 * is synchronised, then the list or the error.
 */
public interface IPDPaginatedListCallback {

    /**
     * Sent once the size of the result is known.
     *
     * @param totalNumberOfItems number of items over all pages
     * @param numberOfPages number of pages
     * @param page the page just built
     */
    public void onProgress(int totalNumberOfItems, int numberOfPages, IPage page);

    /**
     * Sent for each item of the page once it is processed.
     *
     * @param item the item
     * @param index its position over all pages
     * @param status what was done with it
     */
    public void onProgressItem(IPDItem item, int index, EPDStatus status);

    public void onSuccess(IPaginatedList paginatedList);

    public void onError(PDBrowsableManagerException exception);
}
