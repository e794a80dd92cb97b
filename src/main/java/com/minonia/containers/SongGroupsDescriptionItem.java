package com.minonia.containers;

import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A music playlist (a collection of songs). Its file type is QueryDto.TYPE_SONG_GROUP.
 */
public class SongGroupsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1L;

    public SongGroupsDescriptionItem() {
        mFileType = QueryDto.TYPE_SONG_GROUP;
    }
}
