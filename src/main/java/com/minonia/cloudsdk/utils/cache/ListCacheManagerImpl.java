package com.minonia.cloudsdk.utils.cache;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.DiskLruCache;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.cloudsdk.utils.RamDescriptionContainerHandler;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Disk-backed cache of serialized DescriptionContainer models, guarded by mDiskCacheLock. clear
 * also empties the in-memory container cache.
 */
public class ListCacheManagerImpl implements ListCacheManager {

    public static final int BUFFER_SIZE = 32768;

    private static final String TAG = "ListCacheManagerImpl";

    /**
     * Default disk cache enabled
     */
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;

    /**
     * Default disk cache initialization on create
     */
    private static final boolean DEFAULT_INIT_DISK_CACHE_ON_CREATE = true;

    /**
     * Main Disk cache index
     */
    private static final int DISK_CACHE_INDEX = 0;

    /**
     * Main list parameters
     */
    private ModelCacheParams mCacheParams;

    /**
     * Disk cache
     */
    private DiskLruCache mDiskLruCache;

    /**
     * Disk cache lock
     */
    private final Object mDiskCacheLock = new Object();

    /**
     * Whether the disk cache is still starting
     */
    private boolean mDiskCacheStarting = true;

    /**
     * New data cached
     */
    private boolean mNewDataCached = true;

    /**
     * The log
     */
    private final Log mLog;

    /**
     * The descriptionContainer handler
     */
    private final RamDescriptionContainerHandler mRamDescriptionContainerHandler;


    /**
     * The object output stream factory that is created by the SDK impl and passed in.
     */
    private final ObjectOutputStreamFactory mObjectOutputStreamFactory;

    /**
     * The object input stream factory that is created by the SDK impl and passed in.
     */
    private final ObjectInputStreamFactory mObjectInputStreamFactory;

    /**
     * The file content mapper that is created by the SDK impl and passed in.
     */
    private final FileContentMapper mFileContentMapper;

    /**
     * The file factory that is created by the SDK impl and passed in.
     */
    private final FileFactory mFileFactory;

    /**
     * ListCacheManager constructor
     *
     * @param mDeviceProperties The device properties
     */
    public ListCacheManagerImpl(DeviceProperties mDeviceProperties,
                                Log log,
                                ObjectOutputStreamFactory objectOutputStreamFactory,
                                ObjectInputStreamFactory objectInputStreamFactory,
                                DataStorage dataStorage,
                                RamDescriptionContainerHandler ramDescriptionContainerHandler,
                                FileContentMapper fileContentMapper,
                                FileFactory fileFactory) {
        mLog = log;
        mObjectOutputStreamFactory = objectOutputStreamFactory;
        mObjectInputStreamFactory = objectInputStreamFactory;
        mRamDescriptionContainerHandler = ramDescriptionContainerHandler;
        mFileContentMapper = fileContentMapper;
        mFileFactory = fileFactory;

        // The size is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
        init( new ModelCacheParams( (int) mDeviceProperties.getListCacheSize(),
                mFileFactory.createFile( dataStorage.getListCachePath() )) );
    }

    /**
     * Initialization
     *
     * @param params The model cache params
     */
    private void init( ModelCacheParams params ) {
        mCacheParams = params;

        // With the default of true, the disk cache is opened on the constructing thread.
        if ( params.initDiskCacheOnCreate ) {
            initDiskCache();
        }
    }

    /**
     * Initializes the disk cache. Note that this includes disk access so this should not be executed
     * on the main/UI thread.
     */
    private void initDiskCache() {
        // Set up disk cache
        synchronized ( mDiskCacheLock ) {
            initDiskCacheHelper();
        }
    }

