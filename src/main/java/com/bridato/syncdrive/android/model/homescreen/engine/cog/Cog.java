/*
 * Base for the home-screen cogs. It holds the context, configuration, thumbnail cache and log that
 * they share, and maps container types to the numeric codes that the file table's mediaType column
 * is filtered by.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.Constants;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

/**
 * Provides different way of working on the data in order to display them graphically.
 */
public abstract class Cog implements Constants {

    protected final Log log;

    protected final ApiConfigManager configManager;
    final Context context;
    final ThumbnailCacheManager thumbnailCacheManager;

    public Cog(Context context, ApiConfigManager configManager, ThumbnailCacheManager thumbnailCacheManager, Log log) {
        this.context = context;
        this.configManager = configManager;
        this.thumbnailCacheManager = thumbnailCacheManager;
        this.log = log;
    }

    /**
     * Maps documents, images, music and videos to 4, 1, 2 and 3; any other type gets 0. CountCog
     * uses these codes in its mediaType filters, and 2 and 3 match the audio and video codes that
     * buildThumbnails checks.
     */
    protected static int getContainerTypeCode(ContainerType containerType) {
        int fileCode = 0;
        switch (containerType) {
        case documents:
            fileCode = 4;
            break;
        case images:
            fileCode = 1;
            break;
        case music:
            fileCode = 2;
            break;
        case videos:
            fileCode = 3;
            break;
        default:
            break;
        }
        return fileCode;
    }
}
