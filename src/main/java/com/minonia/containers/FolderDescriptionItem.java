package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;

/**
 * A folder of the vault or of the handset. Its file type is QueryDto.TYPE_FOLDER.
 */
public class FolderDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    public FolderDescriptionItem() {
        mFileType = QueryDto.TYPE_FOLDER;
    }
}