    /**
     * Initializes the disk cache helper
     */
    private void initDiskCacheHelper() {
        // The cache is opened only when none exists or it was closed, so repeated calls are cheap.
        if ( null == mDiskLruCache || mDiskLruCache.isClosed() ) {
            File cacheDir = mCacheParams.diskCacheDir;
            File rootDir = mCacheParams.diskCacheDir;
            if ( mCacheParams.diskCacheEnabled && cacheDir != null ) {
                if ( !cacheDir.exists() ) {
                    cacheDir.mkdirs();
                }
                // The cache opens only if usable space is strictly greater than the configured
                // size. For example, a size of 50 MB with 40 MB free leaves mDiskLruCache null,
                // and all reads and writes are skipped.
                if ( getUsableSpace( cacheDir ) > mCacheParams.diskCacheSize ) {
                    try {
                        mDiskLruCache = DiskLruCache.open(
                                rootDir, cacheDir, 4, 1, mCacheParams.diskCacheSize );

                    } catch ( IOException e ) {
                        // Nulling the directory means later calls never retry opening.
                        mCacheParams.diskCacheDir = null;
                    }
                }
            }
        }

        // The lock is reentrant. The flag is cleared even when no cache was opened, so readers in
        // getModelFromDiskCache do not wait for a cache that never comes.
        synchronized ( mDiskCacheLock ) {
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll(); // wake up waiting threads
        }
    }

    /**
     * Adds a model to the disk cache helper
     */
    private void addModelToCacheHelper(String imageUrl, OutputStream out, DescriptionContainer<DescriptionItem> descriptionContainer)
            throws IOException {
        DiskLruCache.Snapshot snapshot = mDiskLruCache.get( imageUrl );
        if ( snapshot != null ) {
            InputStream in = snapshot.getInputStream( DISK_CACHE_INDEX );
            // The stream of any existing snapshot is closed before edit().
            in.close();
        }
        // A null editor means nothing is written and no exception is raised.
        DiskLruCache.Editor editor = mDiskLruCache.edit( imageUrl );
        if ( editor != null ) {
            // The out parameter is overwritten. Callers pass null.
            out = editor.newOutputStream( DISK_CACHE_INDEX );
            ObjectOutputStream oos = mObjectOutputStreamFactory.createObjectOutputStream( out );
            oos.writeObject( descriptionContainer );
            oos.flush();
            oos.close();
            // Commit happens only after the object stream is closed, so the entry holds the
            // complete serialized object.
            editor.commit();
            out.close();
            mDiskLruCache.flush();
        }
    }

    /**
     * Adds a model to the disk cache.
     *
     * @param key The url key info.
     */
    private void addModelToCache(final String key, final DescriptionContainer<DescriptionItem> object) {
        // Disk main list cache
        if ( null != key && null != object ) {
            synchronized ( mDiskCacheLock ) {
                if ( null != mDiskLruCache ) {
                    try {
                        // This is set before the write, even if the write then fails.
                        mNewDataCached = true;
                        addModelToCacheHelper( key, null, object );

                    } catch ( IOException ioException ) {
                        // The write is retried once, and only if mkdirsIfRequired returns true.
                        if ( mDiskLruCache.mkdirsIfRequired() ) {
                            try {
                                addModelToCacheHelper( key, null, object );
                            } catch ( IOException ignored ) {
                            }
                        }

                    } catch ( Exception e ) {
                        /* the model is not cached */
                    }
                }
            }
        }
    }

