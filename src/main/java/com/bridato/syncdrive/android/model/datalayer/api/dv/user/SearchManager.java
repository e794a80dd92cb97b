/*
 * Declares the search calls of a vault client; the sort and paging of the folder query parameters
 * travel with the search text, and summarize takes SearchQueryParameters, which adds no fields of
 * its own to FolderDetailQueryParameters.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

/**
 * Searches of the vault; the filter of the query parameters is the search text.
 */
public interface SearchManager {

    SearchResult search(ItemRepositoryQuery row, FolderDetailQueryParameters params);

    /**
     * Takes no repository query, unlike the other three calls.
     */
    SearchResult searchFolder(FolderDetailQueryParameters params);

    SearchResult searchAll(ItemRepositoryQuery row, FolderDetailQueryParameters params);

    SummaryResultHolder summarize(ItemRepositoryQuery row, SearchQueryParameters params);
}
