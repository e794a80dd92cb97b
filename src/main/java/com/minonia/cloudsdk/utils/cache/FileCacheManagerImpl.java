package com.minonia.cloudsdk.utils.cache;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The FileCacheManager uses a hash table to store the meta data about the cached files.
 * It also maintains a FIFO on folder base in order to delete the files in an efficient manner.
 *
 */

public class FileCacheManagerImpl implements FileCacheManager {

    private static final String LOG_TAG = "FileCacheManagerImpl";

    /**
     * The maximum amount of the preview images data size, taken from the device properties.
     */
    private final long mMaxAllowedPreviewDataSize ;

    /**
     * The current version we used to check and clear the Cached preview Images. 
     */
    private static final int CURRENT_VALID_DATA_VERSION = 4;

    /**
     * Capacity of mPreviewQueue. When it is reached, the oldest preview is evicted before a new
     * one is queued.
     */
    private static final int MAX_NUMBER_OF_PREVIEW_CACHE_ENTRIES = 800;

    /**
     * The data structure to store the meta info attached to the cached file.
     */
    private HashMap<String, FileCacheInfo> mCache;

    /**
     * Maintains the limit to store the names of the cached files in a FIFO (max # elements = MAX_NUMBER_OF_PREVIEW_CACHE_ENTRIES)
     */
    private final ArrayBlockingQueue<String> mPreviewQueue;

    /**
     * This variable is used to calculate the existing preview images data size. This will be used 
     * to identify if preview image count crosses max number of preview images or max preview images data size allowed. Initialized in 
     * both the cases.
     */
    private long mTotalPreviewDataSize = 0;

    /**
     * Preference Manager for Preview images data version 
     */
    private final PreferenceManager mPreferenceManager;

    private final DataStorage mDataStorage;

    private final String mPreviewFolder;

    /**
     * File factory instantiated from the builder and passed
     */
    private final FileFactory mFileFactory;

    /**
     * ApiConfigManager from user and passed
     */
    private final ApiConfigManager mApConfigManager;

    private final Log mLog;

    // need to initialize the Preview pics cache on worker thread
    private final Object mAccessLock = new Object();
    /**
     * Set once the background build ends, even if it failed. insert and remove block until it is
     * true.
     */
    private boolean mInitialised = false;

    public FileCacheManagerImpl(Log log, FileFactory fileFactory, DataStorage dataStorage, DeviceProperties deviceProperty, PreferenceManager pManager, ApiConfigManager apConfigManager) {
        mLog = log;
        mFileFactory = fileFactory;
        mCache = new HashMap<String, FileCacheInfo>();

        mPreferenceManager = pManager;
        mPreviewQueue = new ArrayBlockingQueue<String>(MAX_NUMBER_OF_PREVIEW_CACHE_ENTRIES);

        mDataStorage = dataStorage;
        mApConfigManager = apConfigManager;
        // An entry counts as a preview only when its derived folder name equals this string
        // exactly, trailing '/' included.
        mPreviewFolder = mDataStorage.getPreviewPath(LOG_TAG,apConfigManager.getDownloadFolder());

        mMaxAllowedPreviewDataSize = deviceProperty.getMaxPreviewDataSize();

        // Scanning the preview folder touches the disk, so it runs off the constructing thread.
        // get and clear do not wait for it and can see a partially built cache.
        new Thread(new Runnable() {public void run() {buildPreviewCache();}}).start();
    }

    @Override
    public void clear() {
        // Only the metadata map is emptied. The preview queue, the running size total and the
        // files on disk are left as they are.
        mCache.clear();
    }

    @Override
    public FileCacheInfo get(String file) {
        FileCacheInfo entry = null;
        try {
            // An unknown name gives null. Any exception is also turned into null.
            entry = mCache.get(file);
        } catch (Exception e) {
            /* empty */
        }

        return entry;
    }

    /**
     * Builds the preview cache from the files already stored in the preview folder, or clears the
     * folder if the stored data version is outdated. While adding, the oldest entries are removed
     * whenever the number of entries or the total data size exceeds the limits.
     */
    final void buildPreviewCache() {
        synchronized(mAccessLock){
            int preferedVersion = mPreferenceManager.readPreviewImagesVersion();
            // A stored version below 4 clears the preview folder and saves the new version. The
            // cache then starts empty instead of being rebuilt from those files.
            if (preferedVersion < CURRENT_VALID_DATA_VERSION) {
                mDataStorage.cleanUp(LOG_TAG,false,mApConfigManager.getDownloadFolder());
                mPreferenceManager.savePreviewImagesVersion(CURRENT_VALID_DATA_VERSION);
            } else {

                try {
                    File canvasImageFolder = mFileFactory.createFile(mPreviewFolder);
                    if (canvasImageFolder.exists() && canvasImageFolder.isDirectory()) {
                        File[] files = canvasImageFolder.listFiles();

                        // listFiles gives no defined order, so during the build "oldest" means
                        // earliest listed, not oldest on disk. A null listing throws here and ends
                        // the build through the outer catch.
                        for (File imgFile : files) {
                            if (imgFile.isFile()) {
                                FileCacheInfo fileCacheInfo = new FileCacheInfo();
                                fileCacheInfo.setFileName(imgFile.getName());
                                fileCacheInfo.setCacheFileName(imgFile.getAbsolutePath());
                                fileCacheInfo.setFileSize(imgFile.length());

                                // If the limits are exceeded for preview folder, get the oldest file from the Filecache and delete

                                while (!mPreviewQueue.isEmpty() && (mPreviewQueue.size() >= MAX_NUMBER_OF_PREVIEW_CACHE_ENTRIES || mTotalPreviewDataSize > mMaxAllowedPreviewDataSize)) {
                                    FileCacheInfo staleFcInfo2Delete = getOldestForPreviewFolder();
                                    if (null != staleFcInfo2Delete) {
                                        // This calls removeHelper, not remove. remove would wait
                                        // for mInitialised, which is only set at the end of this
                                        // method while this thread holds the lock.
                                        removeHelper(staleFcInfo2Delete);
                                    }
                                }

                                try {
                                    // Names are queued in insertion order, and that order is the
                                    // eviction order.
                                    mPreviewQueue.put(fileCacheInfo.getFileName());
                                } catch (InterruptedException e) {
                                    /* the entry is still added to the cache */
                                }

                                mCache.put(fileCacheInfo.getFileName(), fileCacheInfo);

                                mTotalPreviewDataSize += fileCacheInfo.getFileSize();

                            }
                        }
                    }

                } catch (Exception e) {
                    /* building the preview cache failed, continue with what was built */
                }
            }

            // Set on every path, including a cleared folder or a failed scan, so threads waiting
            // in insert or remove are always released.
            mInitialised = true;
            mAccessLock.notifyAll();
        }
    }

