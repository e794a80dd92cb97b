package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A picture, local or in the cloud. Its file type is QueryDto.TYPE_PICTURE.
 */
public class PictureDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public PictureDescriptionItem() {
        mFileType = QueryDto.TYPE_PICTURE;
    }
}
