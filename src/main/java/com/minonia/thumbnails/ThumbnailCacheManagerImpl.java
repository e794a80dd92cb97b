package com.minonia.thumbnails;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Xml;

import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.cloudsdk.utils.DiskLruCache;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$Downloader;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$SharePlaylistRequestTag;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$ThumbnailRequestTag;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's thumbnail cache. A thumbnail is looked for in memory (decoded drawables, bounded in
 * bytes), then on disk (the encoded pictures, in a DiskLruCache under the thumbnail folder), and
 * only then made: a cloud thumbnail is downloaded from its link or address through the
 * downloader, a local one is made from the MediaStore (or the file) by the LocalThumbnailsFactory.
 * Requests that load in the background wait in a queue served by a few worker threads, the
 * latest and most urgent first; when more wait than the screen shows, the oldest are dropped.
 * Thumbnails that keep failing rest for a while (ThumbnailRetryHash). Copies of thumbnails can be
 * put in a "swap" folder for other components that need a file (getValue, copyThumbnailTo).
 */
public class ThumbnailCacheManagerImpl implements ThumbnailCacheManager {

    private static final String TAG = "ThumbnailCacheManagerImpl";

    /**
     * Extra of a request naming the share playlist (a SharePlaylistRequestTag) whose thumbnail it
     * loads.
     */
    static final String EXTRA_SHARE_PLAYLIST = SHARE_PLAYLIST_KEY;

    static final int WORKERS = 3;
    static final int DEFAULT_MAX_PENDING = 30;
    static final int FADE_IN_MILLIS = 200;
    static final int DEFAULT_QUALITY = 90;
    static final String DISK_FOLDER = "cache";
    static final String SWAP_FOLDER = "swap";
    static final String THUMBNAIL_FOLDER = "thumbnails/";
    static final String RESOURCE_KEY_PREFIX = "res:";

    private final Resources resources;
    private final Log log;
    private final LocalThumbnailsFactory localThumbnailsFactory;
    private final DeviceProperties deviceProperties;
    private final ThumbnailCacheManager$Downloader downloader;
    private final NetworkStatusProvider networkStatusProvider;
    private final ThumbnailCachingConfig cachingConfig;
    private final DataStorage dataStorage;
    private final PictureHelper pictureHelper;
    private final FileContentMapper fileContentMapper;
    private final ThumbnailRetryHash retryHash;
    private final ThumbnailConfigHelper configHelper;
    private final boolean isMctStandalone;

    private final LruCache<String, RecyclingBitmapDrawable> memoryCache;

    /**
     * The memory key each thumbnail key was last cached under, for requests that may scale it.
     */
    private final Map<String, String> lastMemoryKeys = new ConcurrentHashMap<String, String>();

    /**
     * Bitmaps cached by resource id, kept until markResourceBitmapRemovable().
     */
    private final Map<Integer, Bitmap> resourceBitmaps = new HashMap<Integer, Bitmap>();

    private final PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();
    private final ThreadPoolExecutor executor;

    private final Object diskLock = new Object();
    private DiskLruCache diskCache;

    private volatile int maxPending = DEFAULT_MAX_PENDING;
    private volatile boolean destroyed;

