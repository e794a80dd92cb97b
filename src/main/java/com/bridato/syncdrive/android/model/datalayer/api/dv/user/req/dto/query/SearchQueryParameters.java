package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

/**
 * Parameters of a search summary: the search text (filter), sort and paging of a folder query.
 */
public class SearchQueryParameters extends FolderDetailQueryParameters {

    private static final long serialVersionUID = 1L;
}
