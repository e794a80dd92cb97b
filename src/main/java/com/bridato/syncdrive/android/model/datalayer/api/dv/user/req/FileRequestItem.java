package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

/**
 * A local file to upload and, optionally, where to put it: a remote file path (with an extension)
 * or a remote folder path; empty means the default upload folder.
 */
public class FileRequestItem {

    private final String localFilePath;
    private final String uploadAs;

    public FileRequestItem(String localFilePath, String uploadAs) {
        this.localFilePath = localFilePath;
        this.uploadAs = uploadAs;
    }

    public final String getLocalFilePath() {
        return localFilePath;
    }

    public final String getUploadAs() {
        return uploadAs;
    }
}