    public ThumbnailCacheManagerImpl(Context context, Resources resources, Log log,
            LocalThumbnailsFactory localThumbnailsFactory, DeviceProperties deviceProperties,
            ThumbnailCacheManager$Downloader downloader, NetworkStatusProvider networkStatusProvider,
            ThumbnailCachingConfig cachingConfig, DataStorage dataStorage, PictureHelper pictureHelper,
            FileContentMapper fileContentMapper, ThumbnailRetryHash retryHash, ThumbnailConfigHelper configHelper,
            boolean isMctStandalone) {
        this.resources = resources;
        this.log = log;
        this.localThumbnailsFactory = localThumbnailsFactory;
        this.deviceProperties = deviceProperties;
        this.downloader = downloader;
        this.networkStatusProvider = networkStatusProvider;
        this.cachingConfig = cachingConfig;
        this.dataStorage = dataStorage;
        this.pictureHelper = pictureHelper;
        this.fileContentMapper = fileContentMapper;
        this.retryHash = retryHash;
        this.configHelper = configHelper;
        this.isMctStandalone = isMctStandalone;
        this.memoryCache = new LruCache<String, RecyclingBitmapDrawable>(Math.max(1, cachingConfig.getMemoryCacheSize())) {
            private final Map<RecyclingBitmapDrawable, Integer> sizes =
                    Collections.synchronizedMap(new IdentityHashMap<RecyclingBitmapDrawable, Integer>());

            @Override
            protected int sizeOf(String key, RecyclingBitmapDrawable value) {
                Integer size = sizes.get(value);
                if (size == null) {
                    Bitmap bitmap = value.getBitmap();
                    size = bitmap != null && !bitmap.isRecycled() ? Math.max(1, bitmap.getByteCount()) : 1;
                    sizes.put(value, size);
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue,
                    RecyclingBitmapDrawable newValue) {
                oldValue.setIsCached(false);
                if (oldValue != newValue) {
                    sizes.remove(oldValue);
                }
            }
        };
        this.executor = new ThreadPoolExecutor(WORKERS, WORKERS, 30, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Thumbnails-" + count.incrementAndGet());
                thread.setPriority(Thread.MIN_PRIORITY + 1);
                return thread;
            }
        });
        this.executor.allowCoreThreadTimeOut(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Loading

    @Override
    public Drawable load(ThumbnailCacheManager$LoadRequest loadRequest) {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = asCloudRequest(loadRequest);
        request.setSubmitTimeStamp(System.currentTimeMillis());
        RecyclingBitmapDrawable cached = fromMemory(request);
        if (cached != null) {
            return deliver(request, cached, false);
        }
        if (!request.isLoadInBackground()) {
            return loadImage(request);
        }
        submit(new LoadTask(request, false));
        return null;
    }

    /**
     * Loads on the calling thread: memory, disk, then the source. The listener (if any) is told of
     * the result as well.
     *
     * @return the thumbnail (as changed by the listener), or null when it could not be loaded
     */
    @Override
    public Drawable loadImage(ThumbnailCacheManager$LoadRequest loadRequest) {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = asCloudRequest(loadRequest);
        if (request.getToIgnore()) {
            return null;
        }
        try {
            RecyclingBitmapDrawable drawable = fromMemory(request);
            boolean loaded = false;
            if (drawable == null) {
                Bitmap bitmap = fromDisk(request);
                if (bitmap == null) {
                    bitmap = fromSource(request);
                    loaded = true;
                }
                if (!request.isLoadOriginal()) {
                    bitmap = pictureHelper.fit(bitmap, request.getWidth(), request.getHeight(), request.isCropEnabled());
                }
                drawable = new RecyclingBitmapDrawable(resources, bitmap);
                putInMemory(request, drawable);
            }
            retryHash.onSuccess(request.getKey());
            return deliver(request, drawable, loaded);
        } catch (Exception e) {
            log.d(TAG, "thumbnail ", request, " failed: ", e);
            if (!(e instanceof NotCountedException)) {
                retryHash.onFailure(request.getKey());
            }
            notifyError(request, e);
            return null;
        }
    }

    /**
     * Copies the thumbnail of a request to the swap folder in the background and gives the listener
     * its path (onLoadMessage).
     */
    @Override
    public void loadValue(ThumbnailCacheManager$LoadRequest loadRequest) {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = asCloudRequest(loadRequest);
        request.setSubmitTimeStamp(System.currentTimeMillis());
        submit(new LoadTask(request, true));
    }

    /**
     * The local file of the thumbnail of key: the copy in the swap folder (made by copyThumbnailTo
     * or an earlier call), or, when key is an address, the thumbnail downloaded now (and kept).
     * Blocks while it downloads.
     *
     * @param key the thumbnail's address, or the key it was loaded under
     * @return the file's path, or null when there is no such thumbnail
     */
    @Override
    public String getValue(String key) {
        File swap = swapFile(key);
        if (swap.isFile()) {
            return swap.getPath();
        }
        ThumbnailCacheManagerImpl$ValueLoadRequest request = new ThumbnailCacheManagerImpl$ValueLoadRequest(log);
        int size = deviceProperties.getThumbnailSize();
        request.setup(key, key, null, size, size, null);
        loadValueNow(request);
        return request.getValue();
    }

    /**
     * The thumbnail of a request in memory; with setToScaleIfHaveCachedBitmap, one of the same key
     * at another size is scaled to it.
     */
    private RecyclingBitmapDrawable fromMemory(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        String memoryKey = memoryKey(request);
        RecyclingBitmapDrawable drawable = memoryCache.get(memoryKey);
        if (drawable != null && drawable.isRecycled()) {
            memoryCache.remove(memoryKey);
            drawable = null;
        }
        if (drawable == null && request.isToScaleIfHaveCachedBitmap() && request.getKey() != null) {
            String otherKey = lastMemoryKeys.get(request.getKey());
            RecyclingBitmapDrawable other = otherKey != null ? memoryCache.get(otherKey) : null;
            if (other != null && !other.isRecycled()) {
                Bitmap scaled = pictureHelper.fit(other.getBitmap(), request.getWidth(), request.getHeight(),
                        request.isCropEnabled());
                drawable = new RecyclingBitmapDrawable(resources,
                        scaled != other.getBitmap() ? scaled : scaled.copy(scaled.getConfig(), false));
                putInMemory(request, drawable);
            }
        }
        return drawable;
    }

    private void putInMemory(ThumbnailCacheManagerImpl$CloudLoadRequest request, RecyclingBitmapDrawable drawable) {
        String memoryKey = memoryKey(request);
        drawable.setIsCached(true);
        memoryCache.put(memoryKey, drawable);
        if (request.getKey() != null) {
            lastMemoryKeys.put(request.getKey(), memoryKey);
        }
    }

    private Bitmap fromDisk(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        byte[] data = readDisk(diskKey(request));
        if (data == null) {
            return null;
        }
        Bitmap bitmap = decode(request, data);
        if (bitmap == null) {
            removeDisk(diskKey(request));
        }
        return bitmap;
    }

    /**
     * Makes the thumbnail from where it comes from: a local item from the MediaStore, anything
     * else downloaded. Keeps it on disk when the request asks for it.
     */
    private Bitmap fromSource(ThumbnailCacheManagerImpl$CloudLoadRequest request) throws IOException {
        String key = request.getKey();
        if (key != null && !retryHash.canRetry(key)) {
            throw new NotCountedException("thumbnail " + key + " failed too often, resting", null);
        }
        Object tag = request.getTag();
        if (tag instanceof ThumbnailCacheManager$ThumbnailRequestTag && isLocal((ThumbnailCacheManager$ThumbnailRequestTag) tag)) {
            Bitmap bitmap = localThumbnailsFactory.createThumbnail((ThumbnailCacheManager$ThumbnailRequestTag) tag,
                    request.getMaxWidth(), request.getMaxHeight());
            if (request.isCacheToDisk()) {
                writeDisk(diskKey(request), pictureHelper.compress(bitmap, quality()));
            }
            return bitmap;
        }
        byte[] data = fetch(address(request));
        Bitmap bitmap = decode(request, data);
        if (bitmap == null) {
            throw new IOException("thumbnail " + key + " is not a picture");
        }
        if (request.isCacheToDisk()) {
            writeDisk(diskKey(request), data);
        }
        return bitmap;
    }

    /**
     * Decodes towards the size shown; an original is decoded whole, up to the largest image the
     * handset shows.
     */
    private Bitmap decode(ThumbnailCacheManagerImpl$CloudLoadRequest request, byte[] data) {
        if (request.isLoadOriginal()) {
            int max = deviceProperties.getMaxImageSize();
            return pictureHelper.decode(data, max, max, false);
        }
        return pictureHelper.decode(data, request.getWidth(), request.getHeight(), false);
    }

    private static boolean isLocal(ThumbnailCacheManager$ThumbnailRequestTag tag) {
        return tag.mItemId > 0 || (!TextUtils.isEmpty(tag.mLocalFilePath) && new File(tag.mLocalFilePath).isFile());
    }

    /**
     * The address to download a request's thumbnail from: its link at the size asked, its address,
     * or for a share playlist the first item of the playlist.
     */
    private String address(ThumbnailCacheManagerImpl$CloudLoadRequest request) throws IOException {
        ThumbnailLinkBuilderImpl link = request.getLinkBuilder();
        String address;
        if (link != null) {
            address = link.getPreviewLink(request.getMaxWidth(), request.getMaxHeight());
        } else if (request.getExtra(EXTRA_SHARE_PLAYLIST) instanceof ThumbnailCacheManager$SharePlaylistRequestTag) {
            address = playlistAddress(request,
                    (ThumbnailCacheManager$SharePlaylistRequestTag) request.getExtra(EXTRA_SHARE_PLAYLIST));
        } else {
            address = request.getUrl();
        }
        if (!isAddress(address)) {
            throw new FileNotFoundException("no address for thumbnail " + request.getKey());
        }
        return address;
    }

    /**
     * Reads the share playlist (its "dvx" address) and takes the thumbnail (or, without one, the
     * content) of its first item. The listener gets the item's content token (or address) through
     * onLoadMessage.
     */
    private String playlistAddress(ThumbnailCacheManagerImpl$CloudLoadRequest request,
            ThumbnailCacheManager$SharePlaylistRequestTag tag) throws IOException {
        if (!isAddress(tag.mServer)) {
            throw new FileNotFoundException("share playlist " + request.getKey() + " has no address");
        }
        String[] first = firstItem(fetch(tag.mServer));
        String address = first[1] != null ? first[1] : first[2];
        if (address == null) {
            throw new FileNotFoundException("share playlist " + tag.mServer + " has no item");
        }
        ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
        if (listener != null) {
            listener.onLoadMessage(request, first[0] != null ? first[0] : address);
        }
        return address;
    }

    /**
     * @return the first content token, "thumbnail" link and "content" link of a playlist listing
     *         (each null when missing)
     */
    private static String[] firstItem(byte[] xml) throws IOException {
        String[] found = new String[3];
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml), null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("contentToken".equals(name) && found[0] == null) {
                    found[0] = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    String rel = parser.getAttributeValue(null, "rel");
                    String href = parser.getAttributeValue(null, "href");
                    if (href == null) {
                        href = parser.nextText().trim();
                    }
                    if ("thumbnail".equals(rel) && found[1] == null) {
                        found[1] = href;
                    } else if ("content".equals(rel) && found[2] == null) {
                        found[2] = href;
                    }
                }
                if (found[0] != null && found[1] != null && found[2] != null) {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("share playlist is not readable: " + e.getMessage(), e);
        }
        return found;
    }

