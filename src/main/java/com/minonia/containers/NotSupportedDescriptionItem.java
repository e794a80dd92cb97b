package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A file of a kind the app can't show or play. Its file type is QueryDto.TYPE_NOT_SUPPORTED.
 */
public class NotSupportedDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public NotSupportedDescriptionItem() {
        mFileType = QueryDto.TYPE_NOT_SUPPORTED;
    }

    /**
     * A file is shown by its file name.
     */
    @Override
    public String getDisplayedTitle() {
        return getFileName();
    }
}
