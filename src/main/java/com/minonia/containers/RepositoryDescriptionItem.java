package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A repository of the vault (the top level that holds folders and files). Its file type is QueryDto.TYPE_REPOSITORY.
 */
public class RepositoryDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public RepositoryDescriptionItem() {
        mFileType = QueryDto.TYPE_REPOSITORY;
    }
}
