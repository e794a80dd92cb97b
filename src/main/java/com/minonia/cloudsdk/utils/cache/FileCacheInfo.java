package com.minonia.cloudsdk.utils.cache;

import android.text.TextUtils;

/**
 * Metadata for one cached file. The string fields start empty, but mFolderName starts null and is
 * set only through setCacheFileName.
 */
public class FileCacheInfo {
    /**
     * Stores the file name on cloud
     */
    protected String mFileName = "";

    /**
     * Stores the etag for the file at the server
     */
    protected String mEtag = "";

    /**
     * Stores the date and time the file was last modified at the server
     */
    protected String mLastModified = "";

    /**
     * Stores the name of the file within the cache directory on the device's file system.
     */
    protected String mCacheFileName = "";

    /**
     * Stores the name of the folder the file is part of in order to verify restrictions on the cache data.
     */
    protected String mFolderName;

    /**
     * The size of the cached file, which is maintained to determine the allowed space for the file cache.
     */
    protected long mFileSize = 0;

    /**
     * Time stamp of the last access to the cached file.
     */
    protected long mLastAccessTimeStamp = System.currentTimeMillis();

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getEtag() {
        return mEtag;
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    public String getLastModified() {
        return mLastModified;
    }

    public void setLastModified(String lastModified) {
        mLastModified = lastModified;
    }

    public String getCacheFileName() {
        return mCacheFileName;
    }

    /**
     * The folder name is the cache path up to and including the last '/'. For example,
     * "/data/previews/a.jpg" gives "/data/previews/". A null or empty path, or one without '/',
     * leaves the previous folder name unchanged.
     */
    public void setCacheFileName( String cacheFileName ) {
        mCacheFileName = cacheFileName;
        if (!TextUtils.isEmpty(cacheFileName)) {
            int pos = cacheFileName.lastIndexOf('/');
            if (pos != -1) {
                mFolderName = cacheFileName.substring(0, pos+1);
            }
        }
    }

    public String getFolderName() {
        return mFolderName;
    }

    /**
     * To markup every cache access timestamp.
     */
    public void setLastAccessTimeStamp( long currentTimeStamp ){
        mLastAccessTimeStamp = currentTimeStamp;
    }

    /**
     * Provides the last access time stamp
     */
    public long getlastAccessTimeStamp(){
        return mLastAccessTimeStamp;
    }

}
