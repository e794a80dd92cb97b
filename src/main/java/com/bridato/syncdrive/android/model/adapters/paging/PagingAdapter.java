package com.bridato.syncdrive.android.model.adapters.paging;

/**
 * An adapter that loads its items page by page.
 *
 * @param <T> the type of the items
 */
public interface PagingAdapter<T> {

    /**
     * Drops the loaded items and loads the first page again.
     */
    void refresh();

    /**
     * Loads the page after the item at lastPosition, unless one is loading or none is left.
     */
    void loadNextPage(int lastPosition);

    int getCount();

    T getItemAt(int position);

    void setPageSize(int pageSize);
}
