package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Another rendition of a file's content (a thumbnail, a transcoded version) served at its own
 * URL.
 */
public interface IPDAlternateContent {

    public int getWidth();

    public int getHeight();

    public String getMimeType();

    public long getSize();

    public String getUrl();

    /**
     * Opens the content, authorised with the token of the file's repository.
     */
    public InputStream getInputStream() throws PDStorageManagerException, IOException;
}
