package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A document: any file that is not a picture, movie or song. Its file type is QueryDto.TYPE_DOCUMENT.
 */
public class DocumentDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public DocumentDescriptionItem() {
        mFileType = QueryDto.TYPE_DOCUMENT;
    }

    /**
     * A file is shown by its file name.
     */
    @Override
    public String getDisplayedTitle() {
        return getFileName();
    }
}
