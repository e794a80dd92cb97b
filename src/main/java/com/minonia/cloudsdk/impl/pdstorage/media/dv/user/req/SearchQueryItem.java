package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

/**
 * The query text of a vault search, made of "column:value" terms (for example
 * {@code name:*beach* parentPath:"/Photos"}). A new item without text holds the empty query,
 * which matches everything.
 */
public class SearchQueryItem {

    private String mQuery;

    public SearchQueryItem() {
        this("");
    }

    public SearchQueryItem(String query) {
        mQuery = query != null ? query : "";
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query != null ? query : "";
    }

    @Override
    public String toString() {
        return "SearchQueryItem[query=" + mQuery + "]";
    }
}
