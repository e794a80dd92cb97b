/*
 * Storage manager for settings files that reuses PDFileStorageManager and overrides the operations
 * store name. It builds items that are marked hidden and keys that carry only a content token.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileSettingsStorageManager;

import java.io.File;

public class PDFileSettingsStorageManager extends PDFileStorageManager
        implements IPDFileSettingsStorageManager
{
    private static final String TAG = "PDFileSettingsStorageManager";

    public PDFileSettingsStorageManager(Context context, String rootPath)
    {
        super(context, rootPath);
    }

    @Override
    protected String getOpsStoreName()
    {
        return "OPS_STORE_PDFileSettingsStorageManagerr";
    }

    @Override
    public IPDFileItem createItem(File f, String mimeType)
    {
        // The cast below needs super.createItem to return a PDFileItem; otherwise it throws
        // ClassCastException.
        IPDFileItem r = super.createItem(f, mimeType, 0L);

        // settings files are not shown to the user
        ((PDFileItem)r).setHidden(true);
        return r;
    }

    @Override
    public IPDFileKey createKey(String contentToken)
    {
        // Name and path stay null, so the key is identified only by the content token set next.
        PDFileKey key = new PDFileKey(null, null);
        key.setContentToken(contentToken);
        return key;
    }

}
