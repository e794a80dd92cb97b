/*
 * A plain mutable holder with no checks or derived values: callers fill it through the setters and
 * get the same values back. Through QueryDto it also carries the list fields (type of item, page,
 * sort, mode) and is Serializable.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/**
 * Query of one item: its path and what is needed to fetch its content (content token, server,
 * share, size, name, mime type, preview or offline download).
 */
public class ItemQueryDto extends QueryDto {

    /**
     * Keep this value fixed while the serialized fields stay compatible, since Java serialization
     * rejects a stream written with a different value.
     */
    private static final long serialVersionUID = 1L;

    private Path path;

    /**
     * Defaults to false when never set, like downloadForOffline.
     */
    private boolean onlyPreview;

    private String mimeType;

    private String fileName;

    /**
     * Stays 0 until setSize is called, so 0 cannot tell an empty file from an unset size.
     */
    private long size;

    private String contentToken;

    private boolean downloadForOffline;

    /**
     * Nothing here requires shareUid, server and contentToken to be set together; each stays null
     * until its own setter runs.
     */
    private String shareUid;

    private String server;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public boolean isOnlyPreview() {
        return onlyPreview;
    }

    public void setOnlyPreview(boolean onlyPreview) {
        this.onlyPreview = onlyPreview;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getContentToken() {
        return contentToken;
    }

    public void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public boolean isDownloadForOffline() {
        return downloadForOffline;
    }

    public void setDownloadForOffline(boolean downloadForOffline) {
        this.downloadForOffline = downloadForOffline;
    }

    public String getShareUid() {
        return shareUid;
    }

    public void setShareUid(String shareUid) {
        this.shareUid = shareUid;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
