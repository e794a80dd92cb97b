package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

import java.util.Map;

/**
 * A folder to create: its name, the path of its parent, its client attributes (such as
 * DeviceType=Mobile) and the repository it goes to (null for the one of the query).
 */
public class FolderItem {

    private final String name;
    private final String parentPath;
    private final Map<String, String> properties;
    private final String repository;

    public FolderItem(String name, String parentPath, Map<String, String> properties, String repository) {
        this.name = name;
        this.parentPath = parentPath;
        this.properties = properties;
        this.repository = repository;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final Map<String, String> getProperties() {
        return properties;
    }

    /**
     * The full path, for example "/Uploads" for the name "Uploads" under "/".
     */
    public final String getPath() {
        if (parentPath == null || parentPath.length() == 0) {
            return "/" + name;
        }
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }
}
