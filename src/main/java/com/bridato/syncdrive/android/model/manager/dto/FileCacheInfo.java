package com.bridato.syncdrive.android.model.manager.dto;

/**
 * What is known of a cached download: the key it is cached under (name), the name of the file,
 * its length, and the ETag and Last-Modified the server gave, which make the next request
 * conditional. ETag and Last-Modified start empty.
 */
public class FileCacheInfo {

    private String name;
    private String fileName;
    private long length;
    private String eTag = "";
    private String lastModified = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final long getLength() {
        return length;
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final String getETag() {
        return eTag;
    }

    /**
     * A null ETag is kept as empty.
     */
    public final void setETag(String eTag) {
        this.eTag = eTag != null ? eTag : "";
    }

    public final String getLastModified() {
        return lastModified;
    }

    /**
     * A null date is kept as empty.
     */
    public final void setLastModified(String lastModified) {
        this.lastModified = lastModified != null ? lastModified : "";
    }
}
