package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A song (an audio file), local or in the cloud. Its file type is QueryDto.TYPE_SONG.
 */
public class SongDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public SongDescriptionItem() {
        mFileType = QueryDto.TYPE_SONG;
    }

    /**
     * A file is shown by its file name.
     */
    @Override
    public String getDisplayedTitle() {
        return getFileName();
    }
}