    /**
     * Downloads through the downloader; a reply tells the network is there, a failure that it is
     * not.
     */
    private byte[] fetch(String address) throws IOException {
        if (isMctStandalone) {
            throw new IOException("no cloud in the standalone content transfer: " + address);
        }
        InputStream in;
        try {
            in = downloader.download(address);
        } catch (UncheckedIOException e) {
            networkStatusProvider.setNetworkAvailable(false);
            throw new NotCountedException("no network for " + address, e.getCause());
        }
        networkStatusProvider.setNetworkAvailable(true);
        if (in == null) {
            throw new FileNotFoundException("no thumbnail at " + address);
        }
        try {
            return IOUtils.toByteArray(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * A failure that says nothing about the thumbnail itself (no network, or the thumbnail resting),
     * so it is not counted against it.
     */
    private static final class NotCountedException extends IOException {

        private static final long serialVersionUID = 1L;

        NotCountedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static boolean isAddress(String address) {
        return address != null && (address.startsWith("http://") || address.startsWith("https://"));
    }

    /**
     * Applies the listener's change, fades a loaded thumbnail in when asked, and tells the listener.
     */
    private Drawable deliver(ThumbnailCacheManagerImpl$CloudLoadRequest request, RecyclingBitmapDrawable drawable,
            boolean loaded) {
        ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
        Drawable result = drawable;
        if (listener != null) {
            Drawable transformed = listener.transformDrawable(drawable, request);
            if (transformed != null) {
                result = transformed;
            }
        }
        if (loaded && request.isFadeIn()) {
            TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), result });
            fade.startTransition(FADE_IN_MILLIS);
            result = fade;
        }
        if (listener != null) {
            listener.onLoadResponse(request, result);
        }
        return result;
    }

    private void notifyError(ThumbnailCacheManagerImpl$CloudLoadRequest request, Throwable error) {
        ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
        if (listener != null) {
            listener.onLoadError(request, error);
        }
    }

    private static ThumbnailCacheManagerImpl$CloudLoadRequest asCloudRequest(ThumbnailCacheManager$LoadRequest request) {
        if (!(request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest)) {
            throw new IllegalArgumentException("not a request of this cache: " + request);
        }
        return (ThumbnailCacheManagerImpl$CloudLoadRequest) request;
    }

    private static String memoryKey(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        return request.getKey() + "@" + request.getWidth() + "x" + request.getHeight()
                + (request.isCropEnabled() ? "c" : "") + (request.isLoadOriginal() ? "o" : "");
    }

    private static String diskKey(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        return request.getKey() + "@" + request.getMaxWidth() + "x" + request.getMaxHeight()
                + (request.isLoadOriginal() ? "o" : "");
    }

    // ---------------------------------------------------------------------------------------------
    // Queue

    /**
     * Queues a task; when more wait than allowed, the least urgent are dropped and their
     * listeners told.
     */
    private void submit(LoadTask task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            notifyError(task.request, e);
            return;
        }
        List<LoadTask> dropped = new ArrayList<LoadTask>();
        synchronized (queue) {
            while (queue.size() > maxPending) {
                LoadTask last = null;
                for (Runnable runnable : queue) {
                    LoadTask waiting = (LoadTask) runnable;
                    if (last == null || waiting.compareTo(last) > 0) {
                        last = waiting;
                    }
                }
                if (last == null || !queue.remove(last)) {
                    break;
                }
                dropped.add(last);
            }
        }
        for (LoadTask droppedTask : dropped) {
            droppedTask.request.setToIgnore(true);
            notifyError(droppedTask.request, new CancellationException("too many thumbnails waiting"));
        }
    }

