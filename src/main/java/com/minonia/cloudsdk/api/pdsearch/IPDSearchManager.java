package com.minonia.cloudsdk.api.pdsearch;

/**
 * Searches the user's content.
 */
public interface IPDSearchManager {

    /**
     * Searches for the items matching the query; the first matching page is reported to the
     * callback as an IPaginatedList.
     *
     * @param query the search query
     * @param propertyTerms the sort order of the result, may be null
     * @param currentPageIndex index of the page wanted
     * @param searchOption repositories searched and maximum number of results, may be null
     * @param callback receives the result or the error
     */
    public void search(String query, String propertyTerms, int currentPageIndex, PDSearchOption searchOption,
                       IPDSearchManager$IPDSearchCallback callback);

    /**
     * Cancels the searches under way.
     */
    public void cancelOperations();
}
