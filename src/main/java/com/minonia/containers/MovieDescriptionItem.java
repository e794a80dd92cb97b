package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A movie (a video file), local or in the cloud. Its file type is QueryDto.TYPE_MOVIE.
 */
public class MovieDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public MovieDescriptionItem() {
        mFileType = QueryDto.TYPE_MOVIE;
    }
}