    /**
     * Cuts down the waiting requests to what the screen shows (at least one per worker).
     */
    @Override
    public void setItemsOnVisibleScreen(int itemsCurrentlyOnScreen) {
        maxPending = itemsCurrentlyOnScreen > 0 ? Math.max(itemsCurrentlyOnScreen, WORKERS) : DEFAULT_MAX_PENDING;
    }

    /**
     * Drops the requests still waiting to load; their listeners are told.
     */
    @Override
    public void clearUploadBuffer() {
        List<Runnable> waiting = new ArrayList<Runnable>();
        queue.drainTo(waiting);
        for (Runnable runnable : waiting) {
            LoadTask task = (LoadTask) runnable;
            task.request.setToIgnore(true);
            notifyError(task.request, new CancellationException("thumbnail requests cleared"));
        }
    }

    /**
     * Stops the workers and closes the disk cache (its files stay).
     *
     * @param clearRemovedItems true to drop the waiting requests and the thumbnails in memory too;
     *            false lets the waiting requests finish first
     */
    @Override
    public void onDestroy(boolean clearRemovedItems) {
        destroyed = true;
        if (clearRemovedItems) {
            clearUploadBuffer();
            executor.shutdownNow();
            memoryCache.evictAll();
            lastMemoryKeys.clear();
            synchronized (resourceBitmaps) {
                resourceBitmaps.clear();
            }
        } else {
            executor.shutdown();
        }
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (IOException e) {
                    log.d(TAG, "closing the disk cache: ", e);
                }
                diskCache = null;
            }
        }
    }

    /**
     * A queued load. The urgent come first: foreground ones, then those asked at rest (not while
     * scrolling), then the slower scrolls, then the latest asked, then the higher positions.
     */
    private final class LoadTask implements Runnable, Comparable<LoadTask> {

        final ThumbnailCacheManagerImpl$CloudLoadRequest request;
        final boolean value;

        LoadTask(ThumbnailCacheManagerImpl$CloudLoadRequest request, boolean value) {
            this.request = request;
            this.value = value;
        }

        @Override
        public void run() {
            if (request.getToIgnore()) {
                return;
            }
            if (value) {
                loadValueNow(request);
            } else {
                RecyclingBitmapDrawable cached = fromMemory(request);
                if (cached != null) {
                    deliver(request, cached, false);
                } else {
                    loadImage(request);
                }
            }
        }

        @Override
        public int compareTo(LoadTask other) {
            ThumbnailCacheManagerImpl$CloudLoadRequest a = request;
            ThumbnailCacheManagerImpl$CloudLoadRequest b = other.request;
            if (a.getForeground() != b.getForeground()) {
                return a.getForeground() ? -1 : 1;
            }
            if (a.isScrolling() != b.isScrolling()) {
                return a.isScrolling() ? 1 : -1;
            }
            if (a.getVelocity() != b.getVelocity()) {
                return Math.abs(a.getVelocity()) < Math.abs(b.getVelocity()) ? -1 : 1;
            }
            if (a.getSubmitTimeStamp() != b.getSubmitTimeStamp()) {
                return a.getSubmitTimeStamp() > b.getSubmitTimeStamp() ? -1 : 1;
            }
            return Integer.compare(b.getPosition(), a.getPosition());
        }
    }

    private void loadValueNow(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        try {
            if (fromMemory(request) == null && readDisk(diskKey(request)) == null) {
                request.setCacheToDisk(true);
                if (loadImage(request) == null) {
                    return;
                }
            }
            File swap = copyToSwap(request);
            if (request instanceof ThumbnailCacheManagerImpl$ValueLoadRequest) {
                ((ThumbnailCacheManagerImpl$ValueLoadRequest) request).setValue(swap.getPath());
            }
            ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
            if (listener != null) {
                listener.onLoadMessage(request, swap.getPath());
            }
        } catch (IOException e) {
            notifyError(request, e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Disk

    /**
     * The folder of the cache's files: the configured thumbnail folder, or the thumbnails folder of
     * the storage's cache when there is none (as in the standalone content transfer).
     */
    private File folder() {
        String path = isMctStandalone ? null : configHelper.getThumbnailPath();
        if (TextUtils.isEmpty(path)) {
            path = dataStorage.getCachePath() + THUMBNAIL_FOLDER;
        }
        return new File(path);
    }

    private int quality() {
        return isMctStandalone ? DEFAULT_QUALITY : configHelper.getThumbnailQuality();
    }

    /**
     * Thumbnails stored under another configuration version are dropped when the cache opens.
     */
    private int version() {
        String version = isMctStandalone ? null : configHelper.getConfigVersion();
        return TextUtils.isEmpty(version) ? 1 : version.hashCode();
    }

    /**
     * @return the open disk cache, or null when it can't be opened (the cache then works from
     *         memory only)
     */
    private DiskLruCache disk() {
        synchronized (diskLock) {
            if (destroyed) {
                return null;
            }
            if (diskCache == null || diskCache.isClosed()) {
                File root;
                try {
                    root = folder();
                } catch (RuntimeException e) {
                    log.w(TAG, "no thumbnail folder yet: ", e);
                    return null;
                }
                try {
                    diskCache = DiskLruCache.open(root, new File(root, DISK_FOLDER), version(), 1,
                            Math.max(1, cachingConfig.getDiskCacheSize()));
                } catch (IOException | RuntimeException e) {
                    // tried again on the next use (the configuration may not be there yet)
                    log.w(TAG, "no disk cache in ", root, ": ", e);
                    diskCache = null;
                }
            } else {
                diskCache.mkdirsIfRequired();
            }
            return diskCache;
        }
    }

    private byte[] readDisk(String key) {
        DiskLruCache cache = disk();
        if (cache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                IOUtils.closeQuietly(in);
            }
        } catch (IOException e) {
            log.d(TAG, "reading ", key, " from disk: ", e);
            return null;
        }
    }

    private void writeDisk(String key, byte[] data) {
        DiskLruCache cache = disk();
        if (cache == null) {
            return;
        }
        DiskLruCache.Editor editor = cache.edit(key);
        if (editor == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = editor.newOutputStream(0);
            out.write(data);
            out.close();
            out = null;
            editor.commit();
        } catch (IOException e) {
            log.d(TAG, "writing ", key, " to disk: ", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private void removeDisk(String key) {
        DiskLruCache cache = disk();
        if (cache != null) {
            try {
                cache.remove(key);
            } catch (IOException e) {
                log.d(TAG, "removing ", key, " from disk: ", e);
            }
        }
    }

    /**
     * Removes the thumbnails kept in memory and on disk.
     *
     * @param hardCleanUp true to remove the copies in the swap folder as well
     */
    @Override
    public void cleanUpCurrent(boolean hardCleanUp) {
        memoryCache.evictAll();
        lastMemoryKeys.clear();
        synchronized (diskLock) {
            DiskLruCache cache = disk();
            if (cache != null) {
                try {
                    cache.delete();
                } catch (IOException e) {
                    log.w(TAG, "emptying the disk cache: ", e);
                }
                diskCache = null;
            }
        }
        if (hardCleanUp) {
            removeAllOldCachedSwapRequests();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Swap folder: copies of thumbnails for components that need a file

    private File swapFolder() {
        return new File(folder(), SWAP_FOLDER);
    }

    /**
     * The copy of the thumbnail of key, named by the hashed key.
     */
    private File swapFile(String key) {
        return new File(swapFolder(), fileContentMapper.getMappedName(key));
    }

    /**
     * Writes the thumbnail of a request (from disk, else from memory) to the swap folder under its
     * hashed key.
     */
    private File copyToSwap(ThumbnailCacheManagerImpl$CloudLoadRequest request) throws IOException {
        byte[] data = readDisk(diskKey(request));
        if (data == null) {
            RecyclingBitmapDrawable drawable = fromMemory(request);
            if (drawable == null || drawable.isRecycled()) {
                throw new FileNotFoundException("thumbnail " + request.getKey() + " is not cached");
            }
            data = pictureHelper.compress(drawable.getBitmap(), quality());
        }
        File swap = swapFile(request.getKey());
        FileUtils.writeByteArrayToFile(swap, data);
        return swap;
    }

    @Override
    public void copyThumbnailTo(ThumbnailCacheManager$LoadRequest request) {
        try {
            copyToSwap(asCloudRequest(request));
        } catch (IOException e) {
            log.d(TAG, "no copy of ", request, ": ", e);
        }
    }

    /**
     * Deletes the copies in the swap folder except those named in the list.
     *
     * @return how many were deleted
     */
    @Override
    public int swapOldestCachedThumbnailsWidth(List<String> swapFilesHashedKeyToKeep) {
        Set<String> keep = new HashSet<String>();
        if (swapFilesHashedKeyToKeep != null) {
            keep.addAll(swapFilesHashedKeyToKeep);
        }
        return deleteSwapFiles(keep);
    }

    @Override
    public int removeAllOldCachedSwapRequests() {
        return deleteSwapFiles(new HashSet<String>());
    }

    private int deleteSwapFiles(Set<String> keep) {
        File[] files = swapFolder().listFiles();
        int deleted = 0;
        if (files != null) {
            for (File file : files) {
                if (!keep.contains(file.getName()) && file.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    // ---------------------------------------------------------------------------------------------
    // Resource bitmaps

    @Override
    public void cacheBitmapAsResource(int resourceId, Bitmap bitmapIn) {
        if (bitmapIn == null) {
            return;
        }
        synchronized (resourceBitmaps) {
            resourceBitmaps.put(Integer.valueOf(resourceId), bitmapIn);
        }
    }

    @Override
    public Bitmap loadCachedBitmap(int resourceId) {
        synchronized (resourceBitmaps) {
            Bitmap bitmap = resourceBitmaps.get(Integer.valueOf(resourceId));
            if (bitmap != null) {
                return bitmap;
            }
        }
        RecyclingBitmapDrawable drawable = memoryCache.get(RESOURCE_KEY_PREFIX + resourceId);
        return drawable != null && !drawable.isRecycled() ? drawable.getBitmap() : null;
    }

    /**
     * Hands the resource bitmaps over to the memory cache, which may then drop them when it needs
     * room.
     */
    @Override
    public void markResourceBitmapRemovable() {
        Map<Integer, Bitmap> bitmaps;
        synchronized (resourceBitmaps) {
            bitmaps = new HashMap<Integer, Bitmap>(resourceBitmaps);
            resourceBitmaps.clear();
        }
        for (Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()) {
            RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(resources, entry.getValue());
            drawable.setIsCached(true);
            memoryCache.put(RESOURCE_KEY_PREFIX + entry.getKey(), drawable);
        }
    }
}