    @Override
    public void insert(FileCacheInfo info) {
        // Once initialised, the lock is skipped. The re-check inside the lock means a notifyAll
        // that happens before wait() is not missed.
        if (!mInitialised) {
            synchronized(mAccessLock){
                while(!mInitialised){
                    try{
                        mAccessLock.wait(); // lets say, keep the calling thread till the building queue is finished with the preview cached files
                    } catch(InterruptedException e){
                        /*Keep waiting*/      }
                }
            }
        }

        // A null info or a null file name is ignored without error.
        if (info != null && info.getFileName() != null && mCache != null) {

            // A replaced preview entry leaves the queue and the size total before the new one is counted.
            FileCacheInfo previous = mCache.get(info.getFileName());
            if (previous != null && TextUtils.equals(previous.getFolderName(), mPreviewFolder)) {
                mPreviewQueue.remove(info.getFileName());
                mTotalPreviewDataSize -= previous.getFileSize();
            }

            // Only preview-folder entries count against the entry and size limits. Other entries
            // go into the map with no bound.
            if (TextUtils.equals(info.getFolderName(),mPreviewFolder)){
                // At most one entry is evicted per insert. That frees one queue slot, but the size
                // total can stay above the limit until later inserts.
                if (mPreviewQueue.size() >= MAX_NUMBER_OF_PREVIEW_CACHE_ENTRIES || mTotalPreviewDataSize > mMaxAllowedPreviewDataSize) {

                    FileCacheInfo staleFcInfo2Delete = getOldestForPreviewFolder();
                    if (null != staleFcInfo2Delete) {
                        remove(staleFcInfo2Delete);
                    }
                }
                try {
                    mPreviewQueue.put( info.getFileName() ); // after the above statements will have space for at-least one entry

                } catch (InterruptedException e) {
                    /* the entry is still added to the cache */

                } catch (Exception e) {
                    /* the entry is still added to the cache */
                }

                // The size is added even if queuing the name failed.
                mTotalPreviewDataSize += info.getFileSize();
            }

            // An existing entry with the same file name is replaced.
            mCache.put(info.getFileName(), info);
        }
    }

    private FileCacheInfo removeHelper(FileCacheInfo info) {
        // The map entry is removed by file name even when the given cache path differs from the
        // stored one. In that case the file on disk is kept.
        FileCacheInfo removedEntry = mCache.remove( info.getFileName() );

        if ( removedEntry != null ) {
            // The file is deleted only when the caller's info names the same cache path as the
            // stored entry. A stale info cannot delete a different file with the same name.
            if ( info.getCacheFileName().equals(removedEntry.getCacheFileName() ) ) {
                File file = mFileFactory.createFile(removedEntry.getCacheFileName());
                if (file.exists() && file.canWrite()) {
                    try {
                        file.delete();
                    } catch (SecurityException e) {
                        /* the file could not be deleted */
                    }
                }
                // The entry has left the cache, so a preview entry's size leaves the total
                // whether or not the file could be deleted.
                if (TextUtils.equals(removedEntry.getFolderName(), mPreviewFolder)) {
                    mTotalPreviewDataSize -= removedEntry.getFileSize();
                }
                //In any case if the file is not deleted, discard the file from the Queue,
                //which might be having some invalid references
                mPreviewQueue.remove(info.getFileName());
            }
        }
        return removedEntry;
    }

    @Override
    public FileCacheInfo remove(FileCacheInfo info) {
        if (!mInitialised) {
            synchronized(mAccessLock){
                while(!mInitialised){
                    try{
                        mAccessLock.wait(); // lets say, keep the calling thread till the building queue is finished with the preview cached files
                    } catch(InterruptedException e){/*Keep waiting */      }
                }
            }
        }
        return removeHelper( info );
    }

    private FileCacheInfo getOldestForPreviewFolder() {
        // Polling drops the head name even when it has no map entry. Null is returned for an empty
        // queue or a missing entry.
        String name = mPreviewQueue.poll();
        if (null != name) {
            return get(name);
        }
        return null;
    }

}
