package com.minonia.mct.sdk.content.restore;

/**
 * One category queued for restore: its name, the file received for it and, for MMS, the folder
 * holding the unpacked attachments. Settings categories have neither path.
 */
public class RestoreCategoryInfo {

    private final String categoryName;
    private final String filePath;
    private final String folderPath;

    public RestoreCategoryInfo(String categoryName, String filePath, String folderPath) {
        this.categoryName = categoryName;
        this.filePath = filePath;
        this.folderPath = folderPath;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final String getFolderPath() {
        return folderPath;
    }
}
