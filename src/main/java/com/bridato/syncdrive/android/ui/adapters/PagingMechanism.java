package com.bridato.syncdrive.android.ui.adapters;

import java.util.List;

/**
 * Fetches the pages of a listing from its source, one after the other: reset() starts again from
 * the first page. loadPage blocks, so adapters call it off the UI thread.
 *
 * @param <T> the type of the items
 */
public abstract class PagingMechanism<T> {

    /**
     * The items of the next page (empty at the end); hasMore tells whether a further page exists.
     */
    public static final class Page<T> {
        public final List<T> items;
        public final boolean hasMore;

        public Page(List<T> items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    /**
     * The next page of at most pageSize items; refresh asks the source for fresh data rather than
     * what it keeps.
     */
    public abstract Page<T> loadPage(int pageSize, boolean refresh) throws Exception;

    public abstract void reset();

    /**
     * How many items the whole listing has, -1 when the source does not tell.
     */
    public int getTotalCount() {
        return -1;
    }
}
