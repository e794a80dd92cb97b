package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

public class PDAlbumItem extends PDMediaItem<IPDAlbumKey> implements IPDAlbumItem
{
    /** The path to the album. */
    private String mPath;

    /**
     * Create an album item with a key.
     *
     * @param key
     */
    public PDAlbumItem(PDAlbumKey key)
    {
        super(key);
        // A null key leaves mPath null.
        if (key != null)
        {
            mPath = key.getPath();
        }
    }

    /**
     * Get the path to this album.
     *
     * @return
     */
    @Override
    public String getPath()
    {
        return mPath;
    }

    @Override
    public void setPath(String path)
    {
        mPath = path;
    }

    @Override
    public String toString()
    {
        // mSize is a field inherited from the parent class.
        return String.format("<ALBUM> %s size=%d", super.toString(), mSize);
    }

    @Override
    public boolean isShared()
    {
        return false;
    }
}
