package com.minonia.containers;

import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A gallery album: a collection of pictures and movies together. Its file type is QueryDto.TYPE_GALLERY_ALBUMS.
 */
public class GalleryAlbumsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1L;

    public GalleryAlbumsDescriptionItem() {
        mFileType = QueryDto.TYPE_GALLERY_ALBUMS;
    }
}
