package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDPreferences;

/**
 * Preferences of a storage manager: the SDK preferences plus automatic upload.
 */
public interface IPDStoragePreferences extends IPDPreferences {

    public void setAutoUpload(boolean autoUpload);

    public boolean isAutoUpload();
}
