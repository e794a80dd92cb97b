package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.List;

/**
 * Options of a search: the repositories searched (null searches them all) and the maximum number
 * of results (null for no limit).
 */
public class PDSearchOption {

    private final List<IPDRepositoryKey> mRepositories;
    private final Integer mLimit;

    public PDSearchOption(List<IPDRepositoryKey> repositories, Integer limit) {
        mRepositories = repositories;
        mLimit = limit;
    }

    public List<IPDRepositoryKey> getRepositories() {
        return mRepositories;
    }

    public Integer getLimit() {
        return mLimit;
    }
}
