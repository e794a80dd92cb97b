package com.minonia.containers;

import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A picture album (a collection of pictures). Its file type is QueryDto.TYPE_PICTURE_ALBUMS.
 */
public class PictureAlbumsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1L;

    public PictureAlbumsDescriptionItem() {
        mFileType = QueryDto.TYPE_PICTURE_ALBUMS;
    }
}