    /**
     * Gets a model from the disk cache.
     */
    private DescriptionContainer<DescriptionItem> getModelFromDiskCache(final String key) {
        DescriptionContainer<DescriptionItem> mediaObjectContainer = null;
        InputStream inputStream = null;

        synchronized ( mDiskCacheLock ) {

            // Wait while disk cache is started from the background thread
            while ( mDiskCacheStarting ) {
                try {
                    // Waits until initDiskCacheHelper has cleared mDiskCacheStarting.
                    mDiskCacheLock.wait();

                } catch ( InterruptedException e ) {
                    /* keep waiting */
                }
            }
            // Reopens the cache if close() was called, so a read after close still works.
            initDiskCacheHelper();

            if ( null != mDiskLruCache ) {
                try {
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get( key );
                    if ( snapShot != null ) {
                        inputStream = snapShot.getInputStream( DISK_CACHE_INDEX );

                        if ( null != inputStream ) {
                            ObjectInputStream obs = mObjectInputStreamFactory.createObjectInputStream ( inputStream );
                            Object obj = obs.readObject();

                            // Any object that is not a DescriptionContainer is ignored, and null
                            // is returned.
                            if ( obj instanceof DescriptionContainer ) {
                                mediaObjectContainer = ( DescriptionContainer<DescriptionItem> ) obj;
                            }
                            obs.close();
                        }
                    }

                } catch ( IOException ioException ) {
                    /* main list cache miss */

                } catch ( ClassNotFoundException cnfe ) {
                    /* main list cache object was serialized with an older version */
                } finally {

                    // Runs even on failure. closeQuietly accepts a null stream.
                    IOUtils.closeQuietly( inputStream );
                }
            }
        }
        return mediaObjectContainer;
    }

    /**
     * Removes entries from the list cache. This method will remove ALL cache entries. The
     * 'disk cache' entries or files are removed as well.
     */
    private void clearCache() {
        synchronized ( mDiskCacheLock ) {
            mNewDataCached = false;
            mDiskCacheStarting = true;

            // Disk main list cache
            if ( null != mDiskLruCache && !mDiskLruCache.isClosed() ) {
                try {
                    // Errors from delete are ignored, and the reference is dropped either way.
                    mDiskLruCache.delete();

                } catch ( IOException ioException ) {
                }
                mDiskLruCache = null;
                // Reopens an empty cache at the same directory on this thread. That also clears
                // mDiskCacheStarting again.
                initDiskCache();
            }
        }

        // Memory cache
        if ( null != mRamDescriptionContainerHandler ) {
            // The memory cache is cleared outside the disk lock.
            mRamDescriptionContainerHandler.clearAllCache();
        }
    }

    /**
     * Closes the cache and frees up any resources
     */
    public void close() {
        synchronized ( mDiskCacheLock ) {
            if ( null != mDiskLruCache ) {
                try {
                    if ( !mDiskLruCache.isClosed() ) {
                        mDiskLruCache.close();
                        // With the reference nulled, the next read reopens the cache through
                        // initDiskCacheHelper.
                        mDiskLruCache = null;
                    }
                } catch ( IOException e ) {
                    /* ignored */
                }
            }
        }
    }

    /**
     * Checks if OS version is Gingerbread or newer
     *
     * @return True if Gingerbread (version 9) or newer
     */
    private static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns the usable space at the given path.
     *
     * @param path The path to check
     * @return usable space in bytes
     */
    @TargetApi ( Build.VERSION_CODES.GINGERBREAD )
    public static long getUsableSpace(File path) {
        long size;
        if ( hasGingerbread() ) {
            size = path.getUsableSpace();

        } else {
            final StatFs stats = new StatFs( path.getPath() );
            // Both factors are widened to long before multiplying. For example, 4096 × 1,000,000 =
            // 4,096,000,000, which would overflow int.
            size = ( long ) stats.getBlockSize() * ( long ) stats.getAvailableBlocks();
        }
        return size;
    }

    @Override
    public void clear() {
        clearCache();
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class ModelCacheParams {
        /**
         * Bytes. It is compared with usable space and passed to DiskLruCache.open.
         */
        public int diskCacheSize;
        /**
         * Becomes null after a failed open, which disables the disk cache for good.
         */
        public File diskCacheDir;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean initDiskCacheOnCreate = DEFAULT_INIT_DISK_CACHE_ON_CREATE;
        /**
         * Create a set of list cache parameters.
         */
        public ModelCacheParams(int diskCacheSize, File diskCacheDir) {
            this.diskCacheSize = diskCacheSize;
            this.diskCacheDir = diskCacheDir;
        }
    }
}
