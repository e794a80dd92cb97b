package com.minonia.thumbnails;

import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One thumbnail to load through ThumbnailCacheManagerImpl.load: its key (what the thumbnail is
 * cached and recognised by), where it comes from (a thumbnail link, an address, a playlist given
 * as the "share_playlist_key" extra, or a local item given as a ThumbnailRequestTag tag), the size
 * asked from the source (max) and the size shown (set with setSize), the listener told of the
 * result, and how it is loaded: in the background (the default) or on the calling thread, kept
 * on disk or not, cropped to fill its box (the default) or fitted, faded in when it arrives.
 */
public class ThumbnailCacheManagerImpl$CloudLoadRequest implements ThumbnailCacheManager$LoadRequest {

    private static final FileContentMapper KEY_MAPPER = new FileContentMapper();

    final Log log;

    private String key;
    private String url;
    private ThumbnailLinkBuilderImpl linkBuilder;
    private int maxWidth;
    private int maxHeight;
    private int width;
    private int height;
    private ThumbnailCacheManager$OnLoadResponseListener listener;

    private Object tag;
    private final Map<String, Object> extras = new HashMap<String, Object>();
    private Object target;

    private boolean loadInBackground = true;
    private boolean cacheToDisk;
    private boolean cropEnabled = true;
    private boolean fadeIn;
    private boolean scrolling;
    private int position;
    private boolean toIgnore;
    private boolean foreground;
    private long submitTimeStamp;
    private boolean toScaleIfHaveCachedBitmap;
    private float velocity;
    private boolean loadOriginal;

    ThumbnailCacheManagerImpl$CloudLoadRequest(Log log) {
        this.log = log;
    }

    /**
     * @return a new request; set it up with setup() before loading it
     */
    public static ThumbnailCacheManagerImpl$CloudLoadRequest create(Log log) {
        return new ThumbnailCacheManagerImpl$CloudLoadRequest(log);
    }

    /**
     * Says what to load.
     *
     * @param key what the thumbnail is cached and recognised by (an item's uid or content token)
     * @param url address of the thumbnail when there is no link; "fake" (or null) for a share
     *            playlist, which is found through its "share_playlist_key" extra
     * @param linkBuilder the thumbnail link, or null
     * @param maxWidth width asked from the source, in pixels
     * @param maxHeight height asked from the source, in pixels
     * @param listener told of the result, or null
     */
    public void setup(String key, String url, ThumbnailLinkBuilderImpl linkBuilder, int maxWidth, int maxHeight,
            ThumbnailCacheManager$OnLoadResponseListener listener) {
        this.key = key;
        this.url = url;
        this.linkBuilder = linkBuilder;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.width = maxWidth;
        this.height = maxHeight;
        this.listener = listener;
    }

    /**
     * The size the thumbnail is shown at; it is scaled (or cropped) to it. Without a call it is
     * the size given to setup().
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * true (the default): load() queues the request and its listener gets the thumbnail; false:
     * load() loads it on the calling thread and returns it.
     */
    public void setLoadInBackground(boolean loadInBackground) {
        this.loadInBackground = loadInBackground;
    }

    /**
     * true to keep the thumbnail on disk, so it is not loaded again after the app restarts.
     */
    public void setCacheToDisk(boolean cacheToDisk) {
        this.cacheToDisk = cacheToDisk;
    }

    /**
     * true (the default) to crop the thumbnail to fill its box; false to fit it whole inside.
     */
    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * true to fade a loaded thumbnail in (not one found in memory).
     */
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Whether the list was scrolling when the request was made; such requests come after the
     * ones made at rest.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Position in its list of the item the thumbnail is for; among requests of the same moment
     * the higher positions load first.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public Object getTarget() {
        return target;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public synchronized Object getExtra(String name) {
        return extras.get(name);
    }

    @Override
    public synchronized void putExtra(String name, Object extra) {
        extras.put(name, extra);
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * @return the key as a file name (its MD5 in hex)
     */
    @Override
    public String getHashedKey() {
        return key != null ? KEY_MAPPER.getMappedName(key) : null;
    }

    @Override
    public boolean getToIgnore() {
        return toIgnore;
    }

    /**
     * true to drop the request if it has not started loading yet.
     */
    @Override
    public void setToIgnore(boolean toIgnorePar) {
        toIgnore = toIgnorePar;
    }

    @Override
    public boolean getForeground() {
        return foreground;
    }

    /**
     * true to load this request before all others waiting.
     */
    @Override
    public void setForeground(boolean isForegroundPar) {
        foreground = isForegroundPar;
    }

    @Override
    public void setSubmitTimeStamp(long timeStamp) {
        submitTimeStamp = timeStamp;
    }

    /**
     * true to make the thumbnail from one of the same key already in memory at another size,
     * instead of loading it.
     */
    @Override
    public void setToScaleIfHaveCachedBitmap(boolean scale) {
        toScaleIfHaveCachedBitmap = scale;
    }

    @Override
    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    @Override
    public void setLoadOriginal(boolean loadOriginal) {
        this.loadOriginal = loadOriginal;
    }

    String getUrl() {
        return url;
    }

    ThumbnailLinkBuilderImpl getLinkBuilder() {
        return linkBuilder;
    }

    int getMaxWidth() {
        return maxWidth;
    }

    int getMaxHeight() {
        return maxHeight;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    ThumbnailCacheManager$OnLoadResponseListener getListener() {
        return listener;
    }

    boolean isLoadInBackground() {
        return loadInBackground;
    }

    boolean isCacheToDisk() {
        return cacheToDisk;
    }

    boolean isCropEnabled() {
        return cropEnabled;
    }

    boolean isFadeIn() {
        return fadeIn;
    }

    boolean isScrolling() {
        return scrolling;
    }

    int getPosition() {
        return position;
    }

    long getSubmitTimeStamp() {
        return submitTimeStamp;
    }

    boolean isToScaleIfHaveCachedBitmap() {
        return toScaleIfHaveCachedBitmap;
    }

    float getVelocity() {
        return velocity;
    }

    boolean isLoadOriginal() {
        return loadOriginal;
    }

    @Override
    public String toString() {
        return "CloudLoadRequest[" + key + " " + width + "x" + height + "]";
    }
}
