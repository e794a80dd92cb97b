package com.minonia.storage.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.os.StatFs;

import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

/**
 * {@link DeviceProperties} from the screen layout given at construction (large and extra-large
 * screens count as tablets) and the free space of the internal storage. The disk caches take at
 * most a twentieth (lists) and a tenth (previews) of the free space, between 1 MB and fixed bounds. On a
 * low-memory handset the memory cache limits are halved.
 */
public class DevicePropertiesImpl implements DeviceProperties {

    private static final String LOG_TAG = "DevicePropertiesImpl";

    static final int PHONE_THUMBNAIL_SIZE = 200;
    static final int TABLET_THUMBNAIL_SIZE = 300;
    static final int PHONE_MAX_IMAGE_SIZE = 1280;
    static final int TABLET_MAX_IMAGE_SIZE = 2048;
    static final long MAX_LIST_CACHE_SIZE = 10L * 1024 * 1024;
    static final long MAX_PREVIEW_DATA_SIZE = 50L * 1024 * 1024;
    static final long MIN_CACHE_SIZE = 1024L * 1024;
    static final int PHONE_MAX_CONTAINERS = 20;
    static final int TABLET_MAX_CONTAINERS = 30;
    static final int PHONE_MAX_ITEMS = 3000;
    static final int TABLET_MAX_ITEMS = 5000;

    private final Context mContext;
    private final Log mLog;
    private final Environment mEnvironment;
    private final StatFsFactory mStatFsFactory;
    private final boolean mIsTablet;
    private final boolean mLowMemory;

    /**
     * @param screenLayout the {@link Configuration#screenLayout} of the handset
     * @param lowMemory true on a handset with little memory
     */
    public DevicePropertiesImpl(Context context, Log log, Environment environment, StatFsFactory statFsFactory,
            int screenLayout, boolean lowMemory) {
        mContext = context;
        mLog = log;
        mEnvironment = environment;
        mStatFsFactory = statFsFactory;
        int size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        mIsTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        mLowMemory = lowMemory;
    }

    @Override
    public int getThumbnailSize() {
        return mIsTablet ? TABLET_THUMBNAIL_SIZE : PHONE_THUMBNAIL_SIZE;
    }

    @Override
    public int getMaxImageSize() {
        return mIsTablet ? TABLET_MAX_IMAGE_SIZE : PHONE_MAX_IMAGE_SIZE;
    }

    @Override
    public long getListCacheSize() {
        return bounded(MAX_LIST_CACHE_SIZE, 20);
    }

    @Override
    public long getMaxPreviewDataSize() {
        return bounded(MAX_PREVIEW_DATA_SIZE, 10);
    }

    @Override
    public int getMaxDescriptionContainerCount() {
        int count = mIsTablet ? TABLET_MAX_CONTAINERS : PHONE_MAX_CONTAINERS;
        return mLowMemory ? count / 2 : count;
    }

    @Override
    public int getMaxDescriptionItemsCount() {
        int count = mIsTablet ? TABLET_MAX_ITEMS : PHONE_MAX_ITEMS;
        return mLowMemory ? count / 2 : count;
    }

    /**
     * @return {@code max}, or the {@code divisor}-th part of the free internal space when smaller,
     *         but never below {@link #MIN_CACHE_SIZE}
     */
    private long bounded(long max, int divisor) {
        long free = getFreeInternalBytes();
        if (free < 0) {
            return max;
        }
        return Math.max(MIN_CACHE_SIZE, Math.min(max, free / divisor));
    }

    private long getFreeInternalBytes() {
        try {
            StatFs statFs = mStatFsFactory.createStatFs(mEnvironment.getDataDirectory().getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (RuntimeException e) {
            mLog.w(LOG_TAG, "no statistics for the internal storage: ", e);
            return -1;
        }
    }
}
