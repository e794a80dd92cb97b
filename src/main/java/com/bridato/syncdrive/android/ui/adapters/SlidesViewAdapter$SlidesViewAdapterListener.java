package com.bridato.syncdrive.android.ui.adapters;

/**
 * Told how the loading of a SlidesViewAdapter goes: the number of items the query has (once the
 * first page is in), that the list was emptied for a new load, that no further page will come and
 * that a page finished loading.
 */
public interface SlidesViewAdapter$SlidesViewAdapterListener {

    /**
     * @param data what the count was read from (the adapter)
     * @param from the listing's paging tag
     */
    void onQueryCountReceived(Object data, String from, int queryListCount);

    void onListReset();

    void onListStop();

    void onLoadingFinished(boolean success);
}
