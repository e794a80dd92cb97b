package com.minonia.storage.file;

/**
 * Progress of one file transfer: bytes moved so far and total bytes.
 */
public class Status {

    private volatile long mBytesTransferred;
    private volatile long mTotalBytes;

    public void setBytesTransferred(long bytesTransferred) {
        mBytesTransferred = bytesTransferred;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }
}
