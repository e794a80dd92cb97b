package com.minonia.storage.file.manager;

/**
 * The local file a download is written to: its path, its expected size and how much of it is on
 * disk.
 */
public interface LocalFileManager {

    String getLocalPath();

    /**
     * @return the expected size of the file in bytes
     */
    long getSize();

    void setSize(long size);

    /**
     * @return the bytes of the file on disk now
     */
    long getDownloadedSize();
}
