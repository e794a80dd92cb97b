package com.minonia.cloudsdk.api;

/**
 * The data classes CloudSDK hands out managers for: CloudSDK keys its storage, browsable and sync
 * managers by one of these.
 */
public enum EDataClassKey {
    FILE,
    FOLDER,
    ALBUM,
    PLAYLIST,
    REPOSITORY,
    GROUPSPACE,
    FILE_SETTINGS,
    CALENDAR,
}
