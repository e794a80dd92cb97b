package com.minonia.containers;

import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A video collection (a collection of movies). Its file type is QueryDto.TYPE_COLLECTIONS.
 */
public class VideoCollectionsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1L;

    public VideoCollectionsDescriptionItem() {
        mFileType = QueryDto.TYPE_COLLECTIONS;
    }
}
