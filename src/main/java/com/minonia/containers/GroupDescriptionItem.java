package com.minonia.containers;

import android.net.Uri;
import android.text.TextUtils;

import com.minonia.cloudsdk.utils.DescriptionItem;

import java.io.File;

/**
 * A collection of items shown as one entry: an album, a playlist or a video collection, local or
 * in the cloud (a playlist definition), or shared with the user. It keeps the number of items it
 * holds.
 */
public class GroupDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    private int mNumberOfElements;

    /**
     * The number of items in the collection, as reported by its source.
     */
    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    @Override
    public void setNumberOfElements(int elements) {
        mNumberOfElements = elements;
    }

    /**
     * A collection is shown by its name, or by its file name when it has none.
     */
    @Override
    public String getDisplayedTitle() {
        return !TextUtils.isEmpty(getCollectionName()) ? getCollectionName() : getFileName();
    }

    /**
     * The art shown for the collection: its cached thumbnail file when there is one, else its
     * thumbnail address.
     *
     * @param asUri true to get a local file as a "file://" URI (for handing over to another
     *            screen); false to get it as a plain path that can be decoded directly
     * @return the path or address, or null when the collection has no art
     */
    public String getAlbumArtPath(boolean asUri) {
        if (!TextUtils.isEmpty(getThumbNailFileName())) {
            File file = new File(getThumbNailFolderPath(), getThumbNailFileName());
            return asUri ? Uri.fromFile(file).toString() : file.getPath();
        }
        return getThumbnailUrl();
    }
}
